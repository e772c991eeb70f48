/*
 * Splits comma-separated server replies into a SweetHealthUser and returns null when the field
 * count does not match.
 */
package com.pritaren.stressdetective.network;

import com.pritaren.stressdetective.models.SweetHealthUser;

public class ResponseParser {

    /**
     * A five-field reply maps fields 0, 1, 2 and 4 to id, email, password and birth year, and sets
     * the gender to Male. A six-field reply maps the same fields and takes the gender from field
     * 5. Field 3 is not read. Any other count returns null, and a null response throws from split.
     */
    public static SweetHealthUser parseLoginResponse(String response) {
        SweetHealthUser healthUser = null;
        final String valuesArray[] = response.split(",");
        if (valuesArray != null && valuesArray.length == 5) {
            healthUser = new SweetHealthUser();
            healthUser.setmUserId(valuesArray[0]);
            healthUser.setmUserEmail(valuesArray[1]);
            healthUser.setmUserPassword(valuesArray[2]);
            healthUser.setmUserGender("Male");
            healthUser.setmUserBirthYear(valuesArray[4]);
        } else if (valuesArray != null && valuesArray.length == 6) {
            healthUser = new SweetHealthUser();
            healthUser.setmUserId(valuesArray[0]);
            healthUser.setmUserEmail(valuesArray[1]);
            healthUser.setmUserPassword(valuesArray[2]);
            healthUser.setmUserGender(valuesArray[5]);
            healthUser.setmUserBirthYear(valuesArray[4]);
        }
        return healthUser;
    }


    /**
     * Needs more than five fields. It maps fields 0 to 3 to id, email, password and birth year and
     * leaves the gender unset.
     */
    public static SweetHealthUser parseRegistrationResponse(String response) {
        SweetHealthUser healthUser = null;
        final String valuesArray[] = response.split(",");
        if (valuesArray != null && valuesArray.length > 5) {
            healthUser = new SweetHealthUser();
            healthUser.setmUserId(valuesArray[0]);
            healthUser.setmUserEmail(valuesArray[1]);
            healthUser.setmUserPassword(valuesArray[2]);
            healthUser.setmUserBirthYear(valuesArray[3]);
        }
        return healthUser;

    }
}
