package com.pritaren.stressdetective.sensor;

import android.bluetooth.BluetoothGattCharacteristic;

import java.util.Arrays;

/**
 * The Heart Rate Measurement characteristic (0x2A37): a flags byte, the rate as 8 or 16 bits,
 * an optional 16-bit energy expended field and optional 16-bit RR intervals in 1/1024 s.
 * getData() gives [0] the rate in bpm and [1..] the RR intervals in ms; a frame without
 * intervals gives [1] = 0.
 */
public class BleHeartRateSensor extends BleSensor<float[]> {

    private static final int FLAG_RATE_16_BIT = 0x01;
    private static final int FLAG_ENERGY_EXPENDED = 0x08;
    private static final int FLAG_RR_INTERVALS = 0x10;

    @Override
    public String getServiceUUID() {
        return "0000180d-0000-1000-8000-00805f9b34fb";
    }

    @Override
    public String getDataUUID() {
        return "00002a37-0000-1000-8000-00805f9b34fb";
    }

    @Override
    protected float[] parse(BluetoothGattCharacteristic c) {
        byte[] value = c.getValue();
        // Masked to 0-255 so that the flag tests work on the unsigned byte.
        int flags = value[0] & 0xff;
        int offset = 1;
        int rate;
        if ((flags & FLAG_RATE_16_BIT) != 0) {
            rate = uint16(value, offset);
            offset += 2;
        } else {
            // Masked so that rates above 127 are not negative: byte 0xB4 reads as 180, not -76.
            rate = value[offset] & 0xff;
            offset += 1;
        }
        if ((flags & FLAG_ENERGY_EXPENDED) != 0) {
            // Energy expended is skipped, never reported.
            offset += 2;
        }
        // An odd trailing byte is dropped. Example: flags 0x10, an 8-bit rate and 6 bytes in all
        // give (6 - 2) / 2 = 2 intervals.
        int count = (flags & FLAG_RR_INTERVALS) != 0 ? (value.length - offset) / 2 : 0;
        // At least two slots, so that [1] exists and reads 0 when there are no intervals.
        float[] data = new float[Math.max(2, count + 1)];
        data[0] = rate;
        for (int i = 0; i < count; i++) {
            // Converts 1/1024 s to ms: a raw 1024 gives 1000 ms and 800 gives 781.25 ms.
            data[i + 1] = uint16(value, offset + 2 * i) * 1000f / 1024f;
        }
        return data;
    }

    @Override
    public String getDataString() {
        return Arrays.toString(getData());
    }

    private static int uint16(byte[] value, int offset) {
        // Little-endian: bytes 0x40 0x03 give 0x0340 = 832.
        return (value[offset] & 0xff) | ((value[offset + 1] & 0xff) << 8);
    }
}
