/*
 * Shows a web page in a dialog over an existing activity, reusing WebViewActivity.setUpPage for
 * the bar, settings and URL routing. The constructor builds, shows and then sizes the dialog in
 * one go. Every way of closing ends in close(), and the closed flag they share keeps the callback
 * to one call. The host activity must pass its onActivityResult here, or file inputs never finish.
 */
package com.pridalio.android.gamebase.webview;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;

import com.pridalio.android.gamebase.GamebaseCallback;
import com.pridalio.android.gamebase.GamebaseDataCallback;
import com.pridalio.android.gamebase.R;
import com.pridalio.android.gamebase.base.web.WebProtocol;
import com.pridalio.android.gamebase.webpage.WebPageIntent;

import java.util.List;
import java.util.Locale;

/**
 * The popup web page: a dialog over the caller's activity, sized by the intent's popup rule. It
 * hands the page's user-scheme URLs to its data callback (closing where the intent says) and
 * calls its callback once when it closes. Results of its file inputs reach the caller's activity,
 * which forwards them to onActivityResult.
 */
public class GamebasePopupWebView implements WebProtocol.Host {
    /**
     * popupCalcRule: the ratios of the screen (0), or the dp sizes where they are set (1).
     */
    public static final int CALC_RULE_RATIO = 0;
    public static final int CALC_RULE_DP = 1;

    private final Activity activity;
    private final GamebaseCallback callback;
    private final Dialog dialog;
    private final WebView webView;
    private final WebViewFileChooser fileChooser;
    private boolean closed = false;

    public GamebasePopupWebView(Activity activity, final WebPageIntent intent, GamebaseCallback callback,
                                final List<String> schemes, final GamebaseDataCallback<String> dataCallback) {
        this.activity = activity;
        this.callback = callback;

        dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The intent may name its own layout, which must hold the same view ids that setUpPage
        // looks up.
        View root = activity.getLayoutInflater().inflate(intent.getLayoutResourceId(R.layout.gamebase_webview), null);
        dialog.setContentView(root);
        // Taps outside do nothing; the back key cancels the dialog, which runs close() through the
        // listener below.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface d) {
                close();
            }
        });

        fileChooser = new WebViewFileChooser(activity);
        webView = WebViewActivity.setUpPage(root, intent, this, fileChooser, new WebViewActivity.UrlHandler() {
            @Override
            public boolean onUrl(WebView view, String url) {
                // Lowercased with the root locale so the match ignores the URL's case; the schemes
                // are compared as given, so they must be lowercase to match.
                String lowerUrl = url.toLowerCase(Locale.ROOT);
                for (String scheme : schemes) {
                    if (lowerUrl.startsWith(scheme)) {
                        if (dataCallback != null) {
                            dataCallback.onCallback(url, null);
                        }
                        if (intent.getAutoCloseByCustomScheme()) {
                            close();
                        }
                        // Returning true keeps the page from loading the scheme URL, whether or
                        // not the popup closed.
                        return true;
                    }
                }
                // Not one of the listed schemes: setUpPage goes on to the intent's protocols and
                // then the http/https check.
                return false;
            }

            @Override
            public void onPageFinished() {
            }
        });

        dialog.show();

        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        // Ratio rule: on a 1080×1920 pixel screen with ratios 0.8 and 0.5 the popup is 864×960
        // pixels.
        int width = Math.round(metrics.widthPixels * intent.getPopupWidthRatio());
        int height = Math.round(metrics.heightPixels * intent.getPopupHeightRatio());
        // DP rule: each dp size above 0 replaces its ratio size, e.g. 300 dp at density 3.0 is 900
        // pixels; a size of 0 keeps the ratio result.
        if (intent.getPopupCalcRule() == CALC_RULE_DP) {
            if (intent.getPopupWidthDp() > 0) {
                width = Math.round(intent.getPopupWidthDp() * metrics.density);
            }
            if (intent.getPopupHeightDp() > 0) {
                height = Math.round(intent.getPopupHeightDp() * metrics.density);
            }
        }
        dialog.getWindow().setLayout(width, height);
    }

    @Override
    public Activity getActivity() {
        return activity;
    }

    /**
     * Closes the popup; only the first call does anything.
     */
    @Override
    public void close() {
        if (closed) {
            return;
        }
        // Set before any teardown, so a cancel or URL arriving during teardown returns at once.
        closed = true;

        // dismiss() does not run the cancel listener, so close is not re-entered from here.
        dialog.dismiss();
        fileChooser.onDismiss();
        // A closed popup cannot be shown again; showing the page again needs a new instance.
        webView.destroy();

        if (callback != null) {
            // Called with null because closing is the normal end, not an error.
            callback.onCallback(null);
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        fileChooser.onActivityResult(requestCode, resultCode, data);
    }
}
