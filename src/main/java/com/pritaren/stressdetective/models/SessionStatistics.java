/*
 * Accumulates statistics for one session. Each incoming sample is passed to a HeartStatistics
 * object and also folded into a running count, maximum, minimum and mean kept here for each
 * measure. Heart rate arrives on its own through setHeartRate, while the other measures and the
 * stress level arrive together through updateStats, so the counts of the two paths can differ. The
 * descriptive fields (user, dates, times, location, status strings) are plain values that callers
 * set and read. The plain setters for averages and extremes overwrite the derived values without
 * touching the counts, so later samples continue from whatever was written.
 */
package com.pritaren.stressdetective.models;

public class SessionStatistics {
	private static final String TAG = SessionStatistics.class.getSimpleName();
	private String mUserId;
	private String mType;
	private String mLocation;
	private String mIsBaseline;
	private String mHrBaseline;
	private String mHrr;
	private String mLfNuMin;

	/**
	 * Each measure keeps its own sample count, which is the divisor of its running mean, so the
	 * count must be incremented before the mean is recomputed.
	 */
	private long mHrCount;
	/**
	 * The maximum starts at 0 and the minimum at 1000, so the first heart-rate sample replaces
	 * both.
	 */
	private int mHrMax = 0;
	private int mHrMin = 1000;
	private double mHrAvg;
	private long mRmssdCount;
	private double mRmssdAvg;
	private double mRmssdMax;
	private double mRmssdMin;
	private long mHfCount;

	private double mHfMax;

	private double mHfMin;
	private double mHfAvg;
	private long mLfCount;

	private double mLfMax;
	private double mLfMin;
	private double mLfAvg;

	private long mLfOverHfCount;
	private double mLfOverHfMax;
	private double mLfOverHfMin;
	private double mLfOverHfAvg;

	private long mHrvCount;
	private double mHrvAvg;
	private double mHrvMax = 0;
	private double mHrvMin = 1000;

	private long mRRCount;
	private double mRrAvg;
	private double mRrMin;
	private double mRrMax;

	private long mStressCount;
	private double mStressAvg;
	private double mStressMax = 0;
	private double mStressMin = 1000;

    /**
     * Each updateStats call overwrites this rather than adding to it, so it holds the last
     * elapsedTime passed in.
     */
    private double mSessionElapsedTime = 0.0;

	private String mStartDate;
	private String mEndDate;
	private String mStartTime;
	private String mEndTime;
	
	private String mResilience;
	private String mStamina;
	private String mWillpower;
	private String mSyncedStatus;
	private String mUploadStatus;
	private String mTag;
	
	private String mAccessory;
	/**
	 * Created once in the constructor and returned as the same instance by getHeartStats; it
	 * receives every sample before the aggregates here are updated.
	 */
	private HeartStatistics mHeartStats;
	
	/**
	 * Sets the minimum fields to large starting values (1000 for heart rate, HRV and stress;
	 * 100000 for LF, HF, LF/HF, RMSSD and RR) so that the first sample of each measure becomes its
	 * minimum. It also creates the HeartStatistics holder and sets the type to "1".
	 */
	public SessionStatistics(Integer stressSensitivity){
		mHrMin = 1000;
		mHrvMax = 0;
		mHrvMin = 1000;
		mStressMax = 0;
		mStressMin = 1000;
		mLfMin = 100000;
		mHfMin = 100000;
		mLfOverHfMin = 100000;
		mRmssdMin=100000;
		mRrMin=100000;
		mSessionElapsedTime = 0;
		mHeartStats = new HeartStatistics();
		mType = "1";
	}
	
	/**
	 * Formats the last stored elapsed time with Double.toString, so 0 gives "0.0" and 12.5 gives
	 * "12.5".
	 */
	public String getElapsedTime(){
		return Double.toString(mSessionElapsedTime);
	}
	
	public String getStartDate() {
        return mStartDate;
    }

    public void setStartDate(String mStartDate) {
        this.mStartDate = mStartDate;
    }

