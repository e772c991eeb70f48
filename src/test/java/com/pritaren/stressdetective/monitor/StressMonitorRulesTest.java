/*
 * Checks, under Robolectric, the rules the monitor relies on: decoding heart-rate measurement
 * frames, RMSSD and the HRV score, LF/HF band power, stress levels, the RR interval window, and
 * the service request made when a session is stopped. The parse helper builds a characteristic and
 * feeds it to the sensor that BleSensors gives for the Heart Rate service. The SessionManager
 * tests reach private members by reflection. The last test drains the services started on the
 * application to find the final request.
 */
package com.pritaren.stressdetective.monitor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothGattCharacteristic;
import android.content.Intent;

import com.pritaren.stressdetective.DatabaseIntentService;
import com.pritaren.stressdetective.StressDetective;
import com.pritaren.stressdetective.controllers.SessionManager;
import com.pritaren.stressdetective.models.RrIntervalWindow;
import com.pritaren.stressdetective.sensor.BleHeartRateSensor;
import com.pritaren.stressdetective.sensor.BleSensors;
import com.pritaren.stressdetective.session.SBMathFunctionsP;
import com.pritaren.stressdetective.viewmodels.HeartStatisticsViewModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.UUID;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** The rules the monitor rests on: measurement frames, HRV statistics and stress levels. */
@RunWith(RobolectricTestRunner.class)
public class StressMonitorRulesTest {

    /**
     * Takes ints so that values such as 0x2C can be written without casts; the cast to byte keeps
     * the low 8 bits, so values above 127 become negative bytes.
     */
    private static float[] parse(int... bytes) {
        byte[] value = new byte[bytes.length];
        for (int i = 0; i < bytes.length; i++) {
            value[i] = (byte) bytes[i];
        }
        BluetoothGattCharacteristic c = new BluetoothGattCharacteristic(
                UUID.fromString("00002a37-0000-1000-8000-00805f9b34fb"), 0, 0);
        c.setValue(value);
        // The sensor is looked up by the standard Heart Rate service UUID, and the cast assumes
        // that BleSensors maps this UUID to a BleHeartRateSensor.
        BleHeartRateSensor sensor = (BleHeartRateSensor) BleSensors.getSensor("0000180d-0000-1000-8000-00805f9b34fb");
        // getData is read right after this call, so the test relies on the frame being parsed
        // inside onCharacteristicChanged.
        sensor.onCharacteristicChanged(c);
        return sensor.getData();
    }

    /**
     * Worked value for the third frame: 819 × 1000 / 1024 = 799.8046875 ms, which is within the
     * 0.001 tolerance of 799.805.
     */
    @Test
    public void measurementFramesGiveTheRateAndRrIntervalsInMs() {
        // 8-bit rate, no intervals: index 1 holds 0, which SessionService reads as "no intervals".
        assertArrayEquals(new float[]{72, 0}, parse(0x00, 72), 0f);
        // 8-bit rate with two intervals of 1024/1024 s and 512/1024 s.
        assertArrayEquals(new float[]{60, 1000, 500}, parse(0x10, 60, 0x00, 0x04, 0x00, 0x02), 0.001f);
        // 16-bit rate (300), energy expended skipped, one interval of 819/1024 s.
        assertArrayEquals(new float[]{300, 799.805f}, parse(0x19, 0x2C, 0x01, 0x10, 0x00, 0x33, 0x03), 0.001f);
        // 16-bit rate without intervals.
        assertArrayEquals(new float[]{256, 0}, parse(0x01, 0x00, 0x01), 0f);
    }

    @Test
    public void rmssdAndHrvScoreOfAKnownSeries() {
        // Successive differences 50, -50 and 100 ms: RMSSD = sqrt((2500 + 2500 + 10000) / 3).
        double[] rr = {0.8, 0.85, 0.8, 0.9};
        // t[0] is 0, and each later time adds that beat's interval: 0.85, then 0.85 + 0.8 = 1.65,
        // then 1.65 + 0.9 = 2.55.
        double[] t = {0, 0.85, 1.65, 2.55};
        double rmssd = SBMathFunctionsP.calculateRMSSD(rr, t);
        assertEquals(Math.sqrt(5000), rmssd, 1e-9);
        // Worked value: ln(70.7107) ≈ 4.2586, so the expected HRV score is about 85.17.
        assertEquals(20 * Math.log(Math.sqrt(5000)), SBMathFunctionsP.calculateHRV(rmssd), 1e-9);
    }

    @Test
    public void lfAndHfPowerOfAnUnevenlySampledSeriesOfTwoRhythms() {
        // RR = 0.8 s + 40 ms at 0.1 Hz (LF) + 20 ms at 0.25 Hz (HF), sampled at each beat for
        // 4 minutes: the variance in the bands is 40^2/2 = 800 and 20^2/2 = 200 ms^2.
        int n = 0;
        // 400 slots are enough because the shortest possible interval is 0.8 − 0.04 − 0.02 = 0.74
        // s, and 240 / 0.74 ≈ 325 beats.
        double[] t = new double[400];
        double[] rr = new double[400];
        double time = 0;
        while (time < 240) {
            t[n] = time;
            // The amplitudes are in seconds, so 0.04 s = 40 ms and 0.02 s = 20 ms. Each beat's
            // interval also moves the clock, which makes the sampling uneven.
            rr[n] = 0.8 + 0.04 * Math.sin(2 * Math.PI * 0.1 * time) + 0.02 * Math.sin(2 * Math.PI * 0.25 * time);
            time += rr[n];
            n++;
        }
        // copyOf trims both arrays to the n beats that were filled, so the zero tail is not passed
        // in.
        Vector<Double> stats = SBMathFunctionsP.calculateFrequencyDomainStats(
                java.util.Arrays.copyOf(rr, n), java.util.Arrays.copyOf(t, n));
        // The test assumes the first element is LF power and the last is HF power. Each is checked
        // within 10%.
        assertEquals(800, stats.firstElement(), 80);
        assertEquals(200, stats.lastElement(), 20);
    }

