/*
 * Holds one RR-interval row as four strings and passes it between Android components through
 * Parcelable. A record is built either from values supplied before it has an id, or from the
 * current row of a database Cursor. writeToParcel and the private Parcel constructor must use the
 * same field order.
 */
package com.pritaren.stressdetective.models;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

public class RrRecord implements Parcelable {

    private String mRrId;
    private String mSessionId;
    private String mRrInterval;
    private String mLabel;

    /**
     * Leaves mRrId null. Only the Cursor constructor, the Parcel constructor or setRrId give it a
     * value.
     */
    public RrRecord(String session_id, String rr_interval, String label){
        mSessionId = session_id;
        mRrInterval = rr_interval;
        mLabel = label;
    }

    /**
     * Reads the row the cursor is on now and does not move the cursor. getColumnIndexOrThrow
     * throws IllegalArgumentException if the query did not select any one of the four columns.
     */
    public RrRecord(Cursor cursor){
        mRrId = cursor.getString(cursor.getColumnIndexOrThrow("_id"));
        mSessionId = cursor.getString(cursor.getColumnIndexOrThrow("session_id"));
        mRrInterval = cursor.getString(cursor.getColumnIndexOrThrow("rr_interval"));
        mLabel = cursor.getString(cursor.getColumnIndexOrThrow("label"));
    }

    public String getRrId() {
        return mRrId;
    }

    public void setRrId(String rrId) {
        mRrId = rrId;
    }

    public String getSessionId() {
        return mSessionId;
    }

    public void setSessionId(String sessionId) {
        mSessionId = sessionId;
    }

    public String getRrInterval() {
        return mRrInterval;
    }

    public void setRrInterval(String rrInterval) {
        mRrInterval = rrInterval;
    }

    public String getLabel() {
        return mLabel;
    }

    public void setLabel(String label) {
        mLabel = label;
    }

    /**
     * Zero means the parcel carries no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The write order id, session, interval, label is the parcel format. Parcel.writeString
     * accepts null, so a record without an id still parcels.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {

        dest.writeString(mRrId);
        dest.writeString(mSessionId);
        dest.writeString(mRrInterval);
        dest.writeString(mLabel);
    }

    /**
     * Reads the fields in the order writeToParcel wrote them. A null id comes back as null.
     */
    private RrRecord(Parcel in){
        mRrId = in.readString();
        mSessionId = in.readString();
        mRrInterval = in.readString();
        mLabel = in.readString();

    }

    /**
     * Android rebuilds records through this field when unparcelling.
     */
    public static final Parcelable.Creator<RrRecord> CREATOR = new Parcelable.Creator<RrRecord>() {

        @Override
        public RrRecord createFromParcel(Parcel in) {
            return new RrRecord(in);
        }

        @Override
        public RrRecord[] newArray(int size) {
            return new RrRecord[size];
        }
    };




}
