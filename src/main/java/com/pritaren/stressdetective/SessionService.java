/*
 * Bound service that runs one heart-rate monitoring session. Clients bind, obtain the service
 * through LocalBinder, call init with a view model, then start with a sensor address and later
 * stop. BluetoothConnection callbacks pass heart rate and RR intervals to SessionManager.
 * SessionManager's state callbacks update the ongoing notification's text and color and broadcast
 * SessionReceiver actions. mStatusText and mMonitoringStartTime are shared between those callbacks
 * and reInit, which replays them to a client that binds again.
 */
package com.pritaren.stressdetective;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.os.PowerManager;
import android.os.SystemClock;
import android.support.v4.app.NotificationCompat;

import com.pritaren.stressdetective.activities.MonitorActivity;
import com.pritaren.stressdetective.controllers.SessionManager;
import com.pritaren.stressdetective.sensor.BleHeartRateSensor;
import com.pritaren.stressdetective.sensor.BleSensor;
import com.pritaren.stressdetective.viewmodels.HeartStatisticsViewModel;

import java.util.Vector;

/**
 * Session Service that maintains connections,
 * records data, and gives feedback for stress reduction.
 */
public class SessionService extends Service {
    private final static String TAG = SessionService.class.getSimpleName();

    // wake lock
    private PowerManager.WakeLock mWakeLock;

    // indicates that this class is initialized
    private Boolean mInitialized = false;

    // NotificationManager
    private NotificationManager mNM;
    // NotificationManager index for showing/updating the notification
    private int NOTIFICATION = R.string.local_service_label;
    /**
     * Resolved once in onCreate; onUpdate maps stress levels 1 to 5 onto mStressColor1 to
     * mStressColor5 and uses mPrimaryColor for anything else.
     */
    private int mPrimaryColor, mStressColor1, mStressColor2, mStressColor3, mStressColor4, mStressColor5;
    /**
     * Last status text shown; onUpdate reuses it so a color change keeps the same text, and reInit
     * sends it to clients.
     */
    private String mStatusText;

    private SessionManager mSessionManager;

    /**
     * elapsedRealtime value taken when monitoring begins; it stays 0 until onMonitoring runs.
     */
    private long mMonitoringStartTime;

    private BluetoothConnection mBluetoothConnection = new BluetoothConnection(this) {
        @Override
        public void onServiceReady() {
            broadcastUpdate(SessionReceiver.ACTION_SESSION_STATUS_LISTENING);
        }

        @Override
        public void onDataReceived(BleSensor<?> sensor, String data) {
            if (sensor instanceof BleHeartRateSensor) {
                BleHeartRateSensor hr = (BleHeartRateSensor) sensor;
                // As used here, index 0 is the heart rate and every later entry is an RR interval.
                float[] sensorData = hr.getData();

                Vector<Double> rrintervals = new Vector<Double>();

                // Intervals are copied only when the first interval slot is positive; otherwise an
                // empty vector is passed. Example: {72.4, 810, 830} gives updateStats(72, [810.0,
                // 830.0]).
                if (sensorData[1] > 0) {
                    for (int i = 1; i < sensorData.length; i++) {
                        rrintervals.add((double) sensorData[i]);
                    }

                }
                mSessionManager.updateStats(Math.round(sensorData[0]), rrintervals);
            }
        }
    };


    @Override
    public void onCreate() {
        mNM = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        mPrimaryColor = getResources().getColor(R.color.primary);
        mStressColor1 = getResources().getColor(R.color.stress1);
        mStressColor2 = getResources().getColor(R.color.stress2);
        mStressColor3 = getResources().getColor(R.color.stress3);
        mStressColor4 = getResources().getColor(R.color.stress4);
        mStressColor5 = getResources().getColor(R.color.stress5);
    }

    public boolean isInitialized() {
        return mInitialized;
    }


    /**
     * Points the running session at a new view model and broadcasts ACTION_SESSION_REINIT with
     * START_TIME and STATUS_TEXT so the client can restore its display. It needs init to have run
     * first, because mSessionManager is created there.
     */
    public void reInit(HeartStatisticsViewModel hrvm) {
        mSessionManager.setViewModel(hrvm);

        Intent intent = new Intent(SessionReceiver.ACTION_SESSION_REINIT);
        intent.putExtra("START_TIME", mMonitoringStartTime);
        intent.putExtra("STATUS_TEXT", mStatusText);
        sendBroadcast(intent);
    }

