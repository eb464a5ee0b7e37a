/*
 * Wraps android.util.Log so nothing is logged unless AdSettings.debugEnabled is true; untagged
 * calls use the fixed tag TAG.
 */
package com.qq.e.download;

import android.util.Log;

public final class LogUtils {
    /**
     * Always logs at error level, whatever the message.
     */
    public static void logWithTag(String tag, String msg) {
        if (AdSettings.debugEnabled) {
            Log.e(tag, msg);
        }
    }

    private static final String TAG = "I.L";

    public static void logInfo(String msg) {
        if (AdSettings.debugEnabled) {
            Log.i(TAG, msg);
        }
    }

    /**
     * Delegates to logWithTag, so tagged info messages appear at error level.
     */
    public static void logInfo(String tag, String msg) {
        logWithTag(tag, msg);
    }

    public static void logError(String msg) {
        if (AdSettings.debugEnabled) {
            Log.e(TAG, msg);
        }
    }

    public static void logException(Throwable e) {
        if (AdSettings.debugEnabled) {
            // Uses an empty message; Log prints the throwable's stack trace.
            Log.e(TAG, "", e);
        }

    }
}
