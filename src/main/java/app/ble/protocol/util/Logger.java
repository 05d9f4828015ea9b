/*
 * Sends debug lines to Android's log under one fixed tag.
 */
package app.ble.protocol.util;

import android.util.Log;

public class Logger {
    private static final String TAG = "LockProtocol";

    public static void log(String message) {
        Log.d(TAG, message);
    }
}
