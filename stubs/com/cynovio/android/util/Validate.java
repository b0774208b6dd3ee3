// Stand-in for the maker's cloud core SDK checks (com.cynovio.android.util.Validate), which is
// absent: only the members this SDK calls.
package com.cynovio.android.util;

/**
 * Throws IllegalStateException off the main thread.
 */
public final class Validate {
    private Validate() {
    }

    public static void runningOnUiThread(String message) {
        if (!UiThreadHelper.isOnUiThread()) {
            throw new IllegalStateException(message);
        }
    }
}
