/*
 * Shows a web page full screen and provides setUpPage, which both this screen and the popup use to
 * wire a web view layout from a WebPageIntent. onCreate applies the orientation and cutout
 * settings, sets the layout, and wires the page. Its handler passes every URL to processUserScheme
 * and hides the loading overlay once a page finishes. URLs are handled in a fixed order: the
 * screen's handler, then the intent's protocols, then a check that lets only http and https load.
 * Subclasses override processUserScheme and may call registerCloseReceiver. onDestroy undoes the
 * receiver, the chooser and the web view.
 */
package com.pridalio.android.gamebase.webview;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.TextView;

import com.pridalio.android.gamebase.R;
import com.pridalio.android.gamebase.base.common.ResourceUtils;
import com.pridalio.android.gamebase.base.web.WebProtocol;
import com.pridalio.android.gamebase.base.web.WebProtocols;
import com.pridalio.android.gamebase.loading.LoadingOverlay;
import com.pridalio.android.gamebase.webpage.WebPageIntent;

/**
 * The fullscreen web page screen, set up from its {@link WebPageIntent}: navigation bar with back
 * and close buttons, the page, the page's protocols and file inputs. It answers RESULT_OK when the
 * user (or a page's protocol) closes it, and the given code when closed by broadcast.
 */
public class WebViewActivity extends Activity implements WebProtocol.Host {
    /**
     * An uploader calls this once it has answered the page's file chooser.
     */
    public interface UploadListener {
        void onUploadFinished();
    }

    /**
     * An uploader calls this when a permission (or the camera itself) is missing.
     */
    public interface PermissionErrorListener {
        void onPermissionError(String permission);
    }

    /**
     * Drawable names looked up by name at run time when the intent sets no button image.
     */
    static final String DEFAULT_BACK_IMAGE = "gamebase_webview_back";
    static final String DEFAULT_CLOSE_IMAGE = "gamebase_webview_close";

    private WebView webView;
    private WebViewFileChooser fileChooser;
    private BroadcastReceiver closeReceiver = null;
    /**
     * Shown at the end of onCreate and hidden when a page finishes loading.
     */
    private final LoadingOverlay loadingOverlay = new LoadingOverlay();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final WebPageIntent pageIntent = new WebPageIntent(getIntent());

        // The configuration's 0 (its default) leaves the orientation as it is; other values are
        // ActivityInfo's SCREEN_ORIENTATION_* (landscape is SENSOR_LANDSCAPE there).
        int orientation = pageIntent.getScreenOrientation(0);
        if (orientation != 0) {
            setRequestedOrientation(orientation);
        }

        // Cutout modes exist only from API 28, so older devices skip this.
        if (pageIntent.getRenderOutsideSafeArea() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            getWindow().getAttributes().layoutInDisplayCutoutMode =
                    WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        }

        setContentView(pageIntent.getLayoutResourceId(R.layout.gamebase_webview));

        fileChooser = new WebViewFileChooser(this);
        webView = setUpPage(getWindow().getDecorView(), pageIntent, this, fileChooser,
                new UrlHandler() {
                    @Override
                    public boolean onUrl(WebView view, String url) {
                        processUserScheme(view, url);
                        // Returning false lets the protocols and the scheme check still run after
                        // processUserScheme.
                        return false;
                    }

                    @Override
                    public void onPageFinished() {
                        loadingOverlay.hide();
                    }
                });

