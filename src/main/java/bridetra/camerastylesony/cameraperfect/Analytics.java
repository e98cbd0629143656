/*
 * Writes each usage event as one info line in the Android log under a fixed tag; the second
 * overload appends the value after a colon and space.
 */
package bridetra.camerastylesony.cameraperfect;

import android.content.Context;
import android.util.Log;

/**
 * Usage events, written to the Android log.
 */
public class Analytics {
    private static final String TAG = "Analytics";

    public static void logEvent(Context context, String event) {
        Log.i(TAG, event);
    }

    public static void logEvent(Context context, String event, String value) {
        Log.i(TAG, event + ": " + value);
    }
}
