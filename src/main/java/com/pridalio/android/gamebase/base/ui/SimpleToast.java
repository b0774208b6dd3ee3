/*
 * A static-only helper that cannot be constructed. Showing is posted through the activity's UI
 * thread, so background threads may call it.
 */
package com.pridalio.android.gamebase.base.ui;

import android.app.Activity;
import android.widget.Toast;

/**
 * Shows a toast from any thread.
 */
public final class SimpleToast {
    private SimpleToast() {
    }

    /**
     * @param duration Toast.LENGTH_SHORT (0) or Toast.LENGTH_LONG (1)
     */
    public static void showToast(final Activity activity, final String message, final int duration) {
        // A null activity silently shows nothing.
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(() -> Toast.makeText(activity, message, duration).show());
    }
}