    public String getEndDate() {
        return mEndDate;
    }

    public void setEndDate(String mEndDate) {
        this.mEndDate = mEndDate;
    }

    public String getStartTime() {
        return mStartTime;
    }

    public void setStartTime(String mStartTime) {
        this.mStartTime = mStartTime;
    }

    public String getEndTime() {
        return mEndTime;
    }

    public void setEndTime(String mEndTime) {
        this.mEndTime = mEndTime;
    }
	
	public HeartStatistics getHeartStats(){
		return mHeartStats;
	}
	
	/**
	 * Worked example: samples 72 then 80 give count 2, max 80 and min 72, and the mean goes from
	 * (0*0+72)/1 = 72 to (72*1+80)/2 = 76.
	 */
	public void setHeartRate(int hr){
		mHeartStats.setHeartRate(hr);
		mHrCount++;
		if (mHrMax < hr){
			mHrMax = hr;
		}
		if (mHrMin > hr){
			mHrMin = hr;
		}
		// Rebuilds the previous sum as the old mean times the previous count, adds the new value
		// and divides by the new count. Because mHrAvg is a double, the whole expression is
		// evaluated in double, so no integer truncation occurs.
		mHrAvg = ((mHrAvg*(mHrCount-1))+hr)/mHrCount;
	}
	
	/**
	 * Feeds one analysis step into every measure in a fixed order. LF/HF is derived here as lf/hf,
	 * so an hf of 0 yields Infinity (or NaN when lf is also 0), and that value enters the LF/HF
	 * minimum, maximum and mean.
	 */
	public void updateStats(double rmssd, double lf, double hf, double hrv, double rr, double elapsedTime, int currStressLevel, int avgStressLevel){
		setRmssd(rmssd);
		setLf(lf);
		setHf(hf);
		setLfOverHf(lf/hf);
		setHrv(hrv);		
		setRr(rr);
        mSessionElapsedTime = elapsedTime;
        // Only the averaged stress level feeds the stress aggregates below; the current level goes
        // to the heart statistics alone.
        mHeartStats.setCurrentStressLevel(currStressLevel);
        this.setStressLevel(avgStressLevel);
	}

    /**
     * Public, so a stress level can also be recorded without the other measures; each call counts
     * as one stress sample.
     */
    public void setStressLevel(int avgStressLevel) {
        mHeartStats.setAveragedStressLevel(avgStressLevel);
        mStressCount++;
        if(mStressMax < avgStressLevel){
        	mStressMax = avgStressLevel;
        }
        if(mStressMin > avgStressLevel){
        	mStressMin = avgStressLevel;
        }
        mStressAvg = ((mStressAvg*(mStressCount-1))+avgStressLevel)/mStressCount;
    }
	
	/**
	 * Follows the same steps as setRmssd, setHf, setLf, setRr and setHrv: forward the value to the
	 * heart statistics, increment the count, widen the range, then update the mean.
	 */
	public void setLfOverHf(double lfHf){
		mHeartStats.setLfOverHf(lfHf);
		mLfOverHfCount++;
		if(mLfOverHfMax < lfHf){
        	mLfOverHfMax = lfHf;
        }
        if(mLfOverHfMin > lfHf){
        	mLfOverHfMin = lfHf;
        }
        mLfOverHfAvg = ((mLfOverHfAvg*(mLfOverHfCount-1))+lfHf)/mLfOverHfCount;
	}	
	
	public void setRmssd(double rmssd){
		mHeartStats.setRmssd(rmssd);
		mRmssdCount++;
		if(mRmssdMax < rmssd){
        	mRmssdMax = rmssd;
        }
        if(mRmssdMin > rmssd){
        	mRmssdMin = rmssd;
        }
        mRmssdAvg = ((mRmssdAvg*(mRmssdCount-1))+rmssd)/mRmssdCount;
	}
	
