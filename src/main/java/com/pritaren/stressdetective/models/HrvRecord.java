/*
 * Carries one HRV measurement row, with every field as a String, between a database cursor,
 * application code and Android parcels. Records are built either from raw values, which leave the
 * row id null, or from a cursor positioned on a row that has the named columns. writeToParcel and
 * the private Parcel constructor must write and read the thirteen fields in the same order.
 * Android uses CREATOR to rebuild records on the receiving side.
 */
package com.pritaren.stressdetective.models;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

public class HrvRecord implements Parcelable {
    /**
     * Database row id; it is filled only by the cursor and parcel constructors or by setHrvId.
     */
    private String mHrvId;
    private String mSessionId;
    private String mTimeIndex;
    private String mRmssd;
    private String mLf;
    private String mHf;
    private String mHeartRate;
    private String mHrv;
    private String mPredictedStress;
    private String mExpectedStress;
    private String mStressSensitivity;
    private String mInputState;
    private String mAgeRange;


    /**
     * Builds an unsaved record: the id stays null, and every value is stored as given, with no
     * parsing or validation.
     */
    public HrvRecord(String sessionId, String timeIndex, String rmssd, String lf, String hf, String heartRate,
                     String hrv, String predictedStress, String expectedStress, String stressSensitivity,
                     String inputState, String ageRange) {
        mSessionId = sessionId;
        mTimeIndex = timeIndex;
        mRmssd = rmssd;
        mLf = lf;
        mHf = hf;
        mHeartRate = heartRate;
        mHrv = hrv;
        mPredictedStress = predictedStress;
        mExpectedStress = expectedStress;
        mStressSensitivity = stressSensitivity;
        mInputState = inputState;
        mAgeRange = ageRange;
    }

    /**
     * Reads the cursor's current row, so the caller must already have moved it onto a valid row.
     * getColumnIndexOrThrow throws IllegalArgumentException when any of the thirteen listed
     * columns is absent from the query's columns.
     */
    public HrvRecord(Cursor cursor) {
        // The row id column is named "_id", the usual Android name for a cursor's row id.
        mHrvId = cursor.getString(cursor.getColumnIndexOrThrow("_id"));
        mSessionId = cursor.getString(cursor.getColumnIndexOrThrow("session_id"));
        mTimeIndex = cursor.getString(cursor.getColumnIndexOrThrow("time_index"));
        mRmssd = cursor.getString(cursor.getColumnIndexOrThrow("rmssd"));
        mLf = cursor.getString(cursor.getColumnIndexOrThrow("lf"));
        mHf = cursor.getString(cursor.getColumnIndexOrThrow("hf"));
        mHeartRate = cursor.getString(cursor.getColumnIndexOrThrow("heart_rate"));
        mHrv = cursor.getString(cursor.getColumnIndexOrThrow("hrv"));
        mPredictedStress = cursor.getString(cursor.getColumnIndexOrThrow("predicted_stress"));
        mExpectedStress = cursor.getString(cursor.getColumnIndexOrThrow("expected_stress"));
        mStressSensitivity = cursor.getString(cursor.getColumnIndexOrThrow("stress_sensitivity"));
        mInputState = cursor.getString(cursor.getColumnIndexOrThrow("input_state"));
        mAgeRange = cursor.getString(cursor.getColumnIndexOrThrow("age_range"));

    }


    /**
     * Getters and Setters
     */
    public String getHrvId() {
        return mHrvId;
    }

    public void setHrvId(String hrvId) {
        this.mHrvId = hrvId;
    }

    public String getSessionId() {
        return mSessionId;
    }

    public void setSessionId(String sessionId) {
        this.mSessionId = sessionId;
    }

    public String getTimeIndex() {
        return mTimeIndex;
    }

    public void setTimeIndex(String timeIndex) {
        this.mTimeIndex = timeIndex;
    }

    public String getRmssd() {
        return mRmssd;
    }

    public void setRmssd(String rmssd) {
        this.mRmssd = rmssd;
    }

    public String getLf() {
        return mLf;
    }

    public void setLf(String lf) {
        this.mLf = lf;
    }

    public String getHf() {
        return mHf;
    }

    public void setHf(String hf) {
        this.mHf = hf;
    }

    public String getHeartRate() {
        return mHeartRate;
    }

    public void setHeartRate(String heartRate) {
        this.mHeartRate = heartRate;
    }

    public String getHrv() {
        return mHrv;
    }

    public void setHrv(String hrv) {
        this.mHrv = hrv;
    }

    public String getPredictedStress() {
        return mPredictedStress;
    }

    public void setPredictedStress(String predictedStress) {
        this.mPredictedStress = predictedStress;
    }

    public String getExpectedStress() {
        return mExpectedStress;
    }

    public void setExpectedStress(String expectedStress) {
        this.mExpectedStress = expectedStress;
    }

    public String getStressSensitivity() {
        return mStressSensitivity;
    }

    public void setStressSensitivity(String stressSensitivity) {
        this.mStressSensitivity = stressSensitivity;
    }

    public String getInputState() {
        return mInputState;
    }

    public void setInputState(String inputState) {
        this.mInputState = inputState;
    }

    public String getAgeRange() {
        return mAgeRange;
    }

    public void setAgeRange(String ageRange) {
        this.mAgeRange = ageRange;
    }


    /***********************
     * Parcelable implementation
     */

    public static final Parcelable.Creator<HrvRecord> CREATOR = new Parcelable.Creator<HrvRecord>() {
        @Override
        public HrvRecord createFromParcel(Parcel in) {
            return new HrvRecord(in);
        }

        @Override
        public HrvRecord[] newArray(int size) {
            // Returns an array of nulls sized for the framework to fill.
            return new HrvRecord[size];
        }
    };

    @Override
    public int describeContents() {
        // Zero, because no file descriptors are written into the parcel.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This write order is the read order in HrvRecord(Parcel). Adding, removing or reordering
        // a field here without mirroring the change there shifts every later value into the wrong
        // field.
        dest.writeString(mHrvId);
        dest.writeString(mSessionId);
        dest.writeString(mTimeIndex);
        dest.writeString(mRmssd);
        dest.writeString(mLf);
        dest.writeString(mHf);
        dest.writeString(mHeartRate);
        dest.writeString(mHrv);
        dest.writeString(mPredictedStress);
        dest.writeString(mExpectedStress);
        dest.writeString(mStressSensitivity);
        dest.writeString(mInputState);
        dest.writeString(mAgeRange);
    }

    /**
     * Reads the strings back in exactly the order writeToParcel wrote them. Parcel's writeString
     * and readString both carry null, so an unsaved record with a null id round-trips intact.
     */
    private HrvRecord(Parcel in) {
        mHrvId = in.readString();
        mSessionId = in.readString();
        mTimeIndex = in.readString();
        mRmssd = in.readString();
        mLf = in.readString();
        mHf = in.readString();
        mHeartRate = in.readString();
        mHrv = in.readString();
        mPredictedStress = in.readString();
        mExpectedStress = in.readString();
        mStressSensitivity = in.readString();
        mInputState = in.readString();
        mAgeRange = in.readString();
    }
}
