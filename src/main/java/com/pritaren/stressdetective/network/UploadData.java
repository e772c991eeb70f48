/*
 * Starts the server upload for one breakfast, lunch or dinner record and tells a listener when the
 * reply confirms it. Only success replies are inspected; failures and cancellations are dropped
 * without notice.
 */
package com.pritaren.stressdetective.network;

import android.content.Context;

import com.pritaren.stressdetective.models.Breakfast;
import com.pritaren.stressdetective.models.Dinner;
import com.pritaren.stressdetective.models.Lunch;
import com.pritaren.stressdetective.utils.Utils;

/**
 * Each upload gets an instance of its own as the request's callback, which remembers the object
 * sent so that a confirmed reply reports that object, even when another upload started meanwhile.
 */
public class UploadData implements NetworkCallBack {

    private Context mContext;
    private onUploadCompletionListener completionListener;
    private Object curentObject;

    public UploadData(Context mContext, onUploadCompletionListener completionListener) {

        this.mContext = mContext;
        this.completionListener = completionListener;

    }

    /**
     * Chooses the client call by runtime type, checked in the order breakfast, dinner, lunch. Any
     * other object, or null, sends nothing and never calls back. The new callback instance shares
     * this instance's context and listener.
     */
    public void UploadObject(String userId, Object object) {
        final UploadData upload = new UploadData(mContext, completionListener);
        upload.curentObject = object;
        if (object != null && object instanceof Breakfast) {
            final Breakfast breakfast = (Breakfast) object;
            Utils.log("Breakfast data is Uploading" + breakfast.getPulse_taken_date());
            FoodDetectiveClient.shareInstance(mContext).uploadMorningPulseDataRequest(RequestCodes.RC_UPLOAD_MORNING_PULSE, userId, breakfast, upload);
        } else if (object != null && object instanceof Dinner) {
            final Dinner dinner = (Dinner) object;
            Utils.log("Dinner data is Uploading" + dinner.getmPulseTakenDate());
            FoodDetectiveClient.shareInstance(mContext).uploadBedTimePulseDataRequest(RequestCodes.RC_UPLOAD_DINNER, userId, dinner, upload);
        } else if (object != null && object instanceof Lunch) {
            final Lunch lunch = (Lunch) object;
            Utils.log("Lunch data is Uploading" + lunch.getmPulseTakenDate());
            FoodDetectiveClient.shareInstance(mContext).uploadLunchPulseDataRequest(RequestCodes.RC_UPLOAD_MEALS, userId, lunch, upload);
        }
    }

    @Override
    public void onSuccess(int requestCode, Object response) {
        final String[] responseArray;
        switch (requestCode) {
            case RequestCodes.RC_UPLOAD_MORNING_PULSE:
            case RequestCodes.RC_UPLOAD_MEALS:
            case RequestCodes.RC_UPLOAD_DINNER:
                if (response != null) {
                    responseArray = response.toString().split("-");
                    if (responseArray != null && responseArray.length == 3) {
                        if (responseArray[2].equalsIgnoreCase("0")) {
                            completionListener.onUploadCompleted(curentObject);
                        }
                    }
                }
                break;
        }
    }

    /**
     * A failed upload leaves its record unsynced and starts no further upload.
     */
    @Override
    public void onFailure(int requestCode, String error) {
    }

    @Override
    public void onCancelled() {
    }
}
