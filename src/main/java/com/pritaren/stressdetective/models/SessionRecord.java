/*
 * Holds one measurement session's metadata and summary statistics as 44 strings and passes them
 * between Android components through Parcelable. A record is built either from caller-supplied
 * values before it has an id, or from the current row of a database Cursor, which also carries the
 * _id. No field is parsed, computed or checked here, so every value is stored and returned exactly
 * as given, null included. writeToParcel and the private Parcel constructor share one field order,
 * and that order differs from the declaration order.
 */
package com.pritaren.stressdetective.models;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

public class SessionRecord implements Parcelable {

    /**
     * Filled only from the _id column, from a parcel or by setSessionId. The value constructor
     * leaves it null.
     */
    private String mSessionId;
    private String mUserId;
    private String mType;
    private String mStartTime;
    private String mEndTime;
    /**
     * Dates are kept apart from the time fields, and nothing here checks that start comes before
     * end.
     */
    private String mStartDate;
    private String mEndDate;
    /**
     * Stored as given, never worked out from the start and end fields.
     */
    private String mDuration;
    private String mLocation;
    /**
     * A string, not a boolean. Whatever text the caller or the column holds is kept unchanged.
     */
    private String mIsBaseline;
    /**
     * Backed by the column heart_rate_baseline_avg, whose name does not follow the field name.
     */
    private String mHrBaselineAvg;
    private String mHrr;
    private String mLfNuMin;
    private String mHrAvg;
    private String mHrMax;
    private String mHrMin;
    private String mHrvAvg;
    private String mHrvMax;
    private String mHrvMin;
    private String mStressAvg;
    private String mStressMax;
    private String mStressMin;
    private String mResilience;
    private String mStamina;
    private String mWillpower;
    /**
     * Backed by the column is_synced and the constructor parameter is_synced.
     */
    private String mSyncedStatus;
    private String mUploadStatus;
    private String mTag;
    private String mAccessory;
    /**
     * The rmssd, rr, lf and hf groups below each keep an avg, max and min value as strings.
     */
    private String mRmssdAvg;
    private String mRmssdMax;
    private String mRmssdMin;
    private String mRrAvg;
    private String mRrMax;
    private String mRrMin;
    private String mLfAvg;
    private String mLfMax;
    private String mLfMin;
    /**
     * These three are declared before the hf fields. However, the value constructor, writeToParcel
     * and the Parcel constructor all handle hf first, and only the parcel order matters at
     * runtime.
     */
    private String mLfOverHfAvg;
    private String mLfOverHfMax;
    private String mLfOverHfMin;
    private String mHfAvg;
    private String mHfMax;
    private String mHfMin;

    /**
     * Takes 43 positional String arguments, one for every field except the session id. The
     * compiler cannot catch two String arguments passed in the wrong order, so callers must follow
     * this list exactly, including hf_* before lfoverhf_* at the end.
     */
    public SessionRecord(String user_id, String type, String start_time, String end_time,
                         String start_date, String end_date, String duration,
                         String location, String is_baseline, String hr_baseline_avg,
                         String hrr, String lf_nu_min, String hr_avg, String hr_max,
                         String hr_min, String hrv_avg, String hrv_max, String hrv_min,
                         String stress_avg, String stress_max, String stress_min,
                         String resilience, String stamina, String willpower,
                         String is_synced, String upload_status, String tag, String accessory,
                         String rmssd_avg, String rmssd_max, String rmssd_min,
                         String rr_avg, String rr_max, String rr_min, String lf_avg,
                         String lf_max, String lf_min, String hf_avg, String hf_max,
                         String hf_min, String lfoverhf_avg, String lfoverhf_max,
                         String lfoverhf_min){

        // mSessionId is not assigned anywhere in this constructor, so getSessionId returns null
        // until setSessionId is called.
        mUserId = user_id;
        mType = type;
        mStartTime = start_time;
        mEndTime = end_time;
        mStartDate = start_date;
        mEndDate = end_date;
        mDuration = duration;
        mLocation = location;
        mIsBaseline = is_baseline;
        mHrBaselineAvg = hr_baseline_avg;
        mHrr = hrr;
        mLfNuMin = lf_nu_min;
        mHrAvg = hr_avg;
        mHrMax = hr_max;
        mHrMin = hr_min;
        mHrvAvg = hrv_avg;
        mHrvMax = hrv_max;
        mHrvMin = hrv_min;
        mStressAvg = stress_avg;
        mStressMax = stress_max;
        mStressMin = stress_min;
        mResilience = resilience;
        mStamina = stamina;
        mWillpower = willpower;
        // is_synced goes into mSyncedStatus. The name changes here, but the value does not.
        mSyncedStatus = is_synced;
        mUploadStatus = upload_status;
        mTag = tag;
        mAccessory = accessory;
        mRmssdAvg = rmssd_avg;
        mRmssdMax = rmssd_max;
        mRmssdMin = rmssd_min;
        mRrAvg = rr_avg;
        mRrMax = rr_max;
        mRrMin = rr_min;
        mLfAvg = lf_avg;
        mLfMax = lf_max;
        mLfMin = lf_min;
        mHfAvg = hf_avg;
        mHfMax = hf_max;
        mHfMin = hf_min;
        mLfOverHfAvg = lfoverhf_avg;
        mLfOverHfMax = lfoverhf_max;
        mLfOverHfMin = lfoverhf_min;

    }

