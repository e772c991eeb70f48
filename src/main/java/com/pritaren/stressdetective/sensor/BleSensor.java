package com.pritaren.stressdetective.sensor;

import android.bluetooth.BluetoothGattCharacteristic;

/**
 * A sensor behind one GATT service: the characteristic that carries its data and the last value
 * read from it.
 */
public abstract class BleSensor<T> {

    // Client Characteristic Configuration descriptor, written to turn notifications on or off.
    public static final String CLIENT_CONFIG_UUID = "00002902-0000-1000-8000-00805f9b34fb";

    /**
     * Null until the first notification arrives; getData returns null before that.
     */
    private T mData;

    public abstract String getServiceUUID();

    public abstract String getDataUUID();

    protected abstract T parse(BluetoothGattCharacteristic c);

    public abstract String getDataString();

    public T getData() {
        return mData;
    }

    public void onCharacteristicChanged(BluetoothGattCharacteristic c) {
        // Each notification replaces the whole value. Intervals from earlier frames are not kept.
        mData = parse(c);
    }
}
