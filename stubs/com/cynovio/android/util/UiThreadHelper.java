// Stand-in for the maker's cloud core SDK UI-thread helper (com.cynovio.android.util.UiThreadHelper),
// which is absent: only the members this SDK calls.
package com.cynovio.android.util;

import android.os.Handler;
import android.os.Looper;

/**
 * Checks and posts to the main looper's thread.
 */
public final class UiThreadHelper {
    private UiThreadHelper() {
    }

    public static boolean isOnUiThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    public static void runOnUiThread(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
