/*
 * Builds form-encoded POST requests for the account and pulse-upload calls and hands each one to
 * the single background thread of ParseExecutor. Every request method follows the same order: it
 * collects name-value pairs, creates a RequestHandler on the calling thread with the request code
 * and callback, and then queues a Runnable that calls HttpRestConnection.execute with a script
 * name appended to the base URL. The reply reaches the callback through that handler, so the
 * calling thread must have a Looper. The lunch upload first flattens its four readings into one
 * string and sends nothing when none of them is usable.
 */
package com.pritaren.stressdetective.network;

import android.content.Context;

import com.pritaren.stressdetective.models.Breakfast;
import com.pritaren.stressdetective.models.Dinner;
import com.pritaren.stressdetective.models.Lunch;
import com.pritaren.stressdetective.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class FoodDetectiveClient {

    /**
     * Default server root. It ends in a slash because each request appends a bare script name to
     * it.
     */
    private static final String BASE_URl = "https://www.pulse-service.example/";

    /**
     * The system property that points the app at another server; without it BASE_URl is used.
     */
    public static final String BASE_URL_PROPERTY = "stressdetective.server.url";

    /**
     * Read by shareInstance, which returns it when it is non-null and otherwise returns a newly
     * built client.
     */
    public static FoodDetectiveClient foodDetectiveClient;

    /**
     * Read on every call rather than cached, so a change to the system property applies to the
     * next request that is built.
     */
    private static String getBaseUrl() {
        return System.getProperty(BASE_URL_PROPERTY, BASE_URl);
    }

    /**
     * Checks only that the base URL starts with http, which accepts both http and https. The check
     * runs on every call, before any client is returned.
     */
    public static FoodDetectiveClient shareInstance(Context mContext) {
        if (!getBaseUrl().startsWith("http"))
            throw new IllegalArgumentException("You must add the protocol to the Base Url");
        return foodDetectiveClient == null ? new FoodDetectiveClient(mContext) : foodDetectiveClient;
    }

    public FoodDetectiveClient(Context mContext) {

    }

    /**
     * The Registration getters are read here on the caller's thread, while the network call runs
     * later on the executor thread. The callback gets SUCCESS with the reply body or FAILURE with
     * a message.
     */
    public void signUpRequest(final int requestCode, Registration registration, NetworkCallBack callBack) {
        final List<NameValuePair> nameValuePairs = new ArrayList<>();
        nameValuePairs.add(new BasicNameValuePair("username", registration.getmUserName()));
        nameValuePairs.add(new BasicNameValuePair("password", registration.getmPassWord()));
        nameValuePairs.add(new BasicNameValuePair("birthyear", registration.getmBirthYear()));
        nameValuePairs.add(new BasicNameValuePair("gender", registration.getmGender()));
        // Created here and not inside the Runnable, so that the Handler binds to the calling
        // thread's Looper and the callback runs on that thread.
        final RequestHandler requestHandler = new RequestHandler(requestCode, callBack);
        Utils.log("Request Url:" + getBaseUrl() + "alpha_createlogin.php");
        printNameValuePairs(nameValuePairs);
        // Queued on the single executor thread, so this request waits behind any earlier one.
        ParseExecutor.runInBackground(new Runnable() {
            @Override
            public void run() {
                HttpRestConnection.execute(getBaseUrl() + "alpha_createlogin.php", nameValuePairs, RequestMethod.POST, requestHandler);
            }
        });
    }

    /**
     * Logs each pair as name-->value. A null or empty list logs nothing.
     */
    private void printNameValuePairs(List<NameValuePair> nameValuePairs) {
        if (nameValuePairs != null && !nameValuePairs.isEmpty()) {
            for (NameValuePair nameValuePair : nameValuePairs) {
                // Never write the password itself to the log
                String value = "password".equals(nameValuePair.getName()) ? "****" : nameValuePair.getValue();
                Utils.log(nameValuePair.getName() + "-->" + value);
            }
        }
    }

    /**
     * Follows the same flow as signUpRequest but sends only username and password, to the login
     * check script.
     */
    public void loginRequest(final int requestCode, Registration registration, NetworkCallBack callBack) {
        final List<NameValuePair> nameValuePairs = new ArrayList<>();
        nameValuePairs.add(new BasicNameValuePair("username", registration.getmUserName()));
        nameValuePairs.add(new BasicNameValuePair("password", registration.getmPassWord()));
        Utils.log("Request Url:" + getBaseUrl() + "alpha_checklogin.php");
        printNameValuePairs(nameValuePairs);
        final RequestHandler requestHandler = new RequestHandler(requestCode, callBack);
        ParseExecutor.runInBackground(new Runnable() {
            @Override
            public void run() {
                HttpRestConnection.execute(getBaseUrl() + "alpha_checklogin.php", nameValuePairs, RequestMethod.POST, requestHandler);
            }
        });

    }

    /**
     * Posts only the email field. Unlike the account calls, it logs neither the URL nor the
     * fields.
     */
    public void forgotPasswordRequest(final int requestCode, final String email, NetworkCallBack callBack) {
        final List<NameValuePair> nameValuePairs = new ArrayList<>();
        nameValuePairs.add(new BasicNameValuePair("email", email));
        final RequestHandler requestHandler = new RequestHandler(requestCode, callBack);
        ParseExecutor.runInBackground(new Runnable() {
            @Override
            public void run() {
                HttpRestConnection.execute(getBaseUrl() + "forgot.php", nameValuePairs, RequestMethod.POST, requestHandler);
            }
        });

    }

    /**
     * Uploads one breakfast pulse reading with command 1. The reading is sent as its decimal
     * string.
     */
    public void uploadMorningPulseDataRequest(int requestCode, String userId, Breakfast breakfast, NetworkCallBack callBack) {
        final List<NameValuePair> nameValuePairs = new ArrayList<>();
        nameValuePairs.add(new BasicNameValuePair("command", String.valueOf(1)));
        nameValuePairs.add(new BasicNameValuePair("user_id", userId));
        nameValuePairs.add(new BasicNameValuePair("date", breakfast.getPulse_taken_date()));
        nameValuePairs.add(new BasicNameValuePair("time", breakfast.getPulse_taken_time()));
        nameValuePairs.add(new BasicNameValuePair("pulse", String.valueOf(breakfast.getBreakfast_pulse_reading())));
        final RequestHandler requestHandler = new RequestHandler(requestCode, callBack);
        ParseExecutor.runInBackground(new Runnable() {
            @Override
            public void run() {
                HttpRestConnection.execute(getBaseUrl() + "sweetbeat_pulse_test_update.php", nameValuePairs, RequestMethod.POST, requestHandler);
            }
        });

    }

    /**
     * Posts to the same script as breakfast, is told apart by command 3, and carries a fixed score
     * of 1.
     */
    public void uploadBedTimePulseDataRequest(int requestCode, String userId, Dinner dinner, NetworkCallBack callBack) {
        final List<NameValuePair> nameValuePairs = new ArrayList<>();
        nameValuePairs.add((new BasicNameValuePair("command", String.valueOf(3))));
        nameValuePairs.add(new BasicNameValuePair("user_id", userId));
        nameValuePairs.add(new BasicNameValuePair("date", dinner.getmPulseTakenDate()));
        nameValuePairs.add(new BasicNameValuePair("time", dinner.getPulse_taken_time()));
        nameValuePairs.add(new BasicNameValuePair("pulse", String.valueOf(dinner.getDinner_pulse_reading())));
        nameValuePairs.add(new BasicNameValuePair("score", String.valueOf(1)));
        final RequestHandler requestHandler = new RequestHandler(requestCode, callBack);
        ParseExecutor.runInBackground(new Runnable() {
            @Override
            public void run() {
                HttpRestConnection.execute(getBaseUrl() + "sweetbeat_pulse_test_update.php", nameValuePairs, RequestMethod.POST, requestHandler);
            }
        });
    }

    /**
     * Sends command 2 with the items eaten and all usable readings joined into pulseReadings. When
     * prepareLunchPulseReadingString returns null, no request is queued and the callback is never
     * called.
     */
    public void uploadLunchPulseDataRequest(int requestCode, String userId, Lunch lunch, NetworkCallBack callBack) {
        String pulseReadingsValue = prepareLunchPulseReadingString(lunch);
        if (pulseReadingsValue != null) {
            final List<NameValuePair> nameValuePairs = new ArrayList<>();
            nameValuePairs.add(new BasicNameValuePair("command", String.valueOf(2)));
            nameValuePairs.add(new BasicNameValuePair("user_id", userId));
            nameValuePairs.add(new BasicNameValuePair("date", lunch.getmPulseTakenDate()));
            nameValuePairs.add(new BasicNameValuePair("food", lunch.getmItemsHeHad()));
            nameValuePairs.add(new BasicNameValuePair("time", lunch.getmPulseTakenTime()));
            nameValuePairs.add(new BasicNameValuePair("pulseReadings", String.valueOf(pulseReadingsValue)));
            nameValuePairs.add(new BasicNameValuePair("score", String.valueOf(1)));
            final RequestHandler requestHandler = new RequestHandler(requestCode, callBack);
            ParseExecutor.runInBackground(new Runnable() {
                @Override
                public void run() {
                    HttpRestConnection.execute(getBaseUrl() + "sweetbeat_pulse_test_update.php", nameValuePairs, RequestMethod.POST, requestHandler);
                }
            });
        }
    }

    /**
     * Builds index;date;reading entries for the readings before lunch and at 30, 60 and 90 minutes
     * (indexes 0 to 3), skips any reading equal to -1 or -2, and prefixes each entry with a comma
     * that is cut from the front at the end. Example: readings 72, -1, 80, -2 with date D give
     * ",0;D;72,2;D;80", which is returned as "0;D;72,2;D;80". If all four are skipped, the builder
     * stays empty and null is returned.
     */
    private String prepareLunchPulseReadingString(Lunch lunch) {
        StringBuilder builder = new StringBuilder();
        if (lunch.getmPulseReadingBeforeLunch() != -1 && lunch.getmPulseReadingBeforeLunch() != -2) {
            builder.append(",");
            builder.append("0;");
            builder.append(lunch.getmPulseTakenDate() + ";");
            builder.append(lunch.getmPulseReadingBeforeLunch());
        }
        if (lunch.getmPulseReadingAfter30Min() != -1 && lunch.getmPulseReadingAfter30Min() != -2) {
            builder.append(",");
            builder.append("1;");
            builder.append(lunch.getmPulseTakenDate() + ";");
            builder.append(lunch.getmPulseReadingAfter30Min());
        }
        if (lunch.getmPulseReadingAfter60Min() != -1 && lunch.getmPulseReadingAfter60Min() != -2) {
            builder.append(",");
            builder.append("2;");
            builder.append(lunch.getmPulseTakenDate() + ";");
            builder.append(lunch.getmPulseReadingAfter60Min());
        }
        if (lunch.getmPulseReadingAfter90Min() != -1 && lunch.getmPulseReadingAfter90Min() != -2) {
            builder.append(",");
            builder.append("3;");
            builder.append(lunch.getmPulseTakenDate() + ";");
            builder.append(lunch.getmPulseReadingAfter90Min());
        }
        return builder.length() > 0 ? builder.toString().substring(1) : null;
    }
}
