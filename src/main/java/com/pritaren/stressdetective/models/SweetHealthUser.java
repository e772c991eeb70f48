/*
 * Plain holder for a user's email, birth year, gender, password and id, all kept as strings and
 * exposed through get and set methods that store and return values unchanged.
 */
package com.pritaren.stressdetective.models;

public class SweetHealthUser
{
	/**
	 * Birth year is a String, so no numeric or range check is applied when it is set.
	 */
	private String mUserEmail, mUserBirthYear,  mUserGender, mUserPassword, mUserId;

	public String getmUserId() {
		return mUserId;
	}

	public void setmUserId(String mUserId) {
		this.mUserId = mUserId;
	}

	public String getmUserEmail() {
		return mUserEmail;
	}

	public void setmUserEmail(String mUserEmail) {
		this.mUserEmail = mUserEmail;
	}

	public String getmUserBirthYear() {
		return mUserBirthYear;
	}

	public void setmUserBirthYear(String mUserBirthYear) {
		this.mUserBirthYear = mUserBirthYear;
	}

	public String getmUserGender() {
		return mUserGender;
	}

	public void setmUserGender(String mUserGender) {
		this.mUserGender = mUserGender;
	}

	public String getmUserPassword() {
		return mUserPassword;
	}

	public void setmUserPassword(String mUserPassword) {
		this.mUserPassword = mUserPassword;
	}

}