    /**
     * Copies the row the cursor is on now and does not move the cursor. The caller must position
     * it, for example with moveToFirst, before calling. getColumnIndexOrThrow throws
     * IllegalArgumentException for any column the query did not select, so the projection must
     * include every column named below.
     */
    public SessionRecord(Cursor cursor){

        // The table's _id becomes the session id. This is the path by which a stored record gets
        // its id.
        mSessionId = cursor.getString(cursor.getColumnIndexOrThrow("_id"));
        mUserId = cursor.getString(cursor.getColumnIndexOrThrow("user_id"));
        mType = cursor.getString(cursor.getColumnIndexOrThrow("type"));
        mStartTime = cursor.getString(cursor.getColumnIndexOrThrow("start_time"));
        mEndTime = cursor.getString(cursor.getColumnIndexOrThrow("end_time"));
        mStartDate = cursor.getString(cursor.getColumnIndexOrThrow("start_date"));
        mEndDate = cursor.getString(cursor.getColumnIndexOrThrow("end_date"));
        mDuration = cursor.getString(cursor.getColumnIndexOrThrow("duration"));
        mLocation = cursor.getString(cursor.getColumnIndexOrThrow("location"));
        mIsBaseline = cursor.getString(cursor.getColumnIndexOrThrow("is_baseline"));
        // Column name differs from the field name, see mHrBaselineAvg.
        mHrBaselineAvg = cursor.getString(cursor.getColumnIndexOrThrow("heart_rate_baseline_avg"));
        mHrr = cursor.getString(cursor.getColumnIndexOrThrow("hrr"));
        mLfNuMin = cursor.getString(cursor.getColumnIndexOrThrow("lf_nu_min"));
        mHrAvg = cursor.getString(cursor.getColumnIndexOrThrow("hr_avg"));
        mHrMax = cursor.getString(cursor.getColumnIndexOrThrow("hr_max"));
        mHrMin = cursor.getString(cursor.getColumnIndexOrThrow("hr_min"));
        mHrvAvg = cursor.getString(cursor.getColumnIndexOrThrow("hrv_avg"));
        mHrvMax = cursor.getString(cursor.getColumnIndexOrThrow("hrv_max"));
        mHrvMin = cursor.getString(cursor.getColumnIndexOrThrow("hrv_min"));
        mStressAvg = cursor.getString(cursor.getColumnIndexOrThrow("stress_avg"));
        mStressMax = cursor.getString(cursor.getColumnIndexOrThrow("stress_max"));
        mStressMin = cursor.getString(cursor.getColumnIndexOrThrow("stress_min"));
        mResilience = cursor.getString(cursor.getColumnIndexOrThrow("resilience"));
        mStamina = cursor.getString(cursor.getColumnIndexOrThrow("stamina"));
        mWillpower = cursor.getString(cursor.getColumnIndexOrThrow("willpower"));
        // Reads the sync state from the is_synced column.
        mSyncedStatus = cursor.getString(cursor.getColumnIndexOrThrow("is_synced"));
        mUploadStatus = cursor.getString(cursor.getColumnIndexOrThrow("upload_status"));
        mTag = cursor.getString(cursor.getColumnIndexOrThrow("tag"));
        mAccessory = cursor.getString(cursor.getColumnIndexOrThrow("accessory"));
        mRmssdAvg = cursor.getString(cursor.getColumnIndexOrThrow("rmssd_avg"));
        mRmssdMax = cursor.getString(cursor.getColumnIndexOrThrow("rmssd_max"));
        mRmssdMin = cursor.getString(cursor.getColumnIndexOrThrow("rmssd_min"));
        mRrAvg = cursor.getString(cursor.getColumnIndexOrThrow("rr_avg"));
        mRrMax = cursor.getString(cursor.getColumnIndexOrThrow("rr_max"));
        mRrMin = cursor.getString(cursor.getColumnIndexOrThrow("rr_min"));
        mLfAvg = cursor.getString(cursor.getColumnIndexOrThrow("lf_avg"));
        mLfMax = cursor.getString(cursor.getColumnIndexOrThrow("lf_max"));
        mLfMin = cursor.getString(cursor.getColumnIndexOrThrow("lf_min"));
        // The column name used here is read as written. A projection must contain exactly this
        // name or construction throws.
        mLfOverHfAvg = cursor.getString(cursor.getColumnIndexOrThrow("lfoverhr_avg"));
        mLfOverHfMax = cursor.getString(cursor.getColumnIndexOrThrow("lfoverhf_max"));
        mLfOverHfMin = cursor.getString(cursor.getColumnIndexOrThrow("lfoverhf_min"));
        mHfAvg = cursor.getString(cursor.getColumnIndexOrThrow("hf_avg"));
        mHfMax = cursor.getString(cursor.getColumnIndexOrThrow("hf_max"));
        mHfMin = cursor.getString(cursor.getColumnIndexOrThrow("hf_min"));

    }

