/*
 * Tests FoodDetectiveDatabase, reached through shareInstance, for finding today's pulse row by
 * date, finding a day's lowest and highest reading across its meal rows, and updating stored
 * breakfast and dinner readings. After each test, the static foodDetectiveDatabase field is set to
 * null, so the next shareInstance call builds a new instance.
 */
package com.pritaren.stressdetective.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.pritaren.stressdetective.StressDetective;
import com.pritaren.stressdetective.models.Breakfast;
import com.pritaren.stressdetective.models.Dinner;
import com.pritaren.stressdetective.models.Lunch;
import com.pritaren.stressdetective.models.Pulse;
import com.pritaren.stressdetective.utils.DateFormats;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FoodDetectiveDatabaseTest {

    @After
    public void forgetDatabase() {
        // Without this reset, the instance kept from one test would carry into the next.
        FoodDetectiveDatabase.foodDetectiveDatabase = null;
    }

    @Test
    public void todaysPulseIsFoundByDateAndReusedWhenInsertedAgain() {
        StressDetective app = StressDetective.getInstance();
        FoodDetectiveDatabase db = FoodDetectiveDatabase.shareInstance(app);
        // getTodayPulseId returns -1 while no pulse row is dated today.
        assertEquals(-1, app.getTodayPulseId());

        Pulse yesterday = new Pulse();
        // A pulse dated in the past does not count as today's.
        yesterday.setPulse_taken_date("2000-01-01 08:00:00");
        db.insertPulseData(yesterday);
        assertEquals(-1, app.getTodayPulseId());

        Pulse today = new Pulse();
        today.setPulse_taken_date(DateFormats.getCurrentDateTimeIntoSqliteDateFormat());
        int id = db.insertPulseData(today);
        assertEquals(id, app.getTodayPulseId());
        // Inserting today's pulse again returns the existing id instead of adding a row.
        assertEquals(id, db.insertPulseData(today));
    }

    @Test
    public void aDaysLowestAndHighestPulseSpanItsMorningMealAndBedtimeReadings() {
        FoodDetectiveDatabase db = FoodDetectiveDatabase.shareInstance(StressDetective.getInstance());
        Breakfast breakfast = new Breakfast();
        // All readings share pulse id 1: 62 at breakfast, 65, 58, 90 and 60 around lunch, and 70
        // at dinner, so the minimum is 58 and the maximum is 90.
        breakfast.setPulse_id(1);
        breakfast.setBreakfast_pulse_reading(62);
        db.insertBreakfastReading(breakfast);
        Lunch lunch = new Lunch();
        lunch.setmPulseId(1);
        lunch.setmPulseReadingBeforeLunch(65);
        lunch.setmPulseReadingAfter30Min(58);
        lunch.setmPulseReadingAfter60Min(90);
        lunch.setmPulseReadingAfter90Min(60);
        db.insertMeal(lunch);
        Dinner dinner = new Dinner();
        dinner.setPulse_id(1);
        dinner.setDinner_pulse_reading(70);
        db.insertDinnerPulseReading(dinner);
        assertEquals(58, db.getMinimumPulseValueMethod2(1));
        assertEquals(90, db.getMaximuPulseValue(1));
    }

    @Test
    public void aStoredReadingIsUpdatedByTheFirstCallOfANewProcess() {
        StressDetective app = StressDetective.getInstance();
        FoodDetectiveDatabase db = FoodDetectiveDatabase.shareInstance(app);
        Breakfast breakfast = new Breakfast();
        breakfast.setPulse_id(1);
        // The ids that the inserts return are set back on the models, so the updates can find
        // their rows.
        breakfast.setBreakfast_id(db.insertBreakfastReading(breakfast));
        Dinner dinner = new Dinner();
        dinner.setPulse_id(1);
        dinner.setDinner_id(db.insertDinnerPulseReading(dinner));
        breakfast.setBreakfast_pulse_reading(72);
        dinner.setDinner_pulse_reading(66);

        // The updates go through new instances, not the shared one, and each reports success;
        // reading through the shared db then returns 72 and 66.
        assertTrue(new FoodDetectiveDatabase(app).updateBreakfastReading(breakfast));
        assertTrue(new FoodDetectiveDatabase(app).updateDinnerPulseReading(dinner));
        assertEquals(72, db.fetchBreakfastPulseReadings(1).getBreakfast_pulse_reading());
        assertEquals(66, db.fetchDinnerPulseReadings(1).getDinner_pulse_reading());
    }
}
