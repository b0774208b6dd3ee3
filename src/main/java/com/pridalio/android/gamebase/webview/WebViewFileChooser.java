/*
 * Connects a web view's file inputs to an uploader that UploaderFactory creates for each request.
 * It keeps the page's pending ValueCallback between the chooser request and its answer.
 * onShowFileChooser creates and starts the uploader, and results that come back to the hosting
 * activity reach it through onActivityResult. onUploadFinished clears the pending callback, and
 * onDismiss lets the uploader clean up when the screen or popup goes away.
 */
package com.pridalio.android.gamebase.webview;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;

import com.pridalio.android.gamebase.base.activity.SimplePermissionsActivity;
import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.android.gamebase.upload.MediaPermissions;
import com.pridalio.android.gamebase.upload.UploaderFactory;
import com.pridalio.android.gamebase.webview.uploader.FileUploader;

/**
 * A page's file input, for the web view screens: picks the uploader, and hands it the results
 * that come back to the activity that started the chooser, camera or permission request.
 */
final class WebViewFileChooser implements WebViewActivity.UploadListener, WebViewActivity.PermissionErrorListener {
    private static final String TAG = "WebViewFileChooser";

    private final Activity activity;
    private FileUploader uploader = null;
    /**
     * The page's unanswered callback; it is null once answered, so no later step answers it twice.
     */
    private ValueCallback<Uri[]> filePathCallback = null;

    WebViewFileChooser(Activity activity) {
        this.activity = activity;
    }

    boolean onShowFileChooser(ValueCallback<Uri[]> callback, WebChromeClient.FileChooserParams params) {
        // The WebView opens no other chooser before the last one is answered.
        if (filePathCallback != null) {
            // Answering null cancels the earlier input, so the page is not left waiting on it.
            filePathCallback.onReceiveValue(null);
        }

        filePathCallback = callback;
        try {
            uploader = UploaderFactory.Companion.createUploader(activity, params, this, this);
        } catch (Exception e) {
            // No FileProvider in the manifest.
            Logger.w(TAG, "Can not upload files : " + e.getMessage());
            // Cleared so that later results see no pending request; returning false makes the web
            // view cancel the input itself.
            filePathCallback = null;
            return false;
        }

        uploader.onShowFileChooser(activity, callback, params);
        return true;
    }

    /**
     * The permission activity's answer (MediaPermissions' request codes) goes to the uploader as a
     * permission result, every other result as an activity result.
     */
    void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Before the first successful chooser there is no uploader, and results are ignored.
        if (uploader == null) {
            return;
        }

        if (requestCode == MediaPermissions.REQUEST_CODE_CAMERA || requestCode == MediaPermissions.REQUEST_CODE_STORAGE
                || requestCode == MediaPermissions.REQUEST_CODE_MEDIA) {
            // A missing intent or extra becomes an empty array, so the uploader never gets null
            // arrays.
            String[] permissions = data != null ? data.getStringArrayExtra(SimplePermissionsActivity.EXTRA_PERMISSIONS) : null;
            int[] grantResults = data != null ? data.getIntArrayExtra(SimplePermissionsActivity.EXTRA_GRANT_RESULTS) : null;
            uploader.onRequestPermissionsResult(activity, requestCode,
                    permissions != null ? permissions : new String[0],
                    grantResults != null ? grantResults : new int[0]);
        } else {
            // The pending callback goes along with the result, and it may already be null after
            // onUploadFinished.
            uploader.onActivityResult(requestCode, resultCode, data, filePathCallback);
        }
    }

    void onDismiss() {
        if (uploader != null) {
            uploader.onDismiss(activity);
        }
    }

    @Override
    public void onUploadFinished() {
        filePathCallback = null;
    }

    @Override
    public void onPermissionError(String permission) {
        Logger.w(TAG, "Permission not granted : " + permission);
    }
}