    /**
     * Returns null for a record built with the value constructor until setSessionId is called.
     */
    public String getSessionId() {
        return mSessionId;
    }

    /**
     * The only way besides the Cursor and Parcel constructors to give a value-built record an id.
     */
    public void setSessionId(String sessionId) {
        mSessionId = sessionId;
    }

    public String getUserId() {
        return mUserId;
    }

    public void setUserId(String userId) {
        mUserId = userId;
    }

    public String getType() {
        return mType;
    }

    public void setType(String type) {
        mType = type;
    }

    /**
     * Returns the raw stored string. No date or time parsing happens in this class.
     */
    public String getStartTime() {
        return mStartTime;
    }

    public void setStartTime(String startTime) {
        mStartTime = startTime;
    }

    public String getEndTime() {
        return mEndTime;
    }

    public void setEndTime(String endTime) {
        mEndTime = endTime;
    }

    public String getStartDate() {
        return mStartDate;
    }

    public void setStartDate(String startDate) {
        mStartDate = startDate;
    }

    public String getEndDate() {
        return mEndDate;
    }

    public void setEndDate(String endDate) {
        mEndDate = endDate;
    }

    /**
     * Returns the duration as it was stored, with no link to the start and end fields.
     */
    public String getDuration() {
        return mDuration;
    }

    public void setDuration(String duration) {
        mDuration = duration;
    }

    public String getLocation() {
        return mLocation;
    }

    public void setLocation(String location) {
        mLocation = location;
    }

    /**
     * Returns the raw text, so callers must compare it as a string rather than as a boolean.
     */
    public String getIsBaseline() {
        return mIsBaseline;
    }

    public void setIsBaseline(String isBaseline) {
        mIsBaseline = isBaseline;
    }

    /**
     * Value comes from the heart_rate_baseline_avg column when read from a cursor.
     */
    public String getHrBaselineAvg() {
        return mHrBaselineAvg;
    }

    public void setHrBaselineAvg(String hrBaselineAvg) {
        mHrBaselineAvg = hrBaselineAvg;
    }

    public String getHrr() {
        return mHrr;
    }

    public void setHrr(String hrr) {
        mHrr = hrr;
    }

    public String getLfNuMin() {
        return mLfNuMin;
    }

    public void setLfNuMin(String lfNuMin) {
        mLfNuMin = lfNuMin;
    }

    public String getHrAvg() {
        return mHrAvg;
    }

    public void setHrAvg(String hrAvg) {
        mHrAvg = hrAvg;
    }

    public String getHrMax() {
        return mHrMax;
    }

    public void setHrMax(String hrMax) {
        mHrMax = hrMax;
    }

    public String getHrMin() {
        return mHrMin;
    }

    public void setHrMin(String hrMin) {
        mHrMin = hrMin;
    }

    public String getHrvAvg() {
        return mHrvAvg;
    }

    public void setHrvAvg(String hrvAvg) {
        mHrvAvg = hrvAvg;
    }

    public String getHrvMax() {
        return mHrvMax;
    }

    public void setHrvMax(String hrvMax) {
        mHrvMax = hrvMax;
    }

