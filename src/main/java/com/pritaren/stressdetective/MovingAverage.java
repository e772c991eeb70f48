package com.pritaren.stressdetective;

import java.util.LinkedList;
import java.util.NoSuchElementException;
import java.util.Queue;

/**
 * Moving average calculator that takes in raw values and keeps a moving average
 * of the last X samples.
 */
public class MovingAverage {

    private static final String TAG = MovingAverage.class.getSimpleName();
    private final Queue<Double> mWindow = new LinkedList<Double>();
    /**
     * The window holds at most this many samples; the oldest is dropped once a new one makes it
     * larger.
     */
    private int mMax;
    private double sum = 0;

    public MovingAverage(int max) {
        mMax = max;
    }

    public void add(double num) {
        sum += num;
        mWindow.add(num);
        if (mWindow.size() > mMax) {
            try {
                // The sum tracks only the samples still in the window; for example, with max 3 and
                // inputs 1, 2, 3, 4 it goes to 10 and then back to 9, giving an average of 3.
                sum -= mWindow.remove();
            } catch (NoSuchElementException e) {
                sum = 0;
            }
        }
    }

    public double getAverage() {
        if (mWindow.isEmpty()) return 0; // technically the average is undefined
        return sum / mWindow.size();
    }
}
