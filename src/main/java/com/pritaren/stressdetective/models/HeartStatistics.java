/*
 * Mutable holder for heart-variability figures and stress levels. Values are stored as boxed
 * Double or Integer, but most getters return text: five doubles come back rounded to two decimals,
 * while heart rate and RR use plain toString. The constructor zeroes every numeric field except
 * stress sensitivity, which stays null until it is set.
 */
package com.pritaren.stressdetective.models;

import java.util.Random;

public class HeartStatistics {
	private Double mLf;
	private Double mHf;
	private Double mLfOverHf;
	private Double mRmssd;
	private Double mHrv;
	private Integer mHeartRate;
	private Double mRr;
	private Integer mStressSensitivity;
	
	private Integer mCurrentStressLevel;
	private Integer mAveragedStressLevel;
	
	public Integer getCurrentStressLevel() { return mCurrentStressLevel; }

	public void setCurrentStressLevel(Integer currentStressLevel) { mCurrentStressLevel = currentStressLevel; }

	public Integer getAveragedStressLevel() { return mAveragedStressLevel; }

	public void setAveragedStressLevel(Integer averagedStressLevel) { mAveragedStressLevel = averagedStressLevel; }

	public Integer getStressSensitivity() { return mStressSensitivity; }

	public void setStressSensitivity(Integer stressSensitivity) { mStressSensitivity = stressSensitivity; }


	public HeartStatistics() {
		this.setLf(0.0);
		this.setHf(0.0);
		this.setLfOverHf(0.0);
		this.setRmssd(0.0);
		this.setHrv(0.0);
		this.setHeartRate(0);
		this.setRr(0.0);

		mCurrentStressLevel = 0;
		mAveragedStressLevel = 0;
	}
	
	/**
	 * Fills the seven measurement fields from the given generator and leaves the stress levels and
	 * sensitivity unchanged. The doubles land in [0, 1), and heart rate may be any int, including
	 * a negative one.
	 */
	public void randomize(Random rand) {
		this.setLf(rand.nextDouble());
		this.setHf(rand.nextDouble());
		this.setLfOverHf(rand.nextDouble());
		this.setRmssd(rand.nextDouble());
		this.setHrv(rand.nextDouble());
		this.setHeartRate(rand.nextInt());
		this.setRr(rand.nextDouble());
	}

	public String getLf() {
		// Uses the default locale, so 0.456 gives "0.46", or "0,46" where a comma is the decimal
		// mark.
		return String.format("%.2f", mLf);
	}

	public void setLf(Double lf) {
		this.mLf = lf;
	}

	public String getHf() {
		return String.format("%.2f", mHf);
	}

	public void setHf(Double hf) {
		this.mHf = hf;
	}

	public String getLfOverHf() {
		return String.format("%.2f", mLfOverHf);
	}

	public void setLfOverHf(Double lfOverHf) {
		this.mLfOverHf = lfOverHf;
	}

	public String getRmssd() {
		return String.format("%.2f", mRmssd);
	}

	public void setRmssd(Double rmssd) {
		this.mRmssd = rmssd;
	}

	public String getHrv() {
		return String.format("%.2f", mHrv);
	}

	public void setHrv(Double hrv) {
		this.mHrv = hrv;
	}

	public String getHeartRate() {
		// Cannot be null after construction, because the setter takes a primitive int.
		return mHeartRate.toString();
	}

	public void setHeartRate(int heartRate) {
		this.mHeartRate = heartRate;
	}

	public String getRr() {
		return mRr.toString();
	}

	public void setRr(Double rr) {
		this.mRr = rr;
	}

}
