/*
 * Holds the handler message codes for request outcomes, plus two request codes.
 */
package com.pritaren.stressdetective.network;

public class FoodDetectiveConstants {

    public static final int SUCCESS = 100;
    public static final int FAILURE = -100;

    public static final int RC_SIGNUp = 1000;
    public static final int RC_SIGNIN = 1001;
}