        loadingOverlay.show(this);
    }

    /**
     * Every URL the page goes to passes here first; the fullscreen screen hands it to the user
     * scheme check of the web view manager.
     */
    protected void processUserScheme(WebView view, String url) {
    }

    /**
     * Closes this screen when the action is broadcast, answering the code in resultCodeExtra.
     */
    protected void registerCloseReceiver(String action, final String resultCodeExtra) {
        closeReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // RESULT_OK when the broadcast carries no int under resultCodeExtra.
                WebViewActivity.this.setResult(intent.getIntExtra(resultCodeExtra, RESULT_OK));
                finish();
            }
        };

        IntentFilter filter = new IntentFilter(action);
        // From API 33 a receiver registered at run time must say whether it is exported;
        // NOT_EXPORTED keeps other apps' broadcasts out.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(closeReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(closeReceiver, filter);
        }
    }

    @Override
    public Activity getActivity() {
        return this;
    }

    @Override
    public void close() {
        setResult(RESULT_OK);
        finish();
    }

    WebView getWebView() {
        return webView;
    }

    @Override
    public void onBackPressed() {
        // Back walks the page history first and closes only at its start, just as the bar's back
        // button does.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            close();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        fileChooser.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        // Null when registerCloseReceiver was never called; it is cleared afterwards so it is not
        // unregistered twice.
        if (closeReceiver != null) {
            unregisterReceiver(closeReceiver);
            closeReceiver = null;
        }
        // Lets the uploader release what it holds before the web view goes.
        fileChooser.onDismiss();
        webView.destroy();
        super.onDestroy();
    }

    /**
     * What a screen adds to the page's URL handling.
     */
    interface UrlHandler {
        /**
         * @return true when the URL is taken and the page must not load it
         */
        boolean onUrl(WebView view, String url);

        void onPageFinished();
    }

    /**
     * Sets up the navigation bar and the page of a web view layout (this screen's or the popup's),
     * and loads the intent's URL or HTML.
     */
    static WebView setUpPage(View root, WebPageIntent pageIntent, final WebProtocol.Host host,
                             final WebViewFileChooser fileChooser, final UrlHandler urlHandler) {
        final Context context = root.getContext();
        final WebView webView = root.findViewById(R.id.gamebase_webview_page);
        final WebProtocols protocols = pageIntent.getWebProtocols();

        View navigationBar = root.findViewById(R.id.gamebase_webview_navigation_bar);
        navigationBar.setVisibility(pageIntent.getNavigationBarVisible() ? View.VISIBLE : View.GONE);
        // White unless the intent sets a color.
        navigationBar.setBackgroundColor(pageIntent.getNavigationBarColor(Color.WHITE));
        // With the -1 default the layout's own height stays; a set height is in dp, so 56 dp at
        // density 2.0 gives 112 pixels.
        int height = pageIntent.getNavigationBarHeight(-1);
        if (height > 0) {
            ViewGroup.LayoutParams params = navigationBar.getLayoutParams();
            params.height = Math.round(height * context.getResources().getDisplayMetrics().density);
            navigationBar.setLayoutParams(params);
        }

        TextView title = root.findViewById(R.id.gamebase_webview_title);
        title.setText(pageIntent.getTitleText());

        ImageButton backButton = root.findViewById(R.id.gamebase_webview_back_button);
        // INVISIBLE rather than GONE, so a hidden back button still keeps its space in the bar.
        backButton.setVisibility(pageIntent.getBackButtonVisible(true) ? View.VISIBLE : View.INVISIBLE);
        backButton.setImageResource(imageOrDefault(context, pageIntent.getBackButtonImageResource(0), DEFAULT_BACK_IMAGE));
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (webView.canGoBack()) {
                    webView.goBack();
                } else {
                    host.close();
                }
            }
        });

        ImageButton closeButton = root.findViewById(R.id.gamebase_webview_close_button);
        closeButton.setImageResource(imageOrDefault(context, pageIntent.getCloseButtonImageResource(0), DEFAULT_CLOSE_IMAGE));
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                host.close();
            }
        });

        // JavaScript and DOM storage are turned on for every page shown here.
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        if (pageIntent.getFixedFontSize()) {
            // 100 ignores the system font scale, so the page's text keeps its own size.
            settings.setTextZoom(100);
        }
        if (pageIntent.isGamebaseDebugMode()) {
            // This is a process-wide switch; once on, it stays on for every web view in the app.
            WebView.setWebContentsDebuggingEnabled(true);
        }

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // The screen's handler runs first, so the popup's custom schemes are taken before
                // any protocol sees them.
                if (urlHandler.onUrl(view, url)) {
                    return true;
                }
                if (protocols != null && protocols.process(host, view, url)) {
                    return true;
                }
                // The page loads web addresses only; any other scheme is the app's.
                String scheme = Uri.parse(url).getScheme();
                // For example, an https address loads, while an intent: or custom-scheme URL
                // returns true and is not loaded; text without a scheme parses to a null scheme
                // and is blocked as well.
                return !("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme));
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                urlHandler.onPageFinished();
            }
        });

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onShowFileChooser(WebView view, ValueCallback<Uri[]> filePathCallback,
                                             FileChooserParams fileChooserParams) {
                // Returning false tells the web view that no chooser was shown.
                return fileChooser.onShowFileChooser(filePathCallback, fileChooserParams);
            }
        });

        String html = pageIntent.getHtmlString();
        if (html != null) {
            // The intent's URL is the base, so relative references in the HTML resolve against it.
            webView.loadDataWithBaseURL(pageIntent.getUrl(), html, "text/html", "UTF-8", null);
        } else {
            webView.loadUrl(pageIntent.getUrl());
        }
        return webView;
    }

    /**
     * The configuration's 0 means no image was set: the SDK's own, looked up by name so that an
     * app can replace it with a drawable of the same name.
     */
    private static int imageOrDefault(Context context, int resId, String defaultName) {
        return resId != 0 ? resId : ResourceUtils.getResourceId(context, defaultName, "drawable");
    }
}
