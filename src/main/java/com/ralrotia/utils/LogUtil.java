/*
 * Writes debug-level log lines, all under one fixed tag.
 */
package com.ralrotia.utils;

import android.util.Log;

public class LogUtil {
    private static final String TAG = "sqsdk";

    public static void log(String msg) {
        Log.d(TAG, msg);
    }
}
