package com.pritaren.stressdetective.controllers;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.pritaren.stressdetective.DatabaseIntentService;
import com.pritaren.stressdetective.MovingAverage;
import com.pritaren.stressdetective.R;
import com.pritaren.stressdetective.db.DatabaseAccessObject;
import com.pritaren.stressdetective.models.HrvRecord;
import com.pritaren.stressdetective.models.RrIntervalWindow;
import com.pritaren.stressdetective.models.SessionRecord;
import com.pritaren.stressdetective.models.SessionStatistics;
import com.pritaren.stressdetective.session.SBMathFunctionsP;
import com.pritaren.stressdetective.viewmodels.HeartStatisticsViewModel;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Vector;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public abstract class SessionManager {

    private static final String TAG = SessionManager.class.getSimpleName();

    private SessionStatistics mSessionStats;
    private RrIntervalWindow mRrWindow;
    private boolean mRecording;
    private ScheduledExecutorService computeTask;

    private HeartStatisticsViewModel mViewModel;
    private Context mContext;
    private DatabaseIntentService mDataService;
    private DatabaseAccessObject mDao;
    private String mSessionId;

    private Integer mStressSensitivity;
    private String mPredictedStress;
    private String mExpectedStress;
    private String mInputState;
    private String mAgeRange;

    private double mCurrentStress;

    // The following fields define session recording states. These are used to check for completion
    // of individual recording states.
    private boolean onWaitingTriggered = false;
    private boolean onMonitoringTriggered = false;
    private boolean mReadyToSaveSession;
    private int mCurrentStressLevel;
    private double mAvgStress;
    private int mAvgStressLevel;
    /**
     * Averages the last 10 stress values; at one computation per second this smooths over roughly
     * ten seconds.
     */
    private MovingAverage mStressAveraged = new MovingAverage(10);


    public SessionManager(HeartStatisticsViewModel viewModel, Context context) {
        // Make a SharedPreferences object
        SharedPreferences mSharedPreference = PreferenceManager.getDefaultSharedPreferences(context);
        // Grab the user's stress sensitivity, default to 3
        Integer sensitivity = mSharedPreference.getInt(context.getString(R.string.pref_key_stress_sensitivity), 3);
        mSessionStats = new SessionStatistics(sensitivity);
        mRecording = false;
        // A pool is created up front, and start recreates it only if stop has nulled it, so a
        // stopped manager can be started again.
        computeTask = Executors.newScheduledThreadPool(1);
        mViewModel = viewModel;
        mContext = context;
        mDataService = new DatabaseIntentService();
        mDao = new DatabaseAccessObject(mContext);
        mStressSensitivity = sensitivity;
        mPredictedStress = "";
        // The expected stress is fixed at "1" and is saved with every HRV record.
        mExpectedStress = "1";
        mInputState = "";
        mAgeRange = "";
        mReadyToSaveSession = false;
    }

    public void setViewModel(HeartStatisticsViewModel viewModel) {
        mViewModel = viewModel;
    }

    public boolean isRecording() { return mRecording; }

    public void start() {
        mRecording = true;
        // A restarted manager begins with fresh recording states and statistics.
        onWaitingTriggered = false;
        onMonitoringTriggered = false;
        mReadyToSaveSession = false;
        mSessionStats = new SessionStatistics(mStressSensitivity);
        mStressAveraged = new MovingAverage(10);

        // open the database connection
        mDao.open();

        // Get a unique session ID so that we can save data for this session in the db
        mSessionId = saveInitialSessionRecord();

        // Make a new rr window object
        mRrWindow = new RrIntervalWindow(mSessionId,mContext);

        if (computeTask == null)
            computeTask = Executors.newScheduledThreadPool(1);
        // Runs immediately and then every second on a single thread, so computations never overlap
        // each other.
        computeTask.scheduleAtFixedRate(new ComputeRunnable(), 0, 1, TimeUnit.SECONDS);
    }

    public void stop() {

        if (mRecording) {
            mRecording = false;
            // shutdown lets a computation already running finish, which can still save an HRV
            // record or update the session after stop.
            if (computeTask != null)
                computeTask.shutdown();
            computeTask = null;
            // Set end date and time and save the session statistics to the database
            @SuppressLint("SimpleDateFormat") Date date = new Date();
            @SuppressLint("SimpleDateFormat") SimpleDateFormat sdfd = new SimpleDateFormat("yyyy-MM-dd");
            mSessionStats.setEndDate(sdfd.format(date));
            @SuppressLint("SimpleDateFormat") SimpleDateFormat sdft = new SimpleDateFormat("HH:mm:ss");
            mSessionStats.setEndTime(sdft.format(date));
            // Threaded save of the session to the database
            if(mReadyToSaveSession) {
                updateSessionRecord();
            } else {
                // Session was too short or something else went wrong, so delete it.
                mDataService.startActionDeleteSession(mContext,mSessionId);
            }
        }
    }

    private class ComputeRunnable implements Runnable {

        @Override
        public void run() {
            // update heart statistical info
            UpdateCalculations();

            // This is just for the real-time display of measurements (heart rate, rr interval,
            // etc). The calculated values are inserted into the model within.
            mViewModel.onNext(mSessionStats.getHeartStats());
        }
    }

    public void addRrData(Vector<Double> data) {
        // Locks on the window object, so start must have run first; calling this earlier throws
        // because the window is still null.
        synchronized (mRrWindow) {
            if (mRecording) {
                mRrWindow.add(data);
            }
        }
    }

    /**
     * This function is called only when the timer triggers the ScheduledExecutorService every
     * 1 second.
     *
     * This function calculates the HRV of the session and updates the time series and session data
     * of the object.
     */
    public void UpdateCalculations() {

        // this block will only be called once the user has sampled a reading
        // so we need a list size check for onWaiting() and onMonitoring()

        RrIntervalWindow mRrWindowCopy;
        double[] mRRsCopy;
        double[] mTimeCopy;

        // Wrap in sync block before copying, otherwise, it will have incomplete data in it
        synchronized (mRrWindow) {
            // The snapshot is taken under the same lock as addRrData so the intervals and their
            // times stay paired while the calculation runs.
            mRrWindowCopy = mRrWindow.clone();
            mRRsCopy = mRrWindow.rrsAsPrimitiveArray();
            mTimeCopy = mRrWindow.timesAsPrimitiveArray();
        }

        // Waiting for user to start tracking
        if(!onWaitingTriggered && mRRsCopy.length > 0) {
            onWaitingTriggered = true;
            onWaiting();

            // Set start date and time
            @SuppressLint("SimpleDateFormat") Date date = new Date();
            @SuppressLint("SimpleDateFormat") SimpleDateFormat sdfd = new SimpleDateFormat("yyyy-MM-dd");
            mSessionStats.setStartDate(sdfd.format(date));
            @SuppressLint("SimpleDateFormat") SimpleDateFormat sdft = new SimpleDateFormat("HH:mm:ss");
            mSessionStats.setStartTime(sdft.format(date));
        } else if (mRRsCopy.length > 41) {

            // Start monitoring for HRV
            if(!onMonitoringTriggered) {
                onMonitoringTriggered = true;
                onMonitoring();
            }

            // Calculate time-domain statistics
            double rmssd = SBMathFunctionsP.calculateRMSSD(mRRsCopy,mTimeCopy);

            // Calculate frequency statistics
            Vector<Double> freqDomainStats = SBMathFunctionsP.calculateFrequencyDomainStats(mRRsCopy, mTimeCopy);
            double hrv = SBMathFunctionsP.calculateHRV(rmssd);

            // Measured Low Frequency and High Frequency
            Double measuredLF = freqDomainStats.firstElement();
            Double measuredHF = freqDomainStats.lastElement();

            // Calculate stress measurement
            // Passing in mMeasuredLF, mMeasuredHF, and mStressSensitivity
            // The stress value is calculated within this function
            cacluateStressLevel(measuredLF, measuredHF, mStressSensitivity);

            // Calculate stress level from the averaged stress
            Integer currentStressLevel = getStressLevel(mStressAveraged.getAverage());
            mPredictedStress = Integer.toString(currentStressLevel);

            // Save the HRV record, primarily for the time series
            saveHrvRecord(mSessionId,
                    mRrWindowCopy.getElapsedTime().toString(),
                    Double.toString(rmssd),
                    measuredLF.toString(),
                    measuredHF.toString(),
                    mSessionStats.getHeartStats().getHeartRate(),
                    Double.toString(hrv),
                    mPredictedStress,
                    mExpectedStress,
                    mStressSensitivity.toString(),
                    mInputState,
                    mAgeRange);

            // Update stats values prior to saving the cumulative session summary to the database
            mSessionStats.updateStats(rmssd,
                    measuredLF,
                    measuredHF,
                    hrv,
                    mRrWindowCopy.lastRrInterval(),
                    mRrWindowCopy.getElapsedTime(),
                    mCurrentStressLevel,
                    mAvgStressLevel);

            // Ready to save session
            mReadyToSaveSession = true;
            // Rewrites the whole session row every second, so the stored summary is current if
            // recording stops suddenly.
            updateSessionRecord();

            // Send update notification
            onUpdate(currentStressLevel);
        }
    }

    // Calculate stress based on the ratio of low frequency to high frequency of the power
    // spectral density (PSD) of the R-R intervals. A high ratio indicates high stress.
    // LFnu represents a normalized power value for low frequency
    // LFnu = LF/(LF+HF)
    // HFnu represents a normalized power value for high frequency
    // HFnu = HF/(LF+HF)
    //
    // The higher the sensitivity, the closer the thresholds get to the standard ratio of 1
    public void cacluateStressLevel(double mMeasuredLF, double mMeasuredHF, int mStressSensitivity){

        // Calculate LF and HF measured values as normalized units (percentages)
        double lfnu = mMeasuredLF / (mMeasuredLF + mMeasuredHF);
        double hfnu = mMeasuredHF / (mMeasuredLF + mMeasuredHF);
        // Lower sensitivity shifts more weight from LF to HF, lowering the ratio. Example: lfnu
        // 0.6, hfnu 0.4 gives 1.5 at level 5, about 0.92 at level 3, and about 0.39 at level 1.
        switch (mStressSensitivity){
        // Define threshold for stress as ratio of measured lfnu/hfnu
        case 5: // Highest
            lfnu -= 0.00;
            hfnu += 0.00;
            break;
        case 4:
            lfnu -= 0.07;
            hfnu += 0.07;
            break;
        case 3: // Middle
            lfnu -= 0.12;
            hfnu += 0.12;
            break;
        case 2:
            lfnu -= 0.28;
            hfnu += 0.28;
            break;
        case 1: //Lowest
            lfnu -= 0.32;
            hfnu += 0.32;
            break;
        default: // Middle
            lfnu -= 0.12;
            hfnu += 0.12;
        }

        // Goes negative once lfnu falls below the shift, and then always maps to level 1.
        mCurrentStress = lfnu / hfnu;
        mCurrentStressLevel = getStressLevel(mCurrentStress);
        mStressAveraged.add(mCurrentStress);
        mAvgStress = mStressAveraged.getAverage();
        mAvgStressLevel = getStressLevel(mAvgStress);

    }

    // Convert Stress Score to Level
    private int getStressLevel(double stressScore) {

        int level;
        // Thresholds are strict: a score of exactly 2.0 is level 2, and anything just above it is
        // level 3.
        if (stressScore > 3.6) {
            level = 5;
        } else if (stressScore > 2.9) {
            level = 4;
        } else if (stressScore > 2.0) {
            level = 3;
        } else if (stressScore > 1.5) {
            level = 2;
        } else {
            level = 1;
        }
        return level;
    }

    /**
     * The heart rate is stored even when not recording, but intervals are kept only while
     * recording.
     */
    public void updateStats(int heartRate, Vector<Double> heartData) {
        mSessionStats.setHeartRate(heartRate);
        addRrData(heartData);
    }

    /**
     * Save the HRV record through DatabaseIntentService.
     *
     * Note that we are passing in session ID since DatabaseIntentService
     * is stateless and not tied into an activity context.
     */
    public void saveHrvRecord(String sId,
                              String tIndex,
                              String rmssd,
                              String lfPwr,
                              String hfPwr,
                              String heartrate,
                              String hrv,
                              String predStress,
                              String expectStress,
                              String stressSens,
                              String inputState,
                              String ageRange){
        // Every value is passed as a string, and the session id comes in explicitly because the
        // service keeps no state.
        HrvRecord hrvRecord = new HrvRecord(sId,tIndex,rmssd,lfPwr,hfPwr,heartrate,hrv,predStress,expectStress,stressSens,inputState,ageRange);
        mDataService.startActionInsertHrv(mContext, hrvRecord);
    }

    /**
     * We will Save the initial session record before the start time/date
     * and end time/date are set and return the string id
     */
    public String saveInitialSessionRecord() {

        // Create a session record object from the SessionStatistics object
        SessionRecord sessionRecord = new SessionRecord(mSessionStats.getUserId(), mSessionStats.getType(),
                mSessionStats.getStartTime(), mSessionStats.getEndTime(), mSessionStats.getStartDate(),
                mSessionStats.getEndDate(), mSessionStats.getElapsedTime(), mSessionStats.getLocation(),
                mSessionStats.getIsBaseline(), mSessionStats.getHrBaseline(), mSessionStats.getHrr(),
                mSessionStats.getLfNuMin(),
                Double.toString(mSessionStats.getHrAvg()), Double.toString(mSessionStats.getHrMax()),
                Double.toString(mSessionStats.getHrMin()),
                Double.toString(mSessionStats.getHrvAvg()), Double.toString(mSessionStats.getHrvMax()),
                Double.toString(mSessionStats.getHrvMin()),
                Double.toString(mSessionStats.getStressAvg()),Double.toString(mSessionStats.getStressMax()),
                Double.toString(mSessionStats.getStressMin()),
                mSessionStats.getResilience(),mSessionStats.getStamina(),mSessionStats.getWillpower(),
                mSessionStats.getSyncedStatus(),mSessionStats.getUploadStatus(),
                mSessionStats.getTag(), mSessionStats.getAccessory(),
                Double.toString(mSessionStats.getRmssdAvg()), Double.toString(mSessionStats.getRmssdMax()),
                Double.toString(mSessionStats.getRmssdMin()),
                Double.toString(mSessionStats.getRrAvg()), Double.toString(mSessionStats.getRrMax()),
                Double.toString(mSessionStats.getRrMin()),
                Double.toString(mSessionStats.getLfAvg()), Double.toString(mSessionStats.getLfMax()),
                Double.toString(mSessionStats.getLfMin()),
                Double.toString(mSessionStats.getHfAvg()), Double.toString(mSessionStats.getHfMax()),
                Double.toString(mSessionStats.getHfMin()),
                Double.toString(mSessionStats.getLfOverHfAvg()), Double.toString(mSessionStats.getLfOverHfMax()),
                Double.toString(mSessionStats.getLfOverHfMin()));

        // The insert is synchronous on the caller's thread, unlike the service-based updates,
        // because the id it returns is needed right away.
        long id = mDao.insertSessionRecord(sessionRecord);
        return Long.toString(id);
    }

    /**
     * Save the session by converting the SessionStatistics object
     * to a session record and sending it to DatabaseIntentService
     */
    public void updateSessionRecord() {

        // Create a session record object from the SessionStatistics object
        SessionRecord sessionRecord = new SessionRecord(mSessionStats.getUserId(), mSessionStats.getType(),
                mSessionStats.getStartTime(), mSessionStats.getEndTime(), mSessionStats.getStartDate(),
                mSessionStats.getEndDate(), mSessionStats.getElapsedTime(), mSessionStats.getLocation(),
                mSessionStats.getIsBaseline(), mSessionStats.getHrBaseline(), mSessionStats.getHrr(),
                mSessionStats.getLfNuMin(),
                Double.toString(mSessionStats.getHrAvg()), Double.toString(mSessionStats.getHrMax()),
                Double.toString(mSessionStats.getHrMin()),
                Double.toString(mSessionStats.getHrvAvg()), Double.toString(mSessionStats.getHrvMax()),
                Double.toString(mSessionStats.getHrvMin()),
                Double.toString(mSessionStats.getStressAvg()),Double.toString(mSessionStats.getStressMax()),
                Double.toString(mSessionStats.getStressMin()),
                mSessionStats.getResilience(),mSessionStats.getStamina(),mSessionStats.getWillpower(),
                mSessionStats.getSyncedStatus(),mSessionStats.getUploadStatus(),
                mSessionStats.getTag(), mSessionStats.getAccessory(),
                Double.toString(mSessionStats.getRmssdAvg()), Double.toString(mSessionStats.getRmssdMax()),
                Double.toString(mSessionStats.getRmssdMin()),
                Double.toString(mSessionStats.getRrAvg()), Double.toString(mSessionStats.getRrMax()),
                Double.toString(mSessionStats.getRrMin()),
                Double.toString(mSessionStats.getLfAvg()), Double.toString(mSessionStats.getLfMax()),
                Double.toString(mSessionStats.getLfMin()),
                Double.toString(mSessionStats.getHfAvg()), Double.toString(mSessionStats.getHfMax()),
                Double.toString(mSessionStats.getHfMin()),
                Double.toString(mSessionStats.getLfOverHfAvg()), Double.toString(mSessionStats.getLfOverHfMax()),
                Double.toString(mSessionStats.getLfOverHfMin()));

        // Set session record ID so that it updates row
        sessionRecord.setSessionId(mSessionId);

        // Send the record to DatabaseIntentService
        mDataService.startActionUpdateSession(mContext, sessionRecord);
    }


    /**
     * Called from the calculations triggered by the ScheduledExecutorService as the
     * session moves through its recording states.
     */
    public abstract void onWaiting();
    public abstract void onMonitoring();
    public abstract void onUpdate(Integer mCurrentStressLevel);

}
