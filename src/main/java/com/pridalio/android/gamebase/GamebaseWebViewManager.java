/*
 * Opens web pages for an activity, either as a fullscreen activity launched for a result (style 0)
 * or as popup views (style 1), and routes their closing back to the caller. A session stack
 * records every opened view, and the style of its top entry decides how closeWebView and
 * onActivityResult act; popups also sit on their own stack. Ignored schemes are filled from a
 * bundled resource on a background thread at initialize and replaced by launching updates, and
 * each openWebView registers a copy of them, along with fixed gamebase and onestore protocols, on
 * a new handler. For fullscreen views the close callback, user schemes and data callback are held
 * in fields until onClosePostProcess answers and clears them; processUserScheme reports matching
 * URLs on the main thread and may close the view.
 */
package com.pridalio.android.gamebase;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.webkit.WebView;

import com.pridalio.android.gamebase.base.GamebaseError;
import com.pridalio.android.gamebase.base.GamebaseException;
import com.pridalio.android.gamebase.base.ValueObject;
import com.pridalio.android.gamebase.base.common.TextUtilsKt;
import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.android.gamebase.base.web.WebProtocolHandler;
import com.pridalio.android.gamebase.language.GamebaseStringSourceType;
import com.pridalio.android.gamebase.listener.LaunchingInfoListener;
import com.pridalio.android.gamebase.launching.data.LaunchingInfo;
import com.pridalio.android.gamebase.localization.StringLoaderFactory;
import com.pridalio.android.gamebase.protocol.DismissProtocol;
import com.pridalio.android.gamebase.protocol.GetUserIdProtocol;
import com.pridalio.android.gamebase.protocol.GoBackProtocol;
import com.pridalio.android.gamebase.protocol.OpenContactProtocol;
import com.pridalio.android.gamebase.util.EncryptUtilKt;
import com.pridalio.android.gamebase.webpage.WebPageIntent;
import com.pridalio.android.gamebase.webprotocol.OneStoreProtocol;
import com.pridalio.android.gamebase.webprotocol.OpenBrowserProtocol;
import com.pridalio.android.gamebase.webprotocol.TermsCloseProtocol;
import com.pridalio.android.gamebase.webprotocol.WebSchemeProtocol;
import com.pridalio.android.gamebase.webview.GamebasePopupWebView;

import java.net.URI;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.Stack;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Listens for launching info so that ignored schemes from the server replace the ones from the
 * bundled resource.
 */
final class GamebaseWebViewManager implements LaunchingInfoListener {
    /**
     * Broadcast that closeWebView sends to a fullscreen view; the extra below always carries
     * Activity.RESULT_OK here.
     */
    public static final String ACTION_CLOSE_WEBVIEW = "broadcast_receiver_intent_filter_close_webview";
    public static final String EXTRA_CLOSE_RESULT_CODE = "broadcast_close_webview_result_code";

    /**
     * The close callback, user schemes and data callback below belong to the current fullscreen
     * view only; popups keep their own copies inside GamebasePopupWebView.
     */
    private GamebaseCallback closeCallback = null;
    private List<String> userSchemes = null;
    /**
     * A copy-on-write list, because initialize fills it on a worker thread while openWebView
     * iterates it.
     */
    private final List<String> ignoredSchemes = new CopyOnWriteArrayList<String>();
    private GamebaseDataCallback<String> dataCallback = null;

    /**
     * Holds only popups, while sessionStack holds both styles, so the two tops match only when the
     * top session is a popup.
     */
    private final Stack<GamebasePopupWebView> popupStack= new Stack<>();
    private final Stack<WebViewSession> sessionStack = new Stack<>();
    /**
     * Fullscreen views replaced by a new one whose activity results are still to come.
     */
    private int replacedViewResults = 0;

    /**
     * The activity that opened the web view, used to close it on a user scheme.
     */
    private Activity activity = null;
    /**
     * Starts true and is overwritten by every openWebView that has a configuration, popup opens
     * included.
     */
    private boolean autoCloseByCustomScheme = true;

