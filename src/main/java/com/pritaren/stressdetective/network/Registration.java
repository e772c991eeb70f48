/*
 * Plain holder of four strings that the registration dialog fills and passes to the client's
 * sign-up request; it checks nothing, and each field stays null until set.
 */
package com.pritaren.stressdetective.network;

/**
 * The account fields that the sign-up and sign-in requests send; all kept as strings.
 */
public class Registration {

    /**
     * The dialog stores mGender only as "Female" or "Male", and reads it back when the reply
     * arrives.
     */
    private String mUserName, mPassWord, mBirthYear, mGender;

    public String getmUserName() {
        return mUserName;
    }

    public void setmUserName(String mUserName) {
        this.mUserName = mUserName;
    }

    public String getmPassWord() {
        return mPassWord;
    }

    public void setmPassWord(String mPassWord) {
        this.mPassWord = mPassWord;
    }

    public String getmBirthYear() {
        return mBirthYear;
    }

    public void setmBirthYear(String mBirthYear) {
        this.mBirthYear = mBirthYear;
    }

    public String getmGender() {
        return mGender;
    }

    public void setmGender(String mGender) {
        this.mGender = mGender;
    }
}
