/*
 * Connects to a BLE device through BleService and turns its broadcasts into two callbacks for a
 * subclass. startBtConnection binds the service and registers a receiver on its own HandlerThread.
 * Once the binding connects, the service is initialized and told to connect to the stored address.
 * When services are discovered the heart rate sensor is enabled and onServiceReady fires, and each
 * data broadcast goes to onDataReceived. stopBtConnection releases the receiver, thread and
 * binding.
 */
package com.pritaren.stressdetective;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;

import com.pritaren.stressdetective.sensor.BleSensor;
import com.pritaren.stressdetective.sensor.BleSensors;

public abstract class BluetoothConnection {
    /**
     * Every event is attributed to the sensor that BleSensors returns for this service UUID.
     */
    public static final String SERVICE_HR_UUID = "0000180d-0000-1000-8000-00805f9b34fb";

    private static final String TAG = BluetoothConnection.class.getSimpleName();

    private String mDeviceAddress;
    private Context mContext;
    /**
     * Set in onServiceConnected, and cleared in onServiceDisconnected and stopBtConnection.
     */
    private BleService bleService;
    private HandlerThread mBroadcastReceiverThread;

    public BluetoothConnection(Context context) {
        mContext = context;
    }

    public boolean startBtConnection(String deviceAddress) {
        mDeviceAddress = deviceAddress;
        Intent gattServiceIntent = new Intent(mContext, BleService.class);
        mContext.bindService(gattServiceIntent, serviceConnection, mContext.BIND_AUTO_CREATE);
        // Passing this thread's handler to registerReceiver makes onReceive, and so both abstract
        // callbacks, run on this background thread rather than the main thread.
        mBroadcastReceiverThread = new HandlerThread("GattUpdateReceiverThread");
        mBroadcastReceiverThread.start();
        Looper looper =mBroadcastReceiverThread.getLooper();
        Handler handler =new Handler(looper);

        this.mContext.registerReceiver(gattUpdateReceiver, makeGattUpdateIntentFilter(),null,handler);

        // bindService connects asynchronously, so on a fresh start bleService is normally still
        // null here and the connection is made in onServiceConnected instead.
        if (bleService != null) {
            bleService.connect(mDeviceAddress);
        }

        // The result is true in every case; the outcome of binding or registration is not
        // reported.
        return true;
    }

    /**
     * Must follow a startBtConnection call: the receiver, thread and binding it creates are
     * released here, and bleService is closed when the binding has connected.
     */
    public void stopBtConnection() {
        mContext.unregisterReceiver(gattUpdateReceiver);
        // quitSafely lets messages already queued be handled before the looper stops.
        mBroadcastReceiverThread.quitSafely();

        mContext.unbindService(serviceConnection);
        if (bleService != null) {
            bleService.close();
        }
        bleService = null;
    }

    public static IntentFilter makeGattUpdateIntentFilter() {
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(BleService.ACTION_GATT_SERVICES_DISCOVERED);
        intentFilter.addAction(BleService.ACTION_GATT_DISCONNECTED);
        intentFilter.addAction(BleService.ACTION_DATA_AVAILABLE);
        return intentFilter;
    }


    private final BroadcastReceiver gattUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if (BleService.ACTION_GATT_DISCONNECTED.equals(action)) {
            } else if (BleService.ACTION_GATT_SERVICES_DISCOVERED.equals(action)) {
                // onServiceReady follows enableSensor, so the subclass is told only after the
                // heart rate sensor has been asked to notify.
                BleSensor<?> sensor=BleSensors.getSensor(SERVICE_HR_UUID);
                bleService.enableSensor(sensor,true);
                onServiceReady();
            } else if (BleService.ACTION_DATA_AVAILABLE.equals(action)) {
                final BleSensor<?> sensor =BleSensors.getSensor(SERVICE_HR_UUID);
                // getStringExtra yields null when the broadcast carries no text, and that null is
                // passed on unchanged.
                String txt = intent.getStringExtra(BleService.EXTRA_TEXT);
                onDataReceived(sensor, txt);

            }
        }
    };


    private final ServiceConnection serviceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(final ComponentName componentName, final IBinder service) {
            bleService = ((BleService.LocalBinder) service).getService();
            if (!bleService.initialize()) {
            }
            // Connect to the device automatically when the service is bound
            bleService.connect(mDeviceAddress);
        }

        @Override
        public void onServiceDisconnected(final ComponentName componentName) {
            // Clearing the reference makes stopBtConnection skip close() for a service that is
            // already gone.
            bleService = null;
        }
    };



    /**
     * Runs on the receiver thread with the heart rate sensor and the broadcast text, which may be
     * null.
     */
    public abstract void onDataReceived(final BleSensor<?> sensor, final String data);
    /**
     * Runs on the receiver thread after notifications for the heart rate sensor have been
     * requested.
     */
    public abstract void onServiceReady();
}
