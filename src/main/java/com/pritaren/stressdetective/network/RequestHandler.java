/*
 * Turns the result Messages posted by HttpRestConnection into NetworkCallBack calls, attaching the
 * stored request code. The calls run on the thread whose Looper the handler was built on. Messages
 * with any other code are ignored, and a FAILURE payload must be a String.
 */
package com.pritaren.stressdetective.network;

import android.os.Handler;
import android.os.Message;

public class RequestHandler extends Handler {

    private int requestCode;
    private NetworkCallBack networkCallBack;

    public RequestHandler(int requestCode, NetworkCallBack callBack) {
        this.requestCode = requestCode;
        this.networkCallBack = callBack;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        if (msg.what == FoodDetectiveConstants.SUCCESS) {
            networkCallBack.onSuccess(requestCode, msg.obj);
        } else if (msg.what == FoodDetectiveConstants.FAILURE) {
            String error = (String) msg.obj;
            networkCallBack.onFailure(requestCode, error);
        }

    }
}
