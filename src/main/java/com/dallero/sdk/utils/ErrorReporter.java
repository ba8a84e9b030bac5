package com.dallero.sdk.utils;

import android.content.Context;
import android.util.Log;

import com.dallero.sdk.common.Logger;

import java.util.Date;
import java.util.concurrent.TimeUnit;

public class ErrorReporter {

    public static void report(Context context, Throwable throwable) {
        Logger.log(Log.getStackTraceString(throwable), Log.ERROR);
    }

    public static boolean isEmpty(String text) {
        return text == null || text.length() == 0;
    }

    /**
     * Whole days from the first date to the second, negative when the second is earlier.
     */
    public static int diffBetween(Date first, Date second) {
        return (int) TimeUnit.MILLISECONDS.toDays(second.getTime() - first.getTime());
    }
}
