package com.dallero.sdk.common;

import android.util.Log;

/**
 * Writes the SDK's messages to logcat. Levels are android.util.Log's (3 debug, 5 warn, 6 error).
 */
public class Logger {
    private static final String TAG = "Dallero";

    public static void log(String message) {
        log(message, Log.DEBUG);
    }

    public static void log(String message, int level) {
        Log.println(level, TAG, message);
    }

    public static void print(String message, int level) {
        log(message, level);
    }

    public static void logResult(String message, int level) {
        log("result: " + message, level);
    }
}