    /**
     * Returns at once; any failure in loading, decrypting or parsing is only logged at WARN, and
     * the list keeps whatever it held.
     */
    public void initialize(final Context context) {
        logAtLevel(Log.VERBOSE, "Initialize GamebaseWebView asynchronously.");

        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String responseJson = StringLoaderFactory.Companion.createLoader(GamebaseStringSourceType.FILE)
                            .load(context, "defaultignoredschemes.txt", true);
                    // The bundled text is decrypted with a key built from these bytes as UTF-8
                    // before it is parsed as launching JSON.
                    String securityKey = new String(EncryptUtilKt.decodeToBytes("41316c405e386c6b2539"), "UTF-8");
                    responseJson = EncryptUtilKt.decrypt(responseJson, securityKey);

                    LaunchingInfo launchingInfo = ValueObject.fromJson(responseJson, LaunchingInfo.class);

                    List<String> ignoredSchemesFromResource = launchingInfo.getIgnoredSchemes();

                    logAtLevel(Log.VERBOSE, "Webview ignored scheme list from resource : "
                            + TextUtilsKt.listToString(ignoredSchemesFromResource));

                    // Appends to the current entries rather than replacing them.
                    ignoredSchemes.addAll(ignoredSchemesFromResource);
                } catch (Exception e) {
                    logAtLevel(Log.WARN, "GamebaseWebView.initialize failed : " + e.getMessage());
                }
            }
        });

        thread.start();
    }

    @Override
    public void onLaunchingInfoUpdate(LaunchingInfo launchingInfo) {
        // A null list keeps the current entries, an empty list clears them all, and any other list
        // replaces them.
        List<String> launchingIgnoredSchemes = launchingInfo.getIgnoredSchemes();
        if (launchingIgnoredSchemes == null) {
            return;
        }

        Logger.d("GamebaseWebView", "Webview ignored scheme list from launching : "
                + TextUtilsKt.listToString(launchingIgnoredSchemes));

        ignoredSchemes.clear();
        if (launchingIgnoredSchemes.isEmpty()) {
            return;
        }

        ignoredSchemes.addAll(launchingIgnoredSchemes);
    }

    private GamebaseException validateUrl(final String url, final GamebaseWebViewConfiguration configuration) {
        try {
            URI.create(url);

            if (TextUtilsKt.isEmpty(url)) {
                throw new IllegalArgumentException("'url' is null or empty!");
            }
        } catch (Exception e) {
            e.printStackTrace();

            String targetUrl = "null";
            if (url != null) {
                targetUrl = url;
            }

            Logger.w("GamebaseWebView", "Invalid URL" + "(" + targetUrl + ") : " + e.getMessage());

            GamebaseException ret = GamebaseError.newErrorWithAppendMessage(
                    "com.pridalio.android.gamebase.GamebaseWebView",
                    7001,
                    targetUrl,
                    e);

            GamebaseCore core = GamebaseCore.getInstance();
            if (core != null) {
                GamebaseInternalReport report = core.getInternalReport();
                if (report != null) {
                    report.reportWebViewOpen(url, configuration, ret);
                }
            }

            return ret;
        }

        return null;
    }

    /**
     * Opens an external browser to display the web page for the given URL.
     *
     * @param activity The activity to open the page
     * @param url The URL of the page to open
     */
    public void openExternalBrowser(Activity activity, final String url) {
        // An invalid URL ends here without any callback or message to the caller.
        GamebaseException exception = validateUrl(url, null /*configuration*/);
        if (exception != null) {
            return;
        }

        // instanceof is false for null, so this rejects a null activity.
        if (false == (activity instanceof Activity)) {
            Logger.w("GamebaseWebView", "activity should not be null!");
            return;
        }

        this.activity = activity;
        try {
            Uri uri = Uri.parse(url);

            if (null != uri) {
                Logger.d("GamebaseWebView", String.format("openWebBrowser : %s", url));

                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                activity.startActivity(intent);
            } else {
                Logger.w("GamebaseWebView", String.format("scheme Syntax exception : %s", url));
            }
        } catch(Exception e) {
            // Runtime exception: ActivityNotFoundException, SecurityException
            e.printStackTrace();
            Logger.w("GamebaseWebView", String.format("Exception : %s", e.getMessage()));
        }
    }

    /**
     * Opens a web page for the given URL.
     *
     * @param activity    The activity to open the web view
     * @param url         The URL of web page to open
     * @param configuration The configuration for web view
     * @param callback    The callback will be invoked when web view is closed
     * @param schemes     The list of scheme strings as user schemes
     * @param dataCallback     The callback will be invoked that a user scheme is found
     */
    public void openWebView(
            Activity activity,
            String url,
            GamebaseWebViewConfiguration configuration,
            GamebaseCallback callback,
            List<String> schemes,
            GamebaseDataCallback<String> dataCallback
    ) {
        // Stored before validation, so it is set even when the URL turns out invalid.
        this.activity = activity;

        GamebaseException exception = validateUrl(url, configuration);
        if (exception != null) {
            if (callback != null) {
                callback.onCallback(exception);
            }

            return;
        }

        WebProtocolHandler protocolHandler = new WebProtocolHandler();
        WebSchemeProtocol webSchemeProtocol = new WebSchemeProtocol();

        // Each ignored scheme is registered with an empty second part and sent to one shared
        // WebSchemeProtocol; the list is read now, so later launching updates do not reach a view
        // already open.
        for (String scheme : ignoredSchemes) {
            protocolHandler.setProtocol(scheme, "", webSchemeProtocol);
        }

        protocolHandler.setProtocol("gamebase", "dismiss",
                new DismissProtocol());

        protocolHandler.setProtocol("gamebase", "goback",
                new GoBackProtocol());

        protocolHandler.setProtocol("gamebase", "getuserid",
                new GetUserIdProtocol());

        protocolHandler.setProtocol("gamebase", "openbrowser",
                new OpenBrowserProtocol());

        protocolHandler.setProtocol("gamebase", "termsclose",
                new TermsCloseProtocol());

        protocolHandler.setProtocol("gamebase", "opencontact",
                new OpenContactProtocol());

        protocolHandler.setProtocol("onestore", "",
                new OneStoreProtocol());

        WebPageIntent intent = new WebPageIntent(activity, GamebaseWebViewActivity.class);
        intent.setWebProtocols(protocolHandler);
        intent.setUrl(url);

        // With no configuration the style stays 0 and the view opens fullscreen with default
        // settings.
        int style = 0;
        if (configuration != null) {
            intent.setTitleText(configuration.getTitleText());

            intent.setFixedFontSize(configuration.isFixedFontSize());
            intent.setScreenOrientation(configuration.getScreenOrientation());
            intent.setNavigationBarColor(configuration.getNavigationBarColor());
            intent.setNavigationBarHeight(configuration.getNavigationBarHeight());
            intent.setBackButtonVisible(configuration.isBackButtonVisible());
            intent.setBackButtonImageResource(configuration.getBackButtonImageResource());
            intent.setCloseButtonImageResource(configuration.getCloseButtonImageResource());
            intent.setGamebaseDebugMode(Gamebase.isDebugMode());

            // popup
            intent.setPopupCalcRule(configuration.getPopupCalcRule());
            intent.setPopupWidthRatio(configuration.getPopupWidthRatio());
            intent.setPopupHeightRatio(configuration.getPopupHeightRatio());
            intent.setPopupWidthDp(configuration.getPopupWidthDp());
            intent.setPopupHeightDp(configuration.getPopupHeightDp());
            intent.setNavigationBarVisible(configuration.isNavigationBarVisible());

            // The assignment inside the call also updates the field that processUserScheme reads
            // later.
            intent.setAutoCloseByCustomScheme(autoCloseByCustomScheme = configuration.isAutoCloseByCustomScheme());
            intent.setRenderOutsideSafeArea(configuration.isRenderOutsideSafeArea());

            style = configuration.getStyle();
        }

        // Check Session Stack
        if (!this.sessionStack.isEmpty()) {
            WebViewSession prev = this.sessionStack.peek();

            // Close current web view if open new web view does not rendered as popup style.
            if (prev.style == 0) {
                // close web view
                closeWebView(activity);
                this.onClosePostProcess(7004);
                replacedViewResults++;
                this.activity = activity; // closeWebView cleared it; the new view needs it for auto-close

                Logger.w("GamebaseWebView", "Open new webview(" + url + ") before close prev webview(" + prev.url + ").");

                GamebaseInternalReport report = GamebaseCore.getInstance().getInternalReport();
                if (report != null) {
                    report.reportWebViewNewBrowser(prev.url, url, prev.configuration);
                }
            }
        }

        // Push current web view info
        WebViewSession current = new WebViewSession();
        current.url = url;
        current.configuration = configuration;
        current.style = style;
        sessionStack.push(current);

        // Open as fullscreen style
        if (style == 0) {
            // Overwritten only for fullscreen opens; a popup receives its callback and schemes
            // directly.
            closeCallback = callback;
            userSchemes = filterSchemes(schemes);
            this.dataCallback = dataCallback;

            // onActivityResult only treats results with this request code as fullscreen closes.
            activity.startActivityForResult(intent, 38290);
        } else if (style == 1) { // Open as popup style
            // Create popup webview
            GamebasePopupWebView newWebView = new GamebasePopupWebView(activity, intent, callback, filterSchemes(schemes), dataCallback);
            popupStack.push(newWebView);
        }
    }

    private List<String> filterSchemes(List<String> schemes) {
        List<String> filteredSchemes = new ArrayList<>();

        if (schemes != null) {
            Set<String> set = new HashSet<>();
            for (String scheme : schemes) {
                if (TextUtilsKt.isEmpty(scheme)) {
                    continue;
                }

                set.add(scheme.toLowerCase(Locale.ROOT));
            }

            if (set.size() > 0) {
                filteredSchemes.addAll(set);
            }
        }
        return filteredSchemes;
    }

    /**
     * Notifies results to web view manager.
     *
     * @param requestCode The integer request code originally supplied to startActivityForResult()
     * @param resultCode  The integer result code returned by the child activity
     * @param data        An Intent which can return result data to the caller
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A fullscreen view that a new one replaced was answered with 7004 already; its own late
        // result is not the new view's.
        if (requestCode == 38290 && replacedViewResults > 0) {
            replacedViewResults--;
            return;
        }
        // Cleared on every result that is not dropped, so auto-close in processUserScheme stops
        // after the view returns.
        this.activity = null;

        // The top session's style routes the result: a fullscreen top reacts only to request code
        // 38290, while a popup top forwards any request code to the topmost popup.
        if (!this.sessionStack.isEmpty()) {
            int style = this.sessionStack.peek().style;
            if (style == 0) {
                if (requestCode == 38290) {
                    onClosePostProcess(resultCode);
                }
            } else if (style == 1) {
                // Forward the result to the topmost popup web view
                if (false == popupStack.empty()) {
                    GamebasePopupWebView prev = popupStack.peek();

                    if (prev != null) {
                        prev.onActivityResult(requestCode, resultCode, data);
                    }
                }
            }
        }
    }

    /**
     * Pops the top session only when it is fullscreen, then clears the fullscreen fields. Codes
     * 7004 and 7999 reach the callback as errors with the same code, any other non-OK code becomes
     * error 31, and RESULT_OK gives null; the callback is then dropped so it answers once.
     */
    private void onClosePostProcess(int resultCode) {
        Logger.d("GamebaseWebView", "onClosePostProcess() " + resultCode);

        if (!sessionStack.isEmpty() && sessionStack.peek().style == 0) {
            sessionStack.pop();
        }

        userSchemes = null;
        dataCallback = null;

        if (closeCallback != null) {
            if (resultCode == 7004) {
                closeCallback.onCallback(GamebaseError.newError("GamebaseWebView", 7004));
            } else if (resultCode == 7999) {
                closeCallback.onCallback(GamebaseError.newError("GamebaseWebView", 7999));
            } else if (resultCode != Activity.RESULT_OK) {
                closeCallback.onCallback(GamebaseError.newError("GamebaseWebView", 31));
            } else {
                closeCallback.onCallback(null);
            }
        }

        closeCallback = null;
    }

    /**
     * Closes an opened web page.
     */
    public void closeWebView(final Activity activity) {
        // For a fullscreen top this only broadcasts; its session is popped and its callback
        // answered later, when the activity result comes back. For a popup top both stacks are
        // popped at once. An empty session stack does nothing.
        Logger.d("GamebaseWebView", "closeWebView()");

        this.activity = null;

        if (!this.sessionStack.isEmpty()) {
            final int style = this.sessionStack.peek().style;
            if (style == 0) {
                Intent intent = new Intent(ACTION_CLOSE_WEBVIEW);
                intent.putExtra(EXTRA_CLOSE_RESULT_CODE, Activity.RESULT_OK);

                // The activity sends the broadcast, so a fullscreen close needs a non-null
                // activity.
                activity.sendBroadcast(intent);
            } else if (style == 1) {
                sessionStack.pop();

                if (false == popupStack.empty()) {
                    // Close top of stack
                    GamebasePopupWebView prev = popupStack.pop();

                    if (prev != null) {
                        prev.close();
                    }
                }
            }
        }
    }

    /**
     * Processes user scheme event.
     *
     * @param url   The target URL
     */
    public void processUserScheme(WebView view, String url) {
        // Acts only while a fullscreen view's data callback and schemes are set; the first scheme
        // that prefixes the URL, ignoring case, wins and the loop stops.
        Logger.d("GamebaseWebView", "processUserSchemeEvent : " + url);

        if (dataCallback != null && userSchemes != null && !TextUtilsKt.isEmpty(url)) {
            for (String scheme : userSchemes) {
                if (url.toLowerCase(Locale.ROOT).startsWith(scheme.toLowerCase(Locale.ROOT))) {

                    // The callback and auto-close run on the main thread, reading activity and
                    // autoCloseByCustomScheme when the task runs, not when it is posted.
                    Handler handler = new Handler(Looper.getMainLooper());
                    handler.post(new Runnable(){
                        public void run(){
                            dataCallback.onCallback(url, null);

                            if (autoCloseByCustomScheme) {
                                if (activity != null) {
                                    Gamebase.WebView.closeWebView(activity);
                                }
                            }
                        }
                    });
                    break;
                }
            }
        }
    }

    /**
     * Raises the logger to VERBOSE for a single message so it prints whatever level is configured,
     * and restores the old level only if the level is still VERBOSE afterwards; a level changed
     * elsewhere meanwhile is left in place.
     */
    private void logAtLevel(final int level, final String message) {
        final int currentLevel = Logger.getLogLevel();

        Logger.setLogLevel(Log.VERBOSE);

        switch (level) {
            case Log.INFO:
                Logger.i("GamebaseWebView", message);
                break;

            case Log.DEBUG:
                Logger.d("GamebaseWebView", message);
                break;

            case Log.ERROR:
                Logger.e("GamebaseWebView", message);
                break;

            case Log.VERBOSE:
                Logger.v("GamebaseWebView", message);
                break;

            case Log.WARN:
                Logger.w("GamebaseWebView", message);
                break;

            case Log.ASSERT:
                Logger.wtf("GamebaseWebView", message);
                break;

            // Levels not listed log nothing, but the level is still raised and restored.
            default:
                break;
        }

        if (Logger.getLogLevel() == Log.VERBOSE) {
            Logger.setLogLevel(currentLevel);
        }
    }

    /**
     * One entry per opened view; style 0 is handled as fullscreen and 1 as popup throughout the
     * manager.
     */
    static class WebViewSession {
        String url;
        GamebaseWebViewConfiguration configuration;
        int style;
    }
}
