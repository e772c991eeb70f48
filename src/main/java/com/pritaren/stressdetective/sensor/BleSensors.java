package com.pritaren.stressdetective.sensor;

import java.util.HashMap;

/**
 * The sensors the app reads, by service UUID; each UUID gives the same sensor object every time.
 */
public class BleSensors {

    /**
     * Filled once in the static block and only read afterwards.
     */
    private static final HashMap<String, BleSensor<?>> SENSORS = new HashMap<String, BleSensor<?>>();

    static {
        BleHeartRateSensor heartRate = new BleHeartRateSensor();
        SENSORS.put(heartRate.getServiceUUID(), heartRate);
    }

    public static BleSensor<?> getSensor(String uuid) {
        // An unknown UUID, or one not written in lowercase, gives null.
        return SENSORS.get(uuid);
    }
}
