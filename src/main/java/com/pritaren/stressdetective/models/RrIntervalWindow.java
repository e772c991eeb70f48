package com.pritaren.stressdetective.models;

import android.content.Context;

import com.pritaren.stressdetective.DatabaseIntentService;

import java.util.Iterator;
import java.util.NoSuchElementException;
import java.util.Vector;

/**
 * Sliding window of RR intervals in seconds, with their cumulative elapsed times, for one session.
 * Both vectors always grow and shrink together, index for index.
 */
public class RrIntervalWindow {

    private static final String TAG = RrIntervalWindow.class.getSimpleName();

    private Context mContext;
    
    private Vector<Double> mRrIntervals;
    private Vector<Double> mElapsedTime;
    private int maxSize = 300;                // window length in seconds of elapsed time
    private String mSessionId;

    public RrIntervalWindow(String sessionId, Context context) {
        mRrIntervals = new Vector<Double>();
        mElapsedTime = new Vector<Double>();

        mSessionId = sessionId;
        mContext = context;

    }

    /**
     * Returns the live vector, not a copy, so outside changes skip this lock.
     */
    public synchronized Vector<Double> getRrIntervalsCollection() {
        return mRrIntervals;
    }

    public synchronized Vector<Double> getElapsedTimeCollection() {
        return mElapsedTime;
    }

    public synchronized void setRrIntervalsCollection(Vector<Double> rrs) {
        mRrIntervals = rrs;
    }

    public synchronized void setElapsedTimeCollection(Vector<Double> times) {
        mElapsedTime = times;
    }

    /**
     * The copy gets new vectors but shares the session id and context.
     */
    @Override
    public synchronized RrIntervalWindow clone() {
        RrIntervalWindow c = new RrIntervalWindow(mSessionId, mContext);
        c.setRrIntervalsCollection((Vector<Double>) getRrIntervalsCollection().clone());
        c.setElapsedTimeCollection((Vector<Double>) getElapsedTimeCollection().clone());
        return c;

    }

    public synchronized double[] rrsAsPrimitiveArray() {
        int length = mRrIntervals.size();
        double[] array = new double[length];
        int i = 0;
        for (double d : mRrIntervals) {
            array[i++] = d;
        }
        return array;
    }

    public synchronized double[] timesAsPrimitiveArray() {
        int length = mElapsedTime.size();
        double[] array = new double[length];
        int i = 0;
        for (double d : mElapsedTime) {
            array[i++] = d;
        }
        return array;
    }

    /**
     * Takes RR values in milliseconds. Each one is logged with a state: "X" for above 1.5 s, "I"
     * for below 0.3 s, "Q" while the window holds 41 or fewer entries, and "N" after that.
     */
    public synchronized void add(Vector<Double> data) {

        Double elapsedTime = 0.0;

        for (Double rr : data) {

            // Converts milliseconds to seconds, so 800 ms gives 0.8 s.
            rr = rr / 1000.0;

            // Out-of-range intervals are recorded but not added to the window
            if (rr > 1.5) {
                saveRrRecord(mSessionId, rr.toString(), "X");
                // Go on with the rest of this batch
                continue;
            } else if (rr < 0.3) {
                saveRrRecord(mSessionId, rr.toString(), "I");
                // Go on with the rest of this batch
                continue;
            }

            mRrIntervals.add(rr);

            if (mRrIntervals.size() > 41) {
                saveRrRecord(mSessionId, rr.toString(), "N");
            } else {
                saveRrRecord(mSessionId, rr.toString(), "Q");
            }

            // The first stored interval sits at time 0. Each later one is placed at the previous
            // elapsed time plus its own length, so 0.8 s and then 0.9 s give 0.0 and 0.9.
            if (mElapsedTime.isEmpty()) {
                // First time entering the loop (or list of observations is empty)
                mElapsedTime.add(0.0);
            } else {
                // Accumulate elapsed time from the previous entry
                elapsedTime = rr + mElapsedTime.lastElement();
                mElapsedTime.add(elapsedTime);
            }
        }

        // If the last element's elapsed time was recorded, check and see if our window has a set number of seconds.
        if (elapsedTime > 0.0) {
            elapsedTime = mElapsedTime.lastElement();
            double culledElapsedTime = elapsedTime - maxSize;
            if (culledElapsedTime > 0.0) {
                cullWindow(culledElapsedTime);
            }
        }

    }

    /**
     * Remove any elapsed times earlier than the given time. Also remove the corresponding RR interval.
     *
     * @param elapsedTime start of the window
     */
    private synchronized void cullWindow(double elapsedTime) {
        // Elapsed times only increase, so culling can stop at the first time that is not older
        // than the cutoff. Each removal also drops the head RR, keeping the two vectors aligned.
        for (Iterator<Double> i = mElapsedTime.listIterator(); i.hasNext(); ) {
            double elapsed = i.next();
            if (elapsed < elapsedTime) {
                i.remove();
                mRrIntervals.remove(0);
            } else {
                break;
            }
        }
    }

    public synchronized int size() {
        return mRrIntervals.size();
    }

    /**
     * Returns 0.0 instead of throwing when the window is empty, because Vector.lastElement throws
     * on an empty vector.
     */
    public synchronized Double lastRrInterval() {
        Double lastRr = 0.0;
        try {
            lastRr = mRrIntervals.lastElement();
        } catch (NoSuchElementException e) {
            // Do nothing, the Vector is empty
        }
        return lastRr;
    }

    public synchronized Double getElapsedTime() {
        Double elapsedTime = 0.0;
        try {
            elapsedTime = mElapsedTime.lastElement();
        } catch (NoSuchElementException e) {
            // Empty elements.
        }
        return elapsedTime;
    }


    /**
     * Hands each record to DatabaseIntentService, so the insert happens outside this lock and the
     * window is not kept waiting on the database.
     */
    public void saveRrRecord(String sessionId, String rrInterval, String inputState) {
        RrRecord record = new RrRecord(
                sessionId,
                rrInterval,
                inputState
        );

        DatabaseIntentService.startActionInsertRr(mContext, record);
    }
}
