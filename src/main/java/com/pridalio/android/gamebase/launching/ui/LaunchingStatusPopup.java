/*
 * Shows two blocking dialogs on the UI thread. One is a status message with a single button. The
 * other is an update notice whose OK button opens the install URL in another activity. Neither
 * dialog can be cancelled by back or an outside tap, so onClosed comes from a button, or for the
 * update from onActivityResult when the user returns. That last path works only if the host
 * activity forwards its results here.
 */
package com.pridalio.android.gamebase.launching.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;

import com.pridalio.android.gamebase.error.data.UpdateInfo;
import com.pridalio.android.gamebase.launching.data.LaunchingInfo;

/**
 * Tells the user the launching status (such as a maintenance) or that the app must be updated.
 */
public class LaunchingStatusPopup {
    public interface OnClosedListener {
        void onClosed();
    }

    public enum RequiredUpdatePopupType {
        UNREGISTERED_CLIENT_VERSION
    }

    /**
     * Compared in onActivityResult to tell the update page's return apart from other results.
     */
    private static final int REQUEST_CODE_UPDATE = 38291;

    /**
     * Set only while the install page is open. It holds one listener, so a second update popup
     * replaces the first one's listener.
     */
    private OnClosedListener updateClosedListener;

    /**
     * Shows the status message; closing it calls onClosed.
     */
    public void show(final Activity activity, final LaunchingInfo launchingInfo, final OnClosedListener onClosed) {
        // launchingInfo.getStatus() must be non-null here, because its message is read directly.
        activity.runOnUiThread(() -> new AlertDialog.Builder(activity)
                .setMessage(launchingInfo.getStatus().getMessage())
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> onClosed.onClosed())
                .show());
    }

    /**
     * Shows the update message; its button opens the install URL, and the popup counts as closed
     * when the user comes back from there.
     */
    public void show(final Activity activity, final UpdateInfo updateInfo, final RequiredUpdatePopupType type, final OnClosedListener onClosed) {
        activity.runOnUiThread(() -> new AlertDialog.Builder(activity)
                .setMessage(updateInfo.message)
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    updateClosedListener = onClosed;
                    activity.startActivityForResult(new Intent(Intent.ACTION_VIEW, Uri.parse(updateInfo.installUrl)), REQUEST_CODE_UPDATE);
                })
                .setNegativeButton(android.R.string.cancel, (dialog, which) -> onClosed.onClosed())
                .show());
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CODE_UPDATE && updateClosedListener != null) {
            // Cleared before the call, so a repeated result with the same code cannot call the
            // listener twice.
            OnClosedListener listener = updateClosedListener;
            updateClosedListener = null;
            listener.onClosed();
        }
    }
}