    @Test
    public void stressLevelBandsAndSensitivity() throws Exception {
        // The three callbacks are overridden with empty bodies, so only the level and ratio logic
        // is exercised.
        SessionManager manager = new SessionManager(new HeartStatisticsViewModel(), StressDetective.getInstance()) {
            public void onWaiting() { }
            public void onMonitoring() { }
            public void onUpdate(Integer level) { }
        };
        // invoke boxes the int result, so assertEquals compares two Integers.
        Method level = SessionManager.class.getDeclaredMethod("getStressLevel", double.class);
        level.setAccessible(true);
        // The pairs pin each band's upper edge as inclusive: 1.5 still gives 1 and 1.51 gives 2;
        // likewise 2.0 gives 2, 2.9 gives 3 and 3.6 gives 4.
        double[] scores = {0.5, 1.5, 1.51, 2.0, 2.01, 2.9, 2.91, 3.6, 3.61, 9};
        int[] levels = {1, 1, 2, 2, 3, 3, 4, 4, 5, 5};
        for (int i = 0; i < scores.length; i++) {
            assertEquals("score " + scores[i], levels[i], level.invoke(manager, scores[i]));
        }

        // LF 0.6 and HF 0.4 give lfnu/hfnu 1.5 at sensitivity 5, about 0.92 at 3, about 0.39 at 1.
        Field stress = SessionManager.class.getDeclaredField("mCurrentStress");
        stress.setAccessible(true);
        // In each ratio the two parts sum to 1. The values are about 0.389, 0.471, 0.923 and
        // 1.128, and sensitivity 5 gives the plain 0.6 / 0.4 = 1.5.
        double[] expected = {0.28 / 0.72, 0.32 / 0.68, 0.48 / 0.52, 0.53 / 0.47, 1.5};
        for (int sensitivity = 1; sensitivity <= 5; sensitivity++) {
            // The result is not returned, so it is read back from the private mCurrentStress
            // field.
            manager.cacluateStressLevel(0.6, 0.4, sensitivity);
            assertEquals("sensitivity " + sensitivity, expected[sensitivity - 1], stress.getDouble(manager), 1e-9);
        }
    }

    @Test
    public void rrWindowDropsOnlyOutOfRangeIntervalsAndReadsZeroWhenEmpty() {
        RrIntervalWindow window = new RrIntervalWindow("1", StressDetective.getInstance());
        // An empty window reads 0 for both values.
        assertEquals(0.0, window.lastRrInterval(), 0.0);
        assertEquals(0.0, window.getElapsedTime(), 0.0);
        window.add(new Vector<>(Arrays.asList(800.0, 2000.0, 900.0, 200.0, 850.0)));
        assertArrayEquals(new double[]{0.8, 0.9, 0.85}, window.rrsAsPrimitiveArray(), 1e-9);
        // The 2000 and 200 ms intervals are dropped and do not advance the clock: the times are 0,
        // then 0.9, then 0.9 + 0.85 = 1.75.
        assertArrayEquals(new double[]{0, 0.9, 1.75}, window.timesAsPrimitiveArray(), 1e-9);
    }

    @Test
    public void aStoppedManagerStartedAgainDeletesItsNewShortSession() throws Exception {
        CountDownLatch monitoring = new CountDownLatch(1);
        SessionManager manager = new SessionManager(new HeartStatisticsViewModel(), StressDetective.getInstance()) {
            public void onWaiting() { }
            public void onMonitoring() { monitoring.countDown(); }
            public void onUpdate(Integer level) { }
        };
        manager.start();
        Vector<Double> rrs = new Vector<>();
        for (int i = 0; i < 50; i++) {
            // i % 3 * 40 yields the repeating intervals 800, 840 and 880 ms, which gives the
            // window some variation.
            rrs.add(800.0 + i % 3 * 40);
        }
        manager.updateStats(72, rrs);
        // The latch is released only by onMonitoring, so this waits, for at most 10 s, until the
        // 50 intervals have moved the manager into monitoring.
        assertTrue(monitoring.await(10, TimeUnit.SECONDS));
        manager.stop();
        Thread.sleep(200);
        manager.start();
        manager.stop();
        Intent last = null;
        // getNextStartedService removes intents in the order they were started, so the loop ends
        // holding the most recent one.
        for (Intent next; (next = shadowOf(StressDetective.getInstance()).getNextStartedService()) != null; ) {
            last = next;
        }
        // mSessionId is read after the second start and stop, so it is the id of the new, short
        // session.
        Field id = SessionManager.class.getDeclaredField("mSessionId");
        id.setAccessible(true);
        assertEquals(id.get(manager), last.getStringExtra(DatabaseIntentService.EXTRA_SESSION_ID_STR));
    }
}
