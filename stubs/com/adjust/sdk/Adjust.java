// Stand-in for the Adjust SDK: what it would send is written to the Android log under tag "Adjust".
package com.adjust.sdk;

import android.util.Log;

public class Adjust {
    private static final String TAG = "Adjust";

    /**
     * Only logs the config here; the Adjust SDK itself starts tracking.
     */
    public static void onCreate(AdjustConfig config) {
        Log.i(TAG, "start token=" + config.appToken + " environment=" + config.environment
                + " logLevel=" + config.logLevel);
    }

    public static void trackEvent(AdjustEvent event) {
        Log.i(TAG, "event token=" + event.eventToken + " revenue=" + event.revenue
                + " currency=" + event.currency + " orderId=" + event.orderId);
    }

    public static void onResume() {
        Log.i(TAG, "onResume");
    }

    public static void onPause() {
        Log.i(TAG, "onPause");
    }
}
