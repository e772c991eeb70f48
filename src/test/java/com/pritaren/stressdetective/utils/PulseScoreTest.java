package com.pritaren.stressdetective.utils;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The 16-beat rule: a reading 16 or more beats away from the morning pulse fails, for a single
 * reading and for a meal's readings alike; a meal's reading not yet taken passes, a skipped one
 * fails.
 */
public class PulseScoreTest {

    @Test
    public void sixteenBeatsOrMoreFailsTheSameWayForAReadingAndForAMeal() {
        // 85 is 15 above 70 and passes; 86 is 16 above and 54 is 16 below, so both fail.
        assertTrue(Utils.isSensitivityTestPassed(70, 85));
        assertFalse(Utils.isSensitivityTestPassed(70, 86));
        assertFalse(Utils.isSensitivityTestPassed(70, 54));
        assertTrue(Utils.isSensitivityTestPassedForMeals(70, 85));
        assertFalse(Utils.isSensitivityTestPassedForMeals(70, 86));
        assertFalse(Utils.isSensitivityTestPassedForMeals(70, 54));
    }

    @Test
    public void aMealReadingNotTakenPassesAndASkippedOneFails() {
        // -1 passes as a reading not yet taken; -2 fails as a skipped one.
        assertTrue(Utils.isSensitivityTestPassedForMeals(70, -1));
        assertFalse(Utils.isSensitivityTestPassedForMeals(70, -2));
    }
}