	public void setHf(double hf){
		mHeartStats.setHf(hf);
		mHfCount++;
		if(mHfMax < hf){
        	mHfMax = hf;
        }
        if(mHfMin > hf){
        	mHfMin = hf;
        }
        mHfAvg = ((mHfAvg*(mHfCount-1))+hf)/mHfCount;
	}
	
	public void setLf(double lf){
		mHeartStats.setLf(lf);
		mLfCount++;
		if(mLfMax < lf){
        	mLfMax = lf;
        }
        if(mLfMin > lf){
        	mLfMin = lf;
        }
        mLfAvg = ((mLfAvg*(mLfCount-1))+lf)/mLfCount;
	}
	
	/**
	 * Uses mRRCount, a counter separate from mHrCount, so RR intervals and heart-rate samples are
	 * averaged independently.
	 */
	public void setRr(double rr){
		mHeartStats.setRr(rr);

		mRRCount++;
		if(mRrMax < rr){
        	mRrMax = rr;
        }
        if(mRrMin > rr){
        	mRrMin = rr;
        }
        mRrAvg = ((mRrAvg*(mRRCount-1))+rr)/mRRCount;
	}
	
	
	public void setHrv(double hrv){
		mHeartStats.setHrv(hrv);
		mHrvCount++;
		if(mHrvMax < hrv){
        	mHrvMax = hrv;
        }
        if(mHrvMin > hrv){
        	mHrvMin = hrv;
        }
        mHrvAvg = ((mHrvAvg*(mHrvCount-1))+hrv)/mHrvCount;
	}


    public String getUserId() {
        return mUserId;
    }

    public void setUserId(String mUserId) {
        this.mUserId = mUserId;
    }

    public String getType() {
        return mType;
    }

    public void setType(String mType) {
        this.mType = mType;
    }

    public String getLocation() {
        return mLocation;
    }

    public void setLocation(String mLocation) {
        this.mLocation = mLocation;
    }

    public String getIsBaseline() {
        return mIsBaseline;
    }

    public void setIsBaseline(String mIsBaseline) {
        this.mIsBaseline = mIsBaseline;
    }

    public String getHrBaseline() {
        return mHrBaseline;
    }

    public void setHrBaseline(String mHrBaseline) {
        this.mHrBaseline = mHrBaseline;
    }

    public String getHrr() {
        return mHrr;
    }

    public void setHrr(String mHrr) {
        this.mHrr = mHrr;
    }

    public String getLfNuMin() {
        return mLfNuMin;
    }

    public void setLfNuMin(String mLfNuMin) {
        this.mLfNuMin = mLfNuMin;
    }

    public double getHrAvg() {
        return mHrAvg;
    }

    /**
     * Overwrites the mean without changing mHrCount, so the next setHeartRate call treats this
     * value as the mean of all earlier samples. For example, with a count of 2 and the mean set to
     * 100, a next sample of 70 gives (100*2+70)/3 = 90.
     */
    public void setHrAvg(double mHrAvg) {
        this.mHrAvg = mHrAvg;
    }

    public int getHrMax() {
        return mHrMax;
    }

    /**
     * Replaces the tracked maximum; later samples raise it again only if they are larger.
     */
    public void setHrMax(int mHrMax) {
        this.mHrMax = mHrMax;
    }

    public int getHrMin() {
        return mHrMin;
    }

    public void setHrMin(int mHrMin) {
        this.mHrMin = mHrMin;
    }

    public double getHrvAvg() {
        return mHrvAvg;
    }

    public void setHrvAvg(double mHrvAvg) {
        this.mHrvAvg = mHrvAvg;
    }

    public double getHrvMax() {
        return mHrvMax;
    }

    public void setHrvMax(double mHrvMax) {
        this.mHrvMax = mHrvMax;
    }

    public double getHrvMin() {
        return mHrvMin;
    }

    public void setHrvMin(double mHrvMin) {
        this.mHrvMin = mHrvMin;
    }

    public double getStressAvg() {
        return mStressAvg;
    }

    public void setStressAvg(double mStressAvg) {
        this.mStressAvg = mStressAvg;
    }

