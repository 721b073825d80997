// Stand-in for the ST ad SDK: logging through android.util.Log; debug only with the logSwitch on.
package com.welnefen.ads;

import android.util.Log;

public class AdLogger {
    private static final String TAG = "STAd";

    static boolean debugOn;

    public static void error(String msg) {
        Log.e(TAG, msg);
    }

    public static void error(String msg, Throwable e) {
        Log.e(TAG, msg, e);
    }

    public static void debug(String msg) {
        if (debugOn)
            Log.d(TAG, msg);
    }
}
