/*
 * Wraps one GATT connection that in-process clients reach by binding and calling getService on the
 * returned LocalBinder. A client calls initialize first to fetch the adapter, then connect, which
 * opens the link with mGattCallback. The callback starts service discovery as soon as the link is
 * up and reports each outcome as a broadcast rather than a return value. Once services-discovered
 * arrives, enableSensor can find the sensor's service and characteristic. Each notification is
 * then routed to the BleSensor registered for its service, and that sensor's formatted value goes
 * out in EXTRA_TEXT.
 */
package com.pritaren.stressdetective;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.pritaren.stressdetective.sensor.BleSensor;
import com.pritaren.stressdetective.sensor.BleSensors;

import java.util.UUID;

/**
 * Connects to one Bluetooth LE device, turns on the notifications of a sensor and broadcasts what
 * happens on the connection: services found, disconnection and each new sensor value.
 */
public class BleService extends Service {
    private final static String TAG = BleService.class.getSimpleName();

    /**
     * The prefix is the package name, so an action reads, for example,
     * com.pritaren.stressdetective.ACTION_DATA_AVAILABLE.
     */
    private final static String INTENT_PREFIX = BleService.class.getPackage().getName();
    public final static String ACTION_GATT_SERVICES_DISCOVERED = INTENT_PREFIX + ".ACTION_GATT_SERVICES_DISCOVERED";
    public final static String ACTION_GATT_DISCONNECTED = INTENT_PREFIX + ".ACTION_GATT_DISCONNECTED";
    public final static String ACTION_DATA_AVAILABLE = INTENT_PREFIX + ".ACTION_DATA_AVAILABLE";
    public final static String EXTRA_TEXT = INTENT_PREFIX + ".EXTRA_TEXT";

    private BluetoothAdapter mBluetoothAdapter;
    /**
     * The current connection, null before connect and after close; every method here that uses it
     * checks for null first.
     */
    private BluetoothGatt mBluetoothGatt;

    private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            // Discovery starts at once because BluetoothGatt.getService, which enableSensor relies
            // on, finds nothing until discovery has completed.
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                gatt.discoverServices();
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                // The intermediate connecting and disconnecting states fall through with no
                // broadcast.
                broadcastUpdate(ACTION_GATT_DISCONNECTED);
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            // A failed discovery sends nothing, so listeners waiting for
            // ACTION_GATT_SERVICES_DISCOVERED get no event at all.
            if (status == BluetoothGatt.GATT_SUCCESS) {
                broadcastUpdate(ACTION_GATT_SERVICES_DISCOVERED);
            }
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            // The lookup key is the lowercase, hyphenated UUID string of the service that owns the
            // characteristic, not the characteristic's own UUID; notifications from services with
            // no registered sensor are dropped.
            BleSensor<?> sensor = BleSensors.getSensor(characteristic.getService().getUuid().toString());
            if (sensor != null) {
                // The sensor parses the new value first, so getDataString below already reflects
                // this notification.
                sensor.onCharacteristicChanged(characteristic);
                final Intent intent = new Intent(ACTION_DATA_AVAILABLE);
                intent.putExtra(EXTRA_TEXT, sensor.getDataString());
                sendBroadcast(intent);
            }
        }
    };

    public class LocalBinder extends Binder {
        public BleService getService() {
            return BleService.this;
        }
    }

    private final IBinder mBinder = new LocalBinder();

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    /**
     * Returns true once an adapter is held, and later calls reuse it. It returns false when the
     * system has no Bluetooth service or no adapter; connect refuses to work until this has
     * succeeded.
     */
    public boolean initialize() {
        if (mBluetoothAdapter == null) {
            BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(BLUETOOTH_SERVICE);
            if (bluetoothManager == null) {
                return false;
            }
            mBluetoothAdapter = bluetoothManager.getAdapter();
        }
        return mBluetoothAdapter != null;
    }

    public boolean connect(String address) {
        if (mBluetoothAdapter == null || address == null) {
            return false;
        }
        // Releases the previous connection so the field holds only the new one.
        if (mBluetoothGatt != null) {
            mBluetoothGatt.close();
        }
        final BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(address);
        // With autoConnect false this is a direct attempt. True means the attempt started, not
        // that it connected; the result arrives in onConnectionStateChange. getRemoteDevice throws
        // IllegalArgumentException for a malformed address.
        mBluetoothGatt = device.connectGatt(this, false, mGattCallback);
        return true;
    }

    public void close() {
        if (mBluetoothGatt != null) {
            mBluetoothGatt.disconnect();
            mBluetoothGatt.close();
            // Clearing the field makes enableSensor and a second close do nothing until the next
            // connect.
            mBluetoothGatt = null;
        }
    }

    /**
     * Turns the notifications of the sensor's data characteristic on or off, locally and on the
     * device through its configuration descriptor.
     */
    public void enableSensor(BleSensor<?> sensor, boolean enable) {
        if (mBluetoothGatt == null || sensor == null) {
            return;
        }
        // The sensor stores its UUIDs as strings; UUID.fromString throws on a malformed one. A
        // missing service, characteristic or descriptor leaves the device's notification setting
        // untouched.
        BluetoothGattService service = mBluetoothGatt.getService(UUID.fromString(sensor.getServiceUUID()));
        if (service == null) {
            return;
        }
        BluetoothGattCharacteristic characteristic = service.getCharacteristic(UUID.fromString(sensor.getDataUUID()));
        if (characteristic == null) {
            return;
        }
        // The local flag lets Android deliver notifications to onCharacteristicChanged; the
        // descriptor write below asks the device itself to send them.
        mBluetoothGatt.setCharacteristicNotification(characteristic, enable);
        BluetoothGattDescriptor config = characteristic.getDescriptor(UUID.fromString(BleSensor.CLIENT_CONFIG_UUID));
        if (config != null) {
            config.setValue(enable ? BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE
                    : BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
            // The write is asynchronous and its result is not checked here.
            mBluetoothGatt.writeDescriptor(config);
        }
    }

    private void broadcastUpdate(final String action) {
        sendBroadcast(new Intent(action));
    }
}