    public String getHrvMin() {
        return mHrvMin;
    }

    public void setHrvMin(String hrvMin) {
        mHrvMin = hrvMin;
    }

    public String getStressAvg() {
        return mStressAvg;
    }

    public void setStressAvg(String stressAvg) {
        mStressAvg = stressAvg;
    }

    public String getStressMax() {
        return mStressMax;
    }

    public void setStressMax(String stressMax) {
        mStressMax = stressMax;
    }

    public String getStressMin() {
        return mStressMin;
    }

    public void setStressMin(String stressMin) {
        mStressMin = stressMin;
    }

    public String getResilience() {
        return mResilience;
    }

    public void setResilience(String resilience) {
        mResilience = resilience;
    }

    public String getStamina() {
        return mStamina;
    }

    public void setStamina(String stamina) {
        mStamina = stamina;
    }

    public String getWillpower() {
        return mWillpower;
    }

    public void setWillpower(String willpower) {
        mWillpower = willpower;
    }

    /**
     * Pairs with the is_synced column and constructor parameter.
     */
    public String getSyncedStatus() {
        return mSyncedStatus;
    }

    /**
     * Like every setter here, it takes any string or null with no validation.
     */
    public void setSyncedStatus(String syncedStatus) {
        mSyncedStatus = syncedStatus;
    }

    public String getUploadStatus() {
        return mUploadStatus;
    }

    public void setUploadStatus(String uploadStatus) {
        mUploadStatus = uploadStatus;
    }

    public String getTag() {
        return mTag;
    }

    public void setTag(String tag) {
        mTag = tag;
    }

    public String getAccessory() {
        return mAccessory;
    }

    public void setAccessory(String accessory) {
        mAccessory = accessory;
    }

    public String getRmssdAvg() {
        return mRmssdAvg;
    }

    public void setRmssdAvg(String rmssdAvg) {
        mRmssdAvg = rmssdAvg;
    }

    public String getRmssdMax() {
        return mRmssdMax;
    }

    public void setRmssdMax(String rmssdMax) {
        mRmssdMax = rmssdMax;
    }

    public String getRmssdMin() {
        return mRmssdMin;
    }

    public void setRmssdMin(String rmssdMin) {
        mRmssdMin = rmssdMin;
    }

    public String getRrAvg() {
        return mRrAvg;
    }

    public void setRrAvg(String rrAvg) {
        mRrAvg = rrAvg;
    }

    public String getRrMax() {
        return mRrMax;
    }

    public void setRrMax(String rrMax) {
        mRrMax = rrMax;
    }

    public String getRrMin() {
        return mRrMin;
    }

    public void setRrMin(String rrMin) {
        mRrMin = rrMin;
    }

    public String getLfAvg() {
        return mLfAvg;
    }

    public void setLfAvg(String lfAvg) {
        mLfAvg = lfAvg;
    }

    public String getLfMax() {
        return mLfMax;
    }

    public void setLfMax(String lfMax) {
        mLfMax = lfMax;
    }

    public String getLfMin() {
        return mLfMin;
    }

    public void setLfMin(String lfMin) {
        mLfMin = lfMin;
    }

    /**
     * The value read from the Cursor comes from the column named in the Cursor constructor for
     * this field.
     */
    public String getLfOverHfAvg() {
        return mLfOverHfAvg;
    }

    public void setLfOverHfAvg(String lfOverHfAvg) {
        mLfOverHfAvg = lfOverHfAvg;
    }

    public String getLfOverHfMax() {
        return mLfOverHfMax;
    }

    public void setLfOverHfMax(String lfOverHfMax) {
        mLfOverHfMax = lfOverHfMax;
    }

    public String getLfOverHfMin() {
        return mLfOverHfMin;
    }

    public void setLfOverHfMin(String lfOverHfMin) {
        mLfOverHfMin = lfOverHfMin;
    }

    /**
     * The hf fields come before the lfoverhf fields in the parcel, even though they are declared
     * after them.
     */
    public String getHfAvg() {
        return mHfAvg;
    }

    public void setHfAvg(String hfAvg) {
        mHfAvg = hfAvg;
    }

    public String getHfMax() {
        return mHfMax;
    }

    public void setHfMax(String hfMax) {
        mHfMax = hfMax;
    }

    public String getHfMin() {
        return mHfMin;
    }

    public void setHfMin(String hfMin) {
        mHfMin = hfMin;
    }

