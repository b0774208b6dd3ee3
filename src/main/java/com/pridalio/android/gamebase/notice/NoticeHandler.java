/*
 * Shows the launching notice as a modal dialog and reports its closing through OnDoneListener.
 * Because the dialog cannot be cancelled, pressing OK is the only way the listener gets called.
 */
package com.pridalio.android.gamebase.notice;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;

import com.pridalio.android.gamebase.launching.data.NoticeInfo;

/**
 * Shows the launching notice; the chain goes on when the user closes it.
 */
public class NoticeHandler {
    public interface OnDoneListener {
        void onDone();
    }

    public void show(final Activity activity, final NoticeInfo noticeInfo, final OnDoneListener onDone) {
        // runOnUiThread lets show be called from any thread, and show returns at once, before the
        // user answers.
        activity.runOnUiThread(() -> new AlertDialog.Builder(activity)
                .setTitle(noticeInfo.getTitle())
                .setMessage(noticeInfo.getMessage())
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    // A null listener is allowed; the dialog then just closes.
                    if (onDone != null) {
                        onDone.onDone();
                    }
                })
                .show());
    }

    /**
     * The notice opens no other screen, so no result is waited for.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
