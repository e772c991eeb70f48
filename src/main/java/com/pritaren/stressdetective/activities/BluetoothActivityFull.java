/*
 * Binds to the BLE service, connects to one device address and turns GATT broadcasts into calls on
 * the abstract hooks. The service is reached only through the binding, so the connect call usually
 * happens in onServiceConnected once the bind completes. Broadcasts arrive on their own handler
 * thread, not on the main thread.
 */
package com.pritaren.stressdetective.activities;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;

import com.pritaren.stressdetective.BleService;
import com.pritaren.stressdetective.BluetoothConnection;
import com.pritaren.stressdetective.sensor.BleSensor;
import com.pritaren.stressdetective.sensor.BleSensors;

/**
 * Subclasses receive heart-rate data and a ready signal. Call startBtConnection before
 * stopBtConnection, because stop releases the receiver, thread and binding that start sets up.
 */
public abstract class BluetoothActivityFull extends BluetoothActivity {

    private final static String TAG = BluetoothActivityFull.class.getSimpleName();

    /**
     * Set from the binder on connect and cleared on disconnect or stop; it is null while unbound.
     */
    private BleService bleService;
    private String deviceAddress;
    private HandlerThread mBroadcastReceiverThread;

    @Override
    protected void onResume() {
        super.onResume();
    }

    public boolean startBtConnection(String addr) {
        this.deviceAddress = addr;
        Intent gattServiceIntent = new Intent(this, BleService.class);
        // Binding completes asynchronously, so bleService is normally still null right after this
        // call and the connect is left to onServiceConnected.
        bindService(gattServiceIntent, serviceConnection, BIND_AUTO_CREATE);
        mBroadcastReceiverThread = new HandlerThread("GattUpdateReceiverThread");
        mBroadcastReceiverThread.start();
        Looper looper = mBroadcastReceiverThread.getLooper();
        Handler mBroadcastReceiverHandler = new Handler(looper);
        // Registering with this handler makes onReceive, and so onServiceReady and onDataReceived,
        // run on the receiver thread, so subclasses that touch views have to switch to the main
        // thread.
        registerReceiver(gattUpdateReceiver, makeGattUpdateIntentFilter(), null, mBroadcastReceiverHandler);
        if(bleService != null) {
            bleService.connect(deviceAddress);
        }
        return true;
    }

    public void stopBtConnection() {
        unregisterReceiver(gattUpdateReceiver);
        // quitSafely lets messages already queued on the receiver thread finish before its looper
        // stops.
        mBroadcastReceiverThread.quitSafely();
        unbindService(serviceConnection);
        if (bleService != null) {
            bleService.close();
        }
        bleService = null;

    }

    /**
     * Called on the receiver thread with the heart-rate sensor and the text extra of each data
     * broadcast.
     */
    public abstract void onDataReceived(BleSensor<?> sensor, String data);

    public abstract void onServiceReady();

    private final ServiceConnection serviceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName componentName, IBinder service) {
            bleService = ((BleService.LocalBinder)service).getService();
            if (!bleService.initialize()) {
            }

            bleService.connect(deviceAddress);
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            bleService = null;
        }
    };

    private final BroadcastReceiver gattUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            // Both branches look the sensor up by the heart-rate service UUID; any other action is
            // ignored.
            if (BleService.ACTION_GATT_SERVICES_DISCOVERED.equals(action)) {
                // Heart rate service
                BleSensor<?> sensor = BleSensors.getSensor(BluetoothConnection.SERVICE_HR_UUID);
                bleService.enableSensor(sensor, true);
                onServiceReady();
            } else if (BleService.ACTION_DATA_AVAILABLE.equals(action)) {
                BleSensor<?> sensor = BleSensors.getSensor(BluetoothConnection.SERVICE_HR_UUID);
                String text = intent.getStringExtra(BleService.EXTRA_TEXT);
                onDataReceived(sensor, text);
            }
        }
    };

}
