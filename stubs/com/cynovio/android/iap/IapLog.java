// Stand-in for the maker's IAP SDK log (com.cynovio.android.iap.IapLog), which is absent: only the
// members this SDK calls.
package com.cynovio.android.iap;

import android.util.Log;

public final class IapLog {
    private IapLog() {
    }

    public static void i(String tag, String message) {
        Log.i(tag, message);
    }

    public static void d(String tag, String message) {
        Log.d(tag, message);
    }

    public static void e(String tag, String message) {
        Log.e(tag, message);
    }
}
