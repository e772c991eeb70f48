package com.pritaren.stressdetective.strap;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.shadows.ShadowBluetoothGatt;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.UUID;

import static org.robolectric.Shadows.shadowOf;

/**
 * Stand-in for a Bluetooth LE heart-rate strap, a device that can't be had here. It answers the
 * app's own BleService over Robolectric's Bluetooth shadows: it advertises to the LE scans that
 * are running, accepts a GATT connection and offers the Heart Rate service (0x180D) with its
 * measurement characteristic (0x2A37), and once the app has turned notifications on it notifies
 * measurement frames built from the heart rate and RR intervals that its caller gives.
 */
public class HeartRateStrap {

    public static final UUID HEART_RATE_SERVICE = UUID.fromString("0000180d-0000-1000-8000-00805f9b34fb");
    public static final UUID HEART_RATE_MEASUREMENT = UUID.fromString("00002a37-0000-1000-8000-00805f9b34fb");
    public static final UUID CLIENT_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    private final BluetoothDevice mDevice;
    private final String mName;
    private final BluetoothGattService mService;
    private final BluetoothGattCharacteristic mMeasurement;
    private BluetoothGatt mGatt;

    public HeartRateStrap(String address, String name) {
        mName = name;
        mDevice = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
        shadowOf(mDevice).setName(name);

        mService = new BluetoothGattService(HEART_RATE_SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        mMeasurement = new BluetoothGattCharacteristic(HEART_RATE_MEASUREMENT,
                BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0);
        mMeasurement.addDescriptor(new BluetoothGattDescriptor(CLIENT_CONFIG,
                BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
        mService.addCharacteristic(mMeasurement);

        // A connection made to this device is answered like a strap does: it connects a moment
        // later and then offers its service.
        shadowOf(mDevice).setGattConnectionInterceptor(gatt -> {
            mGatt = gatt;
            ShadowBluetoothGatt shadowGatt = shadowOf(gatt);
            shadowGatt.addDiscoverableService(mService);
            shadowGatt.allowCharacteristicNotification(mMeasurement);
            new Handler(Looper.getMainLooper()).post(gatt::connect);
        });
    }

    public String getAddress() {
        return mDevice.getAddress();
    }

    /**
     * Sends one advertisement (flags, the Heart Rate service UUID and the name) to every LE scan
     * that is running.
     */
    public void advertise() {
        ByteArrayOutputStream record = new ByteArrayOutputStream();
        record.write(new byte[]{2, 0x01, 0x06, 3, 0x03, 0x0D, 0x18}, 0, 7);
        // The record is not held to the 31 bytes a legacy advertisement can carry, so a long name
        // goes out whole.
        byte[] name = mName.getBytes();
        record.write(name.length + 1);
        record.write(0x09);
        record.write(name, 0, name.length);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        for (BluetoothAdapter.LeScanCallback callback : new ArrayList<>(shadowOf(adapter).getLeScanCallbacks())) {
            callback.onLeScan(mDevice, -60, record.toByteArray());
        }
    }

    /** True once the app has written "notify" to the measurement's configuration descriptor. */
    public boolean isNotifying() {
        return mGatt != null && !shadowOf(mGatt).isClosed()
                && Arrays.equals(shadowOf(mGatt).getLatestWrittenBytes(), BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
    }

    /**
     * Notifies one measurement: the rate (8 bits, or 16 above 255) and the RR intervals, given in
     * ms and sent in 1/1024 s. Returns false, sending nothing, while notifications are off.
     */
    public boolean send(int heartRate, int... rrMs) {
        if (!isNotifying()) {
            return false;
        }
        ByteArrayOutputStream frame = new ByteArrayOutputStream();
        // Only the rate-format and RR bits are ever set; sensor contact and energy expended are
        // never sent, though the format allows them.
        frame.write((heartRate > 255 ? 0x01 : 0) | (rrMs.length > 0 ? 0x10 : 0));
        frame.write(heartRate & 0xff);
        if (heartRate > 255) {
            frame.write(heartRate >> 8);
        }
        for (int rr : rrMs) {
            int units = Math.round(rr * 1024f / 1000f);
            frame.write(units & 0xff);
            frame.write(units >> 8);
        }
        mMeasurement.setValue(frame.toByteArray());
        shadowOf(mGatt).getGattCallback().onCharacteristicChanged(mGatt, mMeasurement);
        return true;
    }
}
