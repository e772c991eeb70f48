/*
 * A background service that uploads, one at a time, every breakfast, lunch and dinner record that
 * the local database marks as unsynced. Each start command refills a queue from the database and
 * sends its head through UploadData. A confirmed upload comes back through onUploadCompleted,
 * which marks the record synced and sends the next item. Before each pick, the service broadcasts
 * whether the queue is drained, and it stops itself once the queue is empty. An upload that fails,
 * or whose reply is not confirmed, makes no callback, so the chain halts until the next start
 * command.
 */
package com.pritaren.stressdetective.network;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.pritaren.stressdetective.db.FoodDetectiveDatabase;
import com.pritaren.stressdetective.fragments.HistoryResultDetailsFragment;
import com.pritaren.stressdetective.models.Breakfast;
import com.pritaren.stressdetective.models.Dinner;
import com.pritaren.stressdetective.models.Lunch;
import com.pritaren.stressdetective.models.SweetHealthUser;
import com.pritaren.stressdetective.utils.Preferences;
import com.pritaren.stressdetective.utils.Utils;

import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

public class SyncFoodDataService extends Service implements onUploadCompletionListener {

    private Queue<Object> syncQueue = null;
    private FoodDetectiveDatabase database = null;
    private UploadData uploadData = null;
    private String userId = null;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Without a saved user, the service asks to stop but still builds its helpers. userId stays
     * null, so onStartCommand sends nothing.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        syncQueue = new LinkedList<>();
        database = FoodDetectiveDatabase.shareInstance(this);
        SweetHealthUser healthUser = Preferences.getSweetHealthUser(this);
        if (healthUser != null) {
            userId = healthUser.getmUserId();
        } else {
            stopSelf();
        }
        uploadData = new UploadData(this, this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Each start command queues anew every record still marked unsynced. A record whose upload
        // awaits its reply during a start is queued again.
        syncQueue.clear();
        final List<Breakfast> nonSyncedBreakfastList = database.fetchNonSyncedBreakfastPulseData();
        final List<Lunch> nonSyncedLunchList = database.fetchNonSyncedMealsData();
        final List<Dinner> nonSyncedDinnerList = database.fetchNonSyncedDinnerPulseData();
        if (nonSyncedBreakfastList != null && !nonSyncedBreakfastList.isEmpty())
            syncQueue.addAll(nonSyncedBreakfastList);
        if (nonSyncedLunchList != null && !nonSyncedLunchList.isEmpty())
            syncQueue.addAll(nonSyncedLunchList);
        if (nonSyncedDinnerList != null && !nonSyncedDinnerList.isEmpty())
            syncQueue.addAll(nonSyncedDinnerList);
        // Breakfast items come first, then lunch, then dinner, in the order they were added above.
        final Object object = getItem();
        if (object != null && userId != null) {
            uploadData.UploadObject(userId, object);
        }
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * While items remain, it broadcasts false and returns the next item. With an empty queue, it
     * broadcasts true, stops the service and returns null.
     */
    private Object getItem() {
        if (syncQueue != null && !syncQueue.isEmpty()) {
            sendUploadFinishBroadcast(false);
            return syncQueue.poll();
        } else {
            sendUploadFinishBroadcast(true);
            stopSelf();
            return null;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onUploadCompleted(Object uploadedObject) {
        if (uploadedObject instanceof Breakfast) {
            Breakfast breakfast = (Breakfast) uploadedObject;
            database.updateBreakfastSyncStatus(breakfast.getBreakfast_id(), true);
        } else if (uploadedObject instanceof Lunch) {
            Lunch lunch = (Lunch) uploadedObject;
            database.updateLunchSyncStatus(lunch.getmLunchId(), true);
        } else if (uploadedObject instanceof Dinner) {
            Dinner dinner = (Dinner) uploadedObject;
            database.updateDinnerSyncStatus(dinner.getDinner_id(), true);
            database.updatePulseSyncStatus(dinner.getPulse_id(), true);
        }
        final Object object = getItem();
        if (object != null && userId != null) {
            uploadData.UploadObject(userId, object);
        } else {
            Utils.log("No Items to Upload");
        }
    }

    /**
     * The extra is true only when the queue was found empty.
     */
    private void sendUploadFinishBroadcast(boolean status) {
        final Intent intent = new Intent(HistoryResultDetailsFragment.CUSTOM_UPLOAD_FINISH_INTENT);
        intent.putExtra(HistoryResultDetailsFragment.KEY_UPLOAD_FINISH, status);
        sendBroadcast(intent);

    }
}
