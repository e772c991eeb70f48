package com.pritaren.stressdetective.db;

import static org.junit.Assert.assertEquals;

import com.pritaren.stressdetective.StressDetective;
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
        FoodDetectiveDatabase.foodDetectiveDatabase = null;
    }

    @Test
    public void todaysPulseIsFoundByDateAndReusedWhenInsertedAgain() {
        StressDetective app = StressDetective.getInstance();
        FoodDetectiveDatabase db = FoodDetectiveDatabase.shareInstance(app);
        assertEquals(-1, app.getTodayPulseId());

        Pulse yesterday = new Pulse();
        yesterday.setPulse_taken_date("2000-01-01 08:00:00");
        db.insertPulseData(yesterday);
        assertEquals(-1, app.getTodayPulseId());

        Pulse today = new Pulse();
        today.setPulse_taken_date(DateFormats.getCurrentDateTimeIntoSqliteDateFormat());
        int id = db.insertPulseData(today);
        assertEquals(id, app.getTodayPulseId());
        assertEquals(id, db.insertPulseData(today));
    }
}
