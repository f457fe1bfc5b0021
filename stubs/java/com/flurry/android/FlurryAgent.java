/* Stand-in for Flurry analytics (see README): the one served version lacks the calls made here. It logs what it is given. */
package com.flurry.android;

import android.content.Context;
import android.util.Log;

public class FlurryAgent {

    private static final String TAG = "FlurryAgent";
    private static boolean sLogEnabled;
    private static boolean sLogEvents;
    private static int sLogLevel = Log.WARN;

    public static void setLogEnabled(boolean enabled) {
        sLogEnabled = enabled;
    }

    public static void setLogEvents(boolean logEvents) {
        sLogEvents = logEvents;
    }

    public static void setLogLevel(int level) {
        sLogLevel = level;
    }

    /**
     * Ignores the API key and sends nothing to Flurry, unlike the real agent; it only logs, and
     * only after setLogEnabled(true).
     */
    public static void init(Context context, String apiKey) {
        log("init " + context.getPackageName());
    }

    public static void logEvent(String eventId) {
        if (sLogEvents) {
            log("event " + eventId);
        }
    }

    public static void onStartSession(Context context) {
        log("session start " + context.getClass().getSimpleName());
    }

    public static void onEndSession(Context context) {
        log("session end " + context.getClass().getSimpleName());
    }

    private static void log(String message) {
        if (sLogEnabled) {
            Log.println(sLogLevel, TAG, message);
        }
    }
}