    public double getStressMax() {
        return mStressMax;
    }

    public void setStressMax(double mStressMax) {
        this.mStressMax = mStressMax;
    }

    public double getStressMin() {
        return mStressMin;
    }

    public void setStressMin(double mStressMin) {
        this.mStressMin = mStressMin;
    }

    public String getResilience() {
        return mResilience;
    }

    public void setResilience(String mResilience) {
        this.mResilience = mResilience;
    }

    public String getStamina() {
        return mStamina;
    }

    public void setStamina(String mStamina) {
        this.mStamina = mStamina;
    }

    public String getWillpower() {
        return mWillpower;
    }

    public void setWillpower(String mWillpower) {
        this.mWillpower = mWillpower;
    }

    public String getSyncedStatus() {
        return mSyncedStatus;
    }

    public void setSyncedStatus(String mSyncedStatus) {
        this.mSyncedStatus = mSyncedStatus;
    }

    public String getUploadStatus() {
        return mUploadStatus;
    }

    public void setUploadStatus(String mUploadStatus) {
        this.mUploadStatus = mUploadStatus;
    }

    public String getTag() {
        return mTag;
    }

    public void setTag(String mTag) {
        this.mTag = mTag;
    }

	public String getAccessory() {
		return mAccessory;
	}

	public void setAccessory(String mAccessory) {
		this.mAccessory = mAccessory;
	}

	public double getRmssdAvg() {
		return mRmssdAvg;
	}

	public void setRmssdAvg(double mRmssdAvg) {
		this.mRmssdAvg = mRmssdAvg;
	}

	public double getRmssdMax() {
		return mRmssdMax;
	}

	public void setRmssdMax(double mRmssdMax) {
		this.mRmssdMax = mRmssdMax;
	}

	public double getRmssdMin() {
		return mRmssdMin;
	}

	public void setRmssdMin(double mRmssdMin) {
		this.mRmssdMin = mRmssdMin;
	}

	public double getLfMin() {
		return mLfMin;
	}

	public void setLfMin(double mLfMin) {
		this.mLfMin = mLfMin;
	}

	public double getLfMax() {
		return mLfMax;
	}

	public void setLfMax(double mLfMax) {
		this.mLfMax = mLfMax;
	}

	public double getLfAvg() {
		return mLfAvg;
	}

	public void setLfAvg(double mLfAvg) {
		this.mLfAvg = mLfAvg;
	}

	public double getHfMin() {
		return mHfMin;
	}

	public void setHfMin(double mHfMin) {
		this.mHfMin = mHfMin;
	}

	public double getHfMax() {
		return mHfMax;
	}

	public void setHfMax(double mHfMax) {
		this.mHfMax = mHfMax;
	}

	public double getHfAvg() {
		return mHfAvg;
	}

	public void setHfAvg(double mHfAvg) {
		this.mHfAvg = mHfAvg;
	}

	public double getLfOverHfMin() {
		return mLfOverHfMin;
	}

	public void setLfOverHfMin(double mLfOverHfMin) {
		this.mLfOverHfMin = mLfOverHfMin;
	}

	public double getLfOverHfMax() {
		return mLfOverHfMax;
	}

	public void setLfOverHfMax(double mLfOverHfMax) {
		this.mLfOverHfMax = mLfOverHfMax;
	}

	public double getLfOverHfAvg() {
		return mLfOverHfAvg;
	}

	public void setLfOverHfAvg(double mLfOverHfAvg) {
		this.mLfOverHfAvg = mLfOverHfAvg;
	}

	public double getRrAvg() {
		return mRrAvg;
	}

	public void setRrAvg(double mRrAvg) {
		this.mRrAvg = mRrAvg;
	}

	public double getRrMin() {
		return mRrMin;
	}

	public void setRrMin(double mRrMin) {
		this.mRrMin = mRrMin;
	}

	public double getRrMax() {
		return mRrMax;
	}

	public void setRrMax(double mRrMax) {
		this.mRrMax = mRrMax;
	}
}
