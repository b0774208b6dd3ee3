/*
 * Exposes the SDK as static calls grouped by area. The top level covers setup, session and account
 * calls. Nested classes cover network, launching, temporary withdrawal, purchase, push, terms,
 * logging, analytics, image notices, contact and web views. Almost every method forwards its
 * arguments to a nested API of GamebaseCore, filling in null where an overload leaves a value out.
 * Observers, server push events and event handlers go to their own managers instead, and debug
 * logging goes to the static logger. Besides that logger the class holds no state, and its private
 * constructor keeps it from being instantiated elsewhere.
 */
package com.pridalio.android.gamebase;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.cynovio.android.logger.LogLevel;
import com.pridalio.android.gamebase.analytics.data.GameUserData;
import com.pridalio.android.gamebase.analytics.data.LevelUpData;
import com.pridalio.android.gamebase.auth.data.AuthToken;
import com.pridalio.android.gamebase.auth.data.BanInfo;
import com.pridalio.android.gamebase.auth.data.TemporaryWithdrawalInfo;
import com.pridalio.android.gamebase.auth.mapping.data.ForcingMappingTicket;
import com.pridalio.android.gamebase.auth.transfer.data.TransferAccountInfo;
import com.pridalio.android.gamebase.auth.transfer.data.TransferAccountRenewConfiguration;
import com.pridalio.android.gamebase.base.auth.AuthProviderProfile;
import com.pridalio.android.gamebase.base.data.GamebaseDataContainer;
import com.pridalio.android.gamebase.base.purchase.PurchasableConfiguration;
import com.pridalio.android.gamebase.base.purchase.PurchasableItem;
import com.pridalio.android.gamebase.base.purchase.PurchasableReceipt;
import com.pridalio.android.gamebase.base.purchase.PurchasableRetryTransactionResult;
import com.pridalio.android.gamebase.base.purchase.PurchasableSubscriptionStatus;
import com.pridalio.android.gamebase.base.push.PushConfiguration;
import com.pridalio.android.gamebase.base.push.data.GamebaseNotificationOptions;
import com.pridalio.android.gamebase.base.push.data.GamebasePushTokenInfo;
import com.pridalio.android.gamebase.contact.ContactConfiguration;
import com.pridalio.android.gamebase.event.GamebaseEventHandler;
import com.pridalio.android.gamebase.event.GamebaseEventHandlerManager;
import com.pridalio.android.gamebase.imagenotice.ImageNoticeConfiguration;
import com.pridalio.android.gamebase.launching.data.LaunchingInfo;
import com.pridalio.android.gamebase.launching.data.LaunchingStatus;
import com.pridalio.android.gamebase.observer.Observer;
import com.pridalio.android.gamebase.serverpush.ServerPushEvent;
import com.pridalio.android.gamebase.terms.GamebaseTermsConfiguration;
import com.pridalio.android.gamebase.terms.data.GamebaseQueryTermsResult;
import com.pridalio.android.gamebase.terms.data.GamebaseUpdateTermsConfiguration;
import com.pridalio.android.gamebase.toastlogger.LoggerConfiguration;
import com.pridalio.android.gamebase.toastlogger.data.LoggerListener;

import java.util.List;
import java.util.Map;

/**
 * The SDK's entry point for an app: each call is handed to GamebaseCore.
 */
public final class Gamebase {
    /**
     * The SDK's debug-log switch, which the launching log policy may override.
     */
    static final GamebaseLogger gamebaseLogger = new GamebaseLogger();

    static {
        // Runs once, when the class is first used, so the log prefix is set before any method here
        // executes.
        GamebaseLogger.setupLogPrefix();
    }

    private Gamebase() {
    }

    public static String getSDKVersion() {
        // Reads the field directly with no GamebaseCore call, so it needs no prior setup.
        return GamebaseSystemInfo.SDK_VERSION;
    }

    public static void activeApp(Context context) {
        // Needs only a Context, unlike initialize, which takes an Activity.
        GamebaseCore.getInstance().activateApp(context);
    }

