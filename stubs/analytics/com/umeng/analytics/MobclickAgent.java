package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the Umeng analytics SDK, which no public registry serves. It keeps the seven
 * static calls that Stat makes and only logs what it is handed, under the tag "MobclickAgent";
 * nothing leaves the device.
 */
public class MobclickAgent {

    private static final String TAG = "MobclickAgent";

    private static void log(Context context, String what) {
        Log.i(TAG, context.getClass().getSimpleName() + " " + what);
    }

    public static void onResume(Context context) {
        log(context, "onResume");
    }

    public static void onPause(Context context) {
        log(context, "onPause");
    }

    public static void onError(Context context) {
        log(context, "onError");
    }

    public static void onEvent(Context context, String eventId) {
        log(context, "onEvent " + eventId);
    }

    public static void onEvent(Context context, String eventId, String label) {
        log(context, "onEvent " + eventId + " " + label);
    }

    public static void onEvent(Context context, String eventId, String label, int count) {
        log(context, "onEvent " + eventId + " " + label + " " + count);
    }

    public static void setDefaultReportPolicy(Context context, int policy) {
        log(context, "setDefaultReportPolicy " + policy);
    }
}
