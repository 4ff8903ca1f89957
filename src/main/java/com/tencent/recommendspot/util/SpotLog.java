/*
 * Wraps Log.d so that debug output appears only while the public flag debugEnabled, false by
 * default, is true.
 */
package com.tencent.recommendspot.util;

import android.util.Log;

/**
 * 日志
 */
public class SpotLog {

    public static boolean  debugEnabled = false;

    public static void logDebug(String text) {
        if(debugEnabled) {
            Log.d("recoSpot", text);
        }
    }

    public static void logDebugWithTag(String tag, String text) {
        if(debugEnabled) {
            Log.d(tag, text);
        }
    }
}