    public static void initialize(Activity activity, GamebaseConfiguration configuration, GamebaseDataCallback<LaunchingInfo> callback) {
        GamebaseCore.getInstance().initialize(activity, configuration, callback);
    }

    public static boolean isInitialized() {
        return GamebaseCore.getInstance().isInitialized();
    }

    public static void setDebugMode(boolean debugMode) {
        // Goes straight to the shared gamebaseLogger rather than through GamebaseCore, so it can
        // be called before initialize.
        gamebaseLogger.setEnableLog(debugMode);
    }

    public static boolean isDebugMode() {
        // Reports the logger's isDebugEnabled rather than a stored copy of the last argument.
        return gamebaseLogger.isDebugEnabled();
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code, result code and data are forwarded unchanged. Nothing is filtered here.
        GamebaseCore.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    public static boolean isSessionActive() {
        return GamebaseCore.SessionApi.isSessionActive();
    }

    public static void setSessionActive(boolean active) {
        GamebaseCore.SessionApi.setSessionActive(active);
    }

    public static String getDisplayLanguageCode() {
        return GamebaseCore.LanguageApi.getDisplayLanguage();
    }

    public static void setDisplayLanguageCode(String languageCode) {
        GamebaseCore.LanguageApi.setDisplayLanguage(languageCode);
    }

    public static void login(Activity activity, String providerName, GamebaseDataCallback<AuthToken> callback) {
        // Same route as the next overload, with a null additional-info map.
        GamebaseCore.AuthApi.login(activity, providerName, null, callback);
    }

    public static void login(Activity activity, String providerName, Map<String, Object> additionalInfo, GamebaseDataCallback<AuthToken> callback) {
        GamebaseCore.AuthApi.login(activity, providerName, additionalInfo, callback);
    }

    /**
     * A map as the second argument takes the credential route, loginWithCredential, not the
     * provider-name one. A bare null second argument does not compile, because it is ambiguous
     * among the String, Map and ForcingMappingTicket overloads.
     */
    public static void login(Activity activity, Map<String, Object> credentialInfo, GamebaseDataCallback<AuthToken> callback) {
        GamebaseCore.AuthApi.loginWithCredential(activity, credentialInfo, callback);
    }

    public static void loginForLastLoggedInProvider(Activity activity, GamebaseDataCallback<AuthToken> callback) {
        // Same route as the next overload, with a null additional-info map.
        GamebaseCore.AuthApi.loginForLastLoggedInProvider(activity, null, callback);
    }

    public static void loginForLastLoggedInProvider(Activity activity, Map<String, Object> additionalInfo, GamebaseDataCallback<AuthToken> callback) {
        GamebaseCore.AuthApi.loginForLastLoggedInProvider(activity, additionalInfo, callback);
    }

    public static void login(Activity activity, ForcingMappingTicket ticket, GamebaseDataCallback<AuthToken> callback) {
        // A ticket takes a route of its own, loginWithTicket, separate from both the provider-name
        // and credential-map logins.
        GamebaseCore.AuthApi.loginWithTicket(activity, ticket, callback);
    }

    public static void logout(Activity activity, GamebaseCallback callback) {
        GamebaseCore.AuthApi.logout(activity, callback);
    }

    public static void logout(Activity activity, Map<String, Object> additionalInfo, GamebaseCallback callback) {
        // The additional map is passed through untouched. The two-argument logout above calls a
        // different AuthApi overload rather than passing null.
        GamebaseCore.AuthApi.logout(activity, additionalInfo, callback);
    }

    public static void withdraw(Activity activity, GamebaseCallback callback) {
        GamebaseCore.AuthApi.withdraw(activity, callback);
    }

    public static void addMapping(Activity activity, String providerName, GamebaseDataCallback<AuthToken> callback) {
        // Same route as the next overload, with a null additional-info map.
        GamebaseCore.AuthApi.addMapping(activity, providerName, null, callback);
    }

    public static void addMapping(Activity activity, String providerName, Map<String, Object> additionalInfo, GamebaseDataCallback<AuthToken> callback) {
        GamebaseCore.AuthApi.addMapping(activity, providerName, additionalInfo, callback);
    }

    public static void addMapping(Activity activity, Map<String, Object> credentialInfo, GamebaseDataCallback<AuthToken> callback) {
        // The map route for mapping. As with login, a bare null second argument is ambiguous
        // between the String and Map overloads.
        GamebaseCore.AuthApi.addMapping(activity, credentialInfo, callback);
    }

    public static void addMappingForcibly(Activity activity, String providerName, String forcingMappingKey, Map<String, Object> additionalInfo, GamebaseDataCallback<AuthToken> callback) {
        // Here the forcing key follows the provider name. In the credential-map overload below it
        // follows the map.
        GamebaseCore.AuthApi.addMappingForcibly(activity, providerName, forcingMappingKey, additionalInfo, callback);
    }

    public static void addMappingForcibly(Activity activity, Map<String, Object> credentialInfo, String forcingMappingKey, GamebaseDataCallback<AuthToken> callback) {
        GamebaseCore.AuthApi.addMappingForcibly(activity, credentialInfo, forcingMappingKey, callback);
    }

    public static void addMappingForcibly(Activity activity, ForcingMappingTicket ticket, GamebaseDataCallback<AuthToken> callback) {
        // The ticket overload takes no key and no map.
        GamebaseCore.AuthApi.addMappingForcibly(activity, ticket, callback);
    }

    public static void removeMapping(Activity activity, String providerName, GamebaseCallback callback) {
        GamebaseCore.AuthApi.removeMapping(activity, providerName, callback);
    }

    public static List<String> getAuthMappingList() {
        // These getters return what AuthApi reports at the moment of the call. Nothing is cached
        // in this class.
        return GamebaseCore.AuthApi.getAuthMappingList();
    }

    public static String getUserID() {
        return GamebaseCore.AuthApi.getUserId();
    }

    public static String getAccessToken() {
        return GamebaseCore.AuthApi.getAccessToken();
    }

    public static String getLastLoggedInProvider() {
        return GamebaseCore.AuthApi.getLastLoggedInProvider();
    }

    public static String getAuthProviderUserID(String providerName) {
        // The provider name is passed exactly as given. Nothing here changes its case.
        return GamebaseCore.AuthApi.getAuthProviderUserId(providerName);
    }

    public static String getAuthProviderAccessToken(String providerName) {
        return GamebaseCore.AuthApi.getAuthProviderAccessToken(providerName);
    }

    public static AuthProviderProfile getAuthProviderProfile(String providerName) {
        return GamebaseCore.AuthApi.getAuthProviderProfile(providerName);
    }

    public static BanInfo getBanInfo() {
        return GamebaseCore.AuthApi.getBanInfo();
    }

    public static void issueTransferAccount(GamebaseDataCallback<TransferAccountInfo> callback) {
        // The transfer account calls take only a callback. Which member they act on is left to
        // AuthApi.
        GamebaseCore.AuthApi.issueTransferAccount(callback);
    }

    public static void queryTransferAccount(GamebaseDataCallback<TransferAccountInfo> callback) {
        GamebaseCore.AuthApi.queryTransferAccount(callback);
    }

    public static void renewTransferAccount(TransferAccountRenewConfiguration configuration, GamebaseDataCallback<TransferAccountInfo> callback) {
        GamebaseCore.AuthApi.renewTransferAccount(configuration, callback);
    }

    public static void transferAccountWithIdPLogin(String accountId, String accountPassword, GamebaseDataCallback<AuthToken> callback) {
        // The id and password are passed on as given, nulls included.
        GamebaseCore.AuthApi.transferAccountWithIdPLogin(accountId, accountPassword, callback);
    }

    public static void addObserver(Observer observer) {
        // Observers go to GamebaseObserverManager's singleton and bypass GamebaseCore.
        GamebaseObserverManager.getInstance().addObserver(observer);
    }

    public static void removeObserver(Observer observer) {
        GamebaseObserverManager.getInstance().removeObserver(observer);
    }

    public static void removeAllObservers() {
        GamebaseObserverManager.getInstance().removeAllObservers();
    }

    public static void addServerPushEvent(ServerPushEvent serverPushEvent) {
        // Server push events are kept by their own manager's singleton, not by GamebaseCore.
        GamebaseServerPushEventManager.getInstance().addEvent(serverPushEvent);
    }

    public static void removeServerPushEvent(ServerPushEvent serverPushEvent) {
        GamebaseServerPushEventManager.getInstance().removeEvent(serverPushEvent);
    }

    public static void removeAllServerPushEvent() {
        GamebaseServerPushEventManager.getInstance().clearEvents();
    }

    public static void addEventHandler(GamebaseEventHandler eventHandler) {
        // Static calls on GamebaseEventHandlerManager. There is no instance to fetch.
        GamebaseEventHandlerManager.addEventHandler(eventHandler);
    }

    public static void removeEventHandler(GamebaseEventHandler eventHandler) {
        GamebaseEventHandlerManager.removeEventHandler(eventHandler);
    }

    public static final class Network {
        public static String getNetworkTypeName() {
            // Each call reads GamebaseNetworkManager live. No value is kept here.
            return GamebaseNetworkManager.getInstance().getNetworkTypeName();
        }

        public static int getNetworkType() {
            // Returns the int from getNetworkStatus. getNetworkTypeName gives a name instead.
            return GamebaseNetworkManager.getInstance().getNetworkStatus();
        }

        public static boolean isConnected() {
            return GamebaseNetworkManager.getInstance().isConnected();
        }
    }

    public static final class Launching {
        public static LaunchingInfo getLaunchingInformations() {
            // The same launching info that AuthManager.initialize reads for its IdP list and
            // remote settings.
            return GamebaseLaunching.getInstance().getLaunchingInfo();
        }

        public static LaunchingStatus getLaunchingStatus() {
            return GamebaseLaunching.getInstance().getLaunchingStatus();
        }
    }

    public static final class TemporaryWithdrawal {
        public static void requestWithdrawal(GamebaseDataCallback<TemporaryWithdrawalInfo> callback) {
            // Grouped on its own, but like withdraw it is forwarded to GamebaseCore.AuthApi.
            GamebaseCore.AuthApi.requestTemporaryWithdrawal(callback);
        }

        public static void cancelWithdrawal(GamebaseCallback callback) {
            GamebaseCore.AuthApi.cancelTemporaryWithdrawal(callback);
        }
    }

    public static final class Purchase {
        public static void requestItemListPurchasable(Activity activity, GamebaseDataCallback<List<PurchasableItem>> callback) {
            // Two separate queries: this one goes to queryPurchasableItems and requestProducts
            // goes to queryProducts.
            GamebaseCore.PurchaseApi.queryPurchasableItems(activity, callback);
        }

        public static void requestProducts(Activity activity, GamebaseDataCallback<List<PurchasableItem>> callback) {
            GamebaseCore.PurchaseApi.queryProducts(activity, callback);
        }

        public static void requestPurchase(Activity activity, String gamebaseProductId, GamebaseDataCallback<PurchasableReceipt> callback) {
            GamebaseCore.PurchaseApi.purchaseItem(activity, gamebaseProductId, callback);
        }

        public static void requestPurchase(Activity activity, String gamebaseProductId, String payload, GamebaseDataCallback<PurchasableReceipt> callback) {
            // The payload overload has a route of its own, purchaseItemWithPayload, rather than
            // sending null through purchaseItem.
            GamebaseCore.PurchaseApi.purchaseItemWithPayload(activity, gamebaseProductId, payload, callback);
        }

        public static void consume(Activity activity, long transactionId, GamebaseDataCallback<PurchasableReceipt> callback) {
            // The transaction id is a long and is passed on unchanged.
            GamebaseCore.PurchaseApi.consumePurchase(activity, transactionId, callback);
        }

        public static void requestItemListOfNotConsumed(Activity activity, PurchasableConfiguration configuration, GamebaseDataCallback<List<PurchasableReceipt>> callback) {
            // Both receipt queries take a configuration. This one lists unconsumed receipts
            // through queryReceipts.
            GamebaseCore.PurchaseApi.queryReceipts(activity, configuration, callback);
        }

        public static void requestActivatedPurchases(Activity activity, PurchasableConfiguration configuration, GamebaseDataCallback<List<PurchasableReceipt>> callback) {
            // Routed to restorePurchases, with the same configuration type as the unconsumed
            // query.
            GamebaseCore.PurchaseApi.restorePurchases(activity, configuration, callback);
        }

        public static void requestSubscriptionsStatus(Activity activity, PurchasableConfiguration configuration, GamebaseDataCallback<List<PurchasableSubscriptionStatus>> callback) {
            // Subscription status uses the same configuration type and returns a list.
            GamebaseCore.PurchaseApi.querySubscriptionStatus(activity, configuration, callback);
        }

        public static void requestRetryTransaction(Activity activity, GamebaseDataCallback<PurchasableRetryTransactionResult> callback) {
            // Takes no configuration, only the activity and callback.
            GamebaseCore.PurchaseApi.retryTransaction(activity, callback);
        }
    }

    public static final class Push {
        public static void registerPush(Activity activity, PushConfiguration configuration, GamebaseCallback callback) {
            GamebaseCore.PushApi.registerPush(activity, configuration, callback);
        }

        public static void registerPush(Activity activity, PushConfiguration configuration, GamebaseNotificationOptions notificationOptions, GamebaseCallback callback) {
            // The options overload has a route of its own, registerPushWithOptions.
            GamebaseCore.PushApi.registerPushWithOptions(activity, configuration, notificationOptions, callback);
        }

        public static void queryTokenInfo(Activity activity, GamebaseDataCallback<GamebasePushTokenInfo> callback) {
            GamebaseCore.PushApi.getPushToken(activity, callback);
        }

        public static void queryPush(Activity activity, GamebaseDataCallback<PushConfiguration> callback) {
            GamebaseCore.PushApi.getPushConfiguration(activity, callback);
        }

        public static GamebaseNotificationOptions getNotificationOptions(Context context) {
            // Synchronous and needs only a Context, unlike the push calls above, which take an
            // Activity.
            return GamebaseCore.PushApi.getNotificationOptions(context);
        }

        public static void isPushEnabled(Context context, GamebaseDataCallback<Boolean> callback) {
            // Takes a Context, yet answers through a callback instead of a return value.
            GamebaseCore.PushApi.isPushEnabled(context, callback);
        }
    }

    public static final class Terms {
        public static void showTermsView(Activity activity, GamebaseTermsConfiguration configuration, GamebaseDataCallback<GamebaseDataContainer> callback) {
            // The result arrives as a GamebaseDataContainer in the callback.
            GamebaseCore.TermsApi.showTerms(activity, configuration, callback);
        }

        public static void queryTerms(Activity activity, GamebaseDataCallback<GamebaseQueryTermsResult> callback) {
            GamebaseCore.TermsApi.queryTerms(activity, callback);
        }

        public static void updateTerms(Activity activity, GamebaseUpdateTermsConfiguration configuration, GamebaseCallback callback) {
            // Updating terms reports only success or an error, with no data.
            GamebaseCore.TermsApi.updateTerms(activity, configuration, callback);
        }

        public static boolean isShowingTermsView() {
            return GamebaseCore.TermsApi.isTermsAgreed();
        }
    }

    /**
     * Inside this file, Logger means this nested class, not base.log.Logger, which AuthManager
     * uses.
     */
    public static final class Logger {
        public static void initialize(Context context, LoggerConfiguration configuration) {
            GamebaseCore.LoggerApi.initLogger(context, configuration);
        }

        public static void log(LogLevel level, String message) {
            // With no arguments after the message, Java picks this fixed-arity overload before the
            // varargs one.
            GamebaseCore.LoggerApi.logMessage(level, message);
        }

        public static void log(LogLevel level, String format, Object... args) {
            // Chosen only when extra arguments follow the format. An empty list still lands here
            // if args is passed as an explicit array.
            GamebaseCore.LoggerApi.logFormattedMessage(level, format, args);
        }

        public static void log(LogLevel level, String message, Map<String, String> userFields) {
            // A Map<String, String> third argument matches this overload without varargs, so Java
            // picks it over the format overload.
            GamebaseCore.LoggerApi.logWithParams(level, message, userFields);
        }

        public static void setUserField(String key, Object value) {
            // The value is an Object and is passed through unconverted.
            GamebaseCore.LoggerApi.setUserField(key, value);
        }

        public static void setLoggerListener(LoggerListener listener) {
            GamebaseCore.LoggerApi.setLoggerListener(listener);
        }
    }

    public static final class Analytics {
        public static void setGameUserData(GameUserData gameUserData) {
            // Analytics calls return nothing and take no callback.
            GamebaseCore.GameDataApi.setGameUserData(gameUserData);
        }

        public static void traceLevelUp(LevelUpData levelUpData) {
            GamebaseCore.GameDataApi.traceLevelUp(levelUpData);
        }
    }

    public static final class ImageNotice {
        public static void showImageNotices(Activity activity, ImageNoticeConfiguration configuration, GamebaseCallback onCloseCallback, GamebaseDataCallback<String> onEventCallback) {
            // Two callbacks: one when the notices close, one carrying event strings while they are
            // shown.
            GamebaseCore.ImageNoticeApi.showImageNotices(activity, configuration, onCloseCallback, onEventCallback);
        }

        public static void closeImageNotices(Activity activity) {
            GamebaseCore.ImageNoticeApi.closeImageNotices(activity);
        }
    }

    public static final class Contact {
        public static void openContact(Activity activity, GamebaseCallback callback) {
            // Same route as the next overload, with a null configuration.
            GamebaseCore.ContactApi.openContact(activity, null, callback);
        }

        public static void openContact(Activity activity, ContactConfiguration configuration, GamebaseCallback callback) {
            GamebaseCore.ContactApi.openContact(activity, configuration, callback);
        }

        public static void requestContactURL(GamebaseDataCallback<String> callback) {
            // Same route as the next overload, with a null configuration.
            GamebaseCore.ContactApi.requestContactUrl(null, callback);
        }

        public static void requestContactURL(ContactConfiguration configuration, GamebaseDataCallback<String> callback) {
            GamebaseCore.ContactApi.requestContactUrl(configuration, callback);
        }
    }

    public static final class WebView {
        public static void showWebView(Activity activity, String url, GamebaseWebViewConfiguration configuration, GamebaseCallback onCloseCallback, List<String> schemeList, GamebaseDataCallback<String> onEventCallback) {
            // The scheme list and the event callback go to GamebaseCore together.
            GamebaseCore.WebViewApi.openWebView(activity, url, configuration, onCloseCallback, schemeList, onEventCallback);
        }

        public static void closeWebView(Activity activity) {
            GamebaseCore.WebViewApi.closeWebView(activity);
        }

        public static void openWebBrowser(Activity activity, String url) {
            // Takes no callback, so the caller learns nothing of the outcome.
            GamebaseCore.WebViewApi.openWebBrowser(activity, url);
        }

        /**
         * Inside Gamebase, WebView names this nested class, so the Android view type must be
         * spelled out in full.
         */
        public static void loadUrl(android.webkit.WebView webView, String url) {
            GamebaseCore.WebViewApi.loadWebViewUrl(webView, url);
        }
    }
}
