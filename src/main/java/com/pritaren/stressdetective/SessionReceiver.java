/*
 * Holds the action strings that SessionService broadcasts to report a session's progress. Each
 * action is built by appending a suffix to this class's package name, so all of them share one
 * prefix. Receivers subclass this abstract type, implement onReceive, and register with
 * makeIntentFilter. The filter matches all nine actions, covering the chronometer start and stop,
 * each connection status, session end and reinit. Subclasses then tell the actions apart inside
 * onReceive by comparing the incoming intent's action with these constants.
 */
package com.pritaren.stressdetective;

import android.content.BroadcastReceiver;
import android.content.IntentFilter;

public abstract class SessionReceiver extends BroadcastReceiver {

    /**
     * Package name of this class, used as the shared prefix for all the action strings below.
     */
    private final static String INTENT_PREFIX = SessionReceiver.class.getPackage().getName();
    public final static String ACTION_SESSION_START_CHRONO = INTENT_PREFIX + ".ACTION_SESSION_START_CHRONO";
    public final static String ACTION_SESSION_STOP_CHRONO = INTENT_PREFIX + ".ACTION_SESSION_STOP_CHRONO";
    public final static String ACTION_SESSION_STATUS_CONNECTING = INTENT_PREFIX + ".ACTION_SESSION_STATUS_CONNECTING";
    public final static String ACTION_SESSION_STATUS_LISTENING = INTENT_PREFIX + "..ACTION_SESSION_STATUS_LISTENING";
    public final static String ACTION_SESSION_STATUS_WAITING = INTENT_PREFIX + "..ACTION_SESSION_STATUS_WAITING";
    public final static String ACTION_SESSION_STATUS_MONITORING = INTENT_PREFIX + "..ACTION_SESSION_STATUS_MONITORING";
    public final static String ACTION_SESSION_STATUS_ENDSESSION = INTENT_PREFIX + "..ACTION_SESSION_STATUS_END";
    public final static String ACTION_SESSION_STATUS_INIT = INTENT_PREFIX + "..ACTION_SESSION_STATUS_INIT";
    public final static String ACTION_SESSION_REINIT = INTENT_PREFIX + "..ACTION_SESSION_REINIT";

    /**
     * Returns a new filter on each call, with one addAction per constant, for use with
     * registerReceiver.
     */
    public static IntentFilter makeIntentFilter() {
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ACTION_SESSION_START_CHRONO);
        intentFilter.addAction(ACTION_SESSION_STOP_CHRONO);
        intentFilter.addAction(ACTION_SESSION_STATUS_CONNECTING);
        intentFilter.addAction(ACTION_SESSION_STATUS_LISTENING);
        intentFilter.addAction(ACTION_SESSION_STATUS_WAITING);
        intentFilter.addAction(ACTION_SESSION_STATUS_MONITORING);
        intentFilter.addAction(ACTION_SESSION_STATUS_ENDSESSION);
        intentFilter.addAction(ACTION_SESSION_STATUS_INIT);
        intentFilter.addAction(ACTION_SESSION_REINIT);
        return intentFilter;
    }
}