    /**
     * Zero means the parcel carries no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The sequence of these 44 writeString calls is the parcel format. Adding, removing or
     * reordering a field here without the same change in the Parcel constructor shifts every later
     * value into the wrong field. The flags argument is not used. Parcel.writeString accepts null,
     * so a record without an id still parcels.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Written first even when it is null, so the reader's position stays aligned.
        dest.writeString(mSessionId);
        dest.writeString(mUserId);
        dest.writeString(mType);
        dest.writeString(mStartTime);
        dest.writeString(mEndTime);
        dest.writeString(mStartDate);
        dest.writeString(mEndDate);
        dest.writeString(mDuration);
        dest.writeString(mLocation);
        dest.writeString(mIsBaseline);
        dest.writeString(mHrBaselineAvg);
        dest.writeString(mHrr);
        dest.writeString(mLfNuMin);
        dest.writeString(mHrAvg);
        dest.writeString(mHrMax);
        dest.writeString(mHrMin);
        dest.writeString(mHrvAvg);
        dest.writeString(mHrvMax);
        dest.writeString(mHrvMin);
        dest.writeString(mStressAvg);
        dest.writeString(mStressMax);
        dest.writeString(mStressMin);
        dest.writeString(mResilience);
        dest.writeString(mStamina);
        dest.writeString(mWillpower);
        dest.writeString(mSyncedStatus);
        dest.writeString(mUploadStatus);
        dest.writeString(mTag);
        dest.writeString(mAccessory);
        dest.writeString(mRmssdAvg);
        dest.writeString(mRmssdMax);
        dest.writeString(mRmssdMin);
        dest.writeString(mRrAvg);
        dest.writeString(mRrMax);
        dest.writeString(mRrMin);
        dest.writeString(mLfAvg);
        dest.writeString(mLfMax);
        dest.writeString(mLfMin);
        // hf avg, max, min go here, ahead of the lfoverhf trio, matching the reads in the Parcel
        // constructor.
        dest.writeString(mHfAvg);
        dest.writeString(mHfMax);
        dest.writeString(mHfMin);
        dest.writeString(mLfOverHfAvg);
        dest.writeString(mLfOverHfMax);
        dest.writeString(mLfOverHfMin);
    }

    /**
     * Mirrors writeToParcel call for call. Each readString returns the next string in sequence,
     * and a null written earlier comes back as null.
     */
    private SessionRecord(Parcel in){
        mSessionId = in.readString();
        mUserId = in.readString();
        mType = in.readString();
        mStartTime = in.readString();
        mEndTime = in.readString();
        mStartDate = in.readString();
        mEndDate = in.readString();
        mDuration = in.readString();
        mLocation = in.readString();
        mIsBaseline = in.readString();
        mHrBaselineAvg = in.readString();
        mHrr = in.readString();
        mLfNuMin = in.readString();
        mHrAvg = in.readString();
        mHrMax = in.readString();
        mHrMin = in.readString();
        mHrvAvg = in.readString();
        mHrvMax = in.readString();
        mHrvMin = in.readString();
        mStressAvg = in.readString();
        mStressMax = in.readString();
        mStressMin = in.readString();
        mResilience = in.readString();
        mStamina = in.readString();
        mWillpower = in.readString();
        mSyncedStatus = in.readString();
        mUploadStatus = in.readString();
        mTag = in.readString();
        mAccessory = in.readString();
        mRmssdAvg = in.readString();
        mRmssdMax = in.readString();
        mRmssdMin = in.readString();
        mRrAvg = in.readString();
        mRrMax = in.readString();
        mRrMin = in.readString();
        mLfAvg = in.readString();
        mLfMax = in.readString();
        mLfMin = in.readString();
        // Read before the lfoverhf values to match the write order.
        mHfAvg = in.readString();
        mHfMax = in.readString();
        mHfMin = in.readString();
        mLfOverHfAvg = in.readString();
        mLfOverHfMax = in.readString();
        mLfOverHfMin = in.readString();
    }

    /**
     * Android looks up this public static field by name to rebuild records, and arrays of them,
     * when unparcelling.
     */
    public static final Parcelable.Creator<SessionRecord> CREATOR = new Parcelable.Creator<SessionRecord>() {

        @Override
        public SessionRecord createFromParcel(Parcel in) {
            // Delegates to the private constructor, so parcel reading stays inside this class.
            return new SessionRecord(in);
        }

        @Override
        public SessionRecord[] newArray(int size) {
            // Returns an array of nulls of the requested size, as Parcelable array handling
            // expects.
            return new SessionRecord[size];
        }
    };



}
