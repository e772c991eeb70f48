package com.pritaren.stressdetective.session;

import java.util.Vector;

/**
 * Heart rate variability of an RR series: rr holds the intervals in seconds and t the time of
 * each one in seconds since the first, so the series is sampled unevenly, once a beat.
 */
public class SBMathFunctionsP {

    // Standard frequency bands of short-term HRV (Task Force of the ESC and NASPE, 1996).
    public static final double LF_LOW = 0.04;
    public static final double LF_HIGH = 0.15;
    public static final double HF_HIGH = 0.4;
    // Step of the frequency grid in Hz.
    private static final double FREQUENCY_STEP = 0.001;

    /**
     * RMSSD in ms: the root mean square of the differences between successive intervals.
     */
    public static double calculateRMSSD(double[] rr, double[] t) {
        // With fewer than two intervals there is no difference to take, so the result is 0.
        if (rr.length < 2) {
            return 0.0;
        }
        double sum = 0.0;
        for (int i = 1; i < rr.length; i++) {
            double d = (rr[i] - rr[i - 1]) * 1000.0;
            sum += d * d;
        }
        // Divided by the number of differences, n - 1. Example: 0.80, 0.85, 0.82 s give 50 and -30
        // ms, so sqrt((2500 + 900) / 2) = 41.2 ms.
        return Math.sqrt(sum / (rr.length - 1));
    }

    /**
     * LF (0.04-0.15 Hz) and HF (0.15-0.4 Hz) power in ms^2, in that order. The spectrum is the
     * Lomb-Scargle periodogram (Lomb 1976, Scargle 1982), which needs no resampling of the uneven
     * series, scaled to a density (2 T P(f) / N) so that a band's power is the variance of the
     * series within it; each band is the sum of density times step over its frequencies.
     */
    public static Vector<Double> calculateFrequencyDomainStats(double[] rr, double[] t) {
        // rr and t are read index by index, so they must be the same length.
        int n = rr.length;
        double mean = 0.0;
        for (double r : rr) {
            mean += r;
        }
        mean /= n;
        double[] y = new double[n];
        for (int i = 0; i < n; i++) {
            // The mean is removed so that only the fluctuation is analysed, and scaled to ms so
            // that the power comes out in ms^2.
            y[i] = (rr[i] - mean) * 1000.0;
        }
        double duration = t[n - 1] - t[0];

        double lf = 0.0;
        double hf = 0.0;
        // Runs from 0.04 Hz up to, but not including, 0.4 Hz: about 110 LF steps and 250 HF steps.
        for (double f = LF_LOW; f < HF_HIGH; f += FREQUENCY_STEP) {
            double w = 2.0 * Math.PI * f;
            double s2 = 0.0, c2 = 0.0;
            for (int i = 0; i < n; i++) {
                s2 += Math.sin(2.0 * w * t[i]);
                c2 += Math.cos(2.0 * w * t[i]);
            }
            // This offset makes the sine and cosine sums independent, so the power does not depend
            // on where t starts.
            double tau = Math.atan2(s2, c2) / (2.0 * w);
            double yc = 0.0, ys = 0.0, cc = 0.0, ss = 0.0;
            for (int i = 0; i < n; i++) {
                double c = Math.cos(w * (t[i] - tau));
                double s = Math.sin(w * (t[i] - tau));
                yc += y[i] * c;
                ys += y[i] * s;
                cc += c * c;
                ss += s * s;
            }
            double power = 0.5 * (yc * yc / cc + ys * ys / ss);
            double band = 2.0 * duration * power / n * FREQUENCY_STEP;
            // A frequency of exactly 0.15 Hz counts toward HF.
            if (f < LF_HIGH) {
                lf += band;
            } else {
                hf += band;
            }
        }

        Vector<Double> stats = new Vector<Double>();
        stats.add(lf);
        stats.add(hf);
        return stats;
    }

    /**
     * An HRV score on a scale of about 0 to 100: 20 times the natural log of RMSSD in ms, the
     * usual ln(RMSSD) scaling of consumer HRV readings.
     */
    public static double calculateHRV(double rmssd) {
        // Example: an RMSSD of 40 ms gives 20 ln 40 ≈ 73.8. Below 1 ms the score is negative (0.5
        // ms gives -13.9); at 0 or below it is 0.
        return rmssd > 0 ? 20.0 * Math.log(rmssd) : 0.0;
    }
}
