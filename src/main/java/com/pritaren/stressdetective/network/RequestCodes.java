/*
 * Tags each request so that a shared callback can tell replies apart. UploadData switches on the
 * three upload codes.
 */
package com.pritaren.stressdetective.network;

public class RequestCodes {

    public static final int RC_SIGNIN = 1000;

    public static final int RC_CREATE_ACCOUNT = 1001;

    public static final int RC_FORGOT_PASSWORD = 1002;

    public static final int RC_UPLOAD_MORNING_PULSE = 1003;

    public static final int RC_UPLOAD_MEALS = 1004;

    public static final int RC_UPLOAD_DINNER = 1005;

}