    /**
     * The connecting notification and the INIT broadcast go out on every call. A SessionManager is
     * built only when mInitialized is false, so a repeat init keeps the existing manager and
     * ignores hrvm.
     */
    public void init(HeartStatisticsViewModel hrvm) {
        mStatusText  = getString(R.string.monitor_statusbar_connecting);
        showNotification(mStatusText, mPrimaryColor);
        broadcastUpdate(SessionReceiver.ACTION_SESSION_STATUS_INIT);


        if (!isInitialized()) {
            mSessionManager = new SessionManager(hrvm, this) {

                @Override
                public void onWaiting() {

                    mStatusText  = getString(R.string.monitor_statusbar_waiting);
                    showNotification(mStatusText, mPrimaryColor);

                    broadcastUpdate(SessionReceiver.ACTION_SESSION_STATUS_WAITING);
                }

                @Override
                public void onMonitoring() {

                    mMonitoringStartTime = SystemClock.elapsedRealtime();

                    mStatusText  = getString(R.string.monitor_statusbar_monitoring);
                    showNotification(mStatusText, mPrimaryColor);

                    broadcastUpdate(SessionReceiver.ACTION_SESSION_STATUS_MONITORING);
                }

                @Override
                public void onUpdate(Integer currentStress) {

                    // Below Lollipop the stress color is not applied and the notification is left
                    // unchanged.
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                        int stressColor;
                        // currentStress is unboxed here, so a null value throws
                        // NullPointerException.
                        switch (currentStress) {
                            case 1:
                                stressColor = mStressColor1;
                                break;
                            case 2:
                                stressColor = mStressColor2;
                                break;
                            case 3:
                                stressColor = mStressColor3;
                                break;
                            case 4:
                                stressColor = mStressColor4;
                                break;
                            case 5:
                                stressColor = mStressColor5;
                                break;
                            default:
                                stressColor = mPrimaryColor;
                                break;
                        }


                        showNotification(mStatusText, stressColor);
                    }
                }
            };

            // Stays true until stop, so later init calls reuse this manager.
            mInitialized = true;
        }

    }

    /**
     * Needs init first, since mSessionManager is created there. Each call creates and acquires a
     * new partial wake lock, which stop later releases.
     */
    public void start(String address) {

        // keep the CPU awake during the session
        PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
        mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, TAG);
        mWakeLock.acquire();

        // connect to the hr sensor
        mBluetoothConnection.startBtConnection(address);

        // start recording values
        mSessionManager.start();
    }

    public void stop() {
        mSessionManager.stop();

        // disconnect from sensors
        mBluetoothConnection.stopBtConnection();

        broadcastUpdate(SessionReceiver.ACTION_SESSION_STATUS_ENDSESSION);

        // stop expects start to have run, because it releases the lock that start acquired.
        mWakeLock.release();

        // Clearing the flag lets the next init build a fresh SessionManager.
        mInitialized = false;
    }

    public boolean isRecording() {
        return mSessionManager.isRecording();
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The service is not restarted by the system after being killed.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    /**
     * Returning false means onRebind is not called when clients bind again later.
     */
    @Override
    public boolean onUnbind(Intent intent) {
        return false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // A session still recording is ended and its sensor connection closed.
        if (mSessionManager != null && mSessionManager.isRecording()) {
            mSessionManager.stop();
            mBluetoothConnection.stopBtConnection();
        }

        // The isHeld check skips a lock that stop already released; releasing an unheld wake lock
        // throws.
        if (mWakeLock != null && mWakeLock.isHeld()) {
            mWakeLock.release();
        }
        // Cancel the persistent notification.
        mNM.cancel(NOTIFICATION);
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        // Remove the notification when the task is removed.
        mNM.cancel(NOTIFICATION);
    }

    // This is the object that receives interactions from clients.
    private final IBinder mBinder = new LocalBinder();

    /**
     * Class for clients to access. Because we know this service always
     * runs in the same process as its clients, we don't need to deal with
     * IPC.
     */
    public class LocalBinder extends Binder {
        /**
         * Gives same-process clients direct access to this service instance.
         */
        public SessionService getService() {
            return SessionService.this;
        }
    }

    /**
     * The broadcast carries only the action, with no extras.
     */
    private void broadcastUpdate(final String action) {
        final Intent intent = new Intent(action);
        sendBroadcast(intent);
    }

    // Show the notification with an updated status
    private void showNotification(int status, int color) {
        // Resolves the string resource id and delegates to the text overload.
        showNotification(getString(status), color);
    }

    /**
     * Each call rebuilds the ongoing notification and posts it under the fixed id NOTIFICATION.
     */
    private void showNotification(String text, int color) {
        // The PendingIntent to launch our activity if the user selects this notification
        Intent intent = new Intent(this, MonitorActivity.class);
        // SINGLE_TOP reuses MonitorActivity when it is already on top instead of stacking another
        // copy.
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // Request code 0 with FLAG_UPDATE_CURRENT updates the same PendingIntent on each call
        // rather than creating a new one.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        // build the notification
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
        builder.setSmallIcon(R.drawable.ic_action_favorite)
                .setColor(color)
                .setTicker(text)
                .setWhen(System.currentTimeMillis())
                .setOngoing(true)
                .setContentTitle(getText(R.string.title_app))
                .setContentText(text)
                .setContentIntent(pendingIntent)
                .build();

        Notification notification = builder.build();

        // Posting under the same id replaces the previous notification instead of adding a second
        // one.
        mNM.notify(NOTIFICATION, notification);
    }
}
