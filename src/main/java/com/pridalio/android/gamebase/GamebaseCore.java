/*
 * Holds one lazily created instance that owns the SDK's managers and runs start-up. activateApp
 * must run first: it stores the application context and starts app-wide monitors a single time.
 * initialize then records the configuration, sets up the web socket, rebuilds the managers and,
 * once language data has loaded, chains connect, launching and module setup before setting the
 * initialized flag. The nested static classes are facades: they cache the caller's activity as a
 * weak reference, check the initialized flag, forward to a manager and mostly pass each outcome to
 * the internal report. All state lives in fields of this one instance.
 */
package com.pridalio.android.gamebase;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;

import com.cynovio.android.CynoVioSdk;
import com.cynovio.android.logger.LogLevel;
import com.pridalio.android.gamebase.manager.AnalyticsManager;
import com.pridalio.android.gamebase.manager.ImageNoticeManager;
import com.pridalio.android.gamebase.analytics.data.GameUserData;
import com.pridalio.android.gamebase.analytics.data.LevelUpData;
import com.pridalio.android.gamebase.auth.data.AuthToken;
import com.pridalio.android.gamebase.auth.data.BanInfo;
import com.pridalio.android.gamebase.auth.data.TemporaryWithdrawalInfo;
import com.pridalio.android.gamebase.auth.mapping.data.ForcingMappingTicket;
import com.pridalio.android.gamebase.auth.transfer.data.TransferAccountInfo;
import com.pridalio.android.gamebase.auth.transfer.data.TransferAccountRenewConfiguration;
import com.pridalio.android.gamebase.base.GamebaseError;
import com.pridalio.android.gamebase.base.GamebaseException;
import com.pridalio.android.gamebase.base.PreferencesUtil;
import com.pridalio.android.gamebase.base.Validate;
import com.pridalio.android.gamebase.validation.ValidationDecorator;
import com.pridalio.android.gamebase.base.error.ErrorUtils;
import com.pridalio.android.gamebase.base.auth.AuthProviderProfile;
import com.pridalio.android.gamebase.base.params.AuthRequestParams;
import com.pridalio.android.gamebase.base.common.ScopeHelper;
import com.pridalio.android.gamebase.base.common.TextUtilsKt;
import com.pridalio.android.gamebase.base.data.GamebaseDataContainer;
import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.android.gamebase.base.purchase.GamebaseToastIapConfiguration;
import com.pridalio.android.gamebase.base.purchase.PurchasableConfiguration;
import com.pridalio.android.gamebase.base.purchase.PurchasableItem;
import com.pridalio.android.gamebase.base.purchase.PurchasableReceipt;
import com.pridalio.android.gamebase.base.purchase.PurchasableRetryTransactionResult;
import com.pridalio.android.gamebase.base.purchase.PurchasableSubscriptionStatus;
import com.pridalio.android.gamebase.base.push.GamebaseToastPushInitSettings;
import com.pridalio.android.gamebase.base.push.PushConfiguration;
import com.pridalio.android.gamebase.base.push.data.GamebaseNotificationOptions;
import com.pridalio.android.gamebase.base.push.data.GamebasePushTokenInfo;
import com.pridalio.android.gamebase.contact.ContactConfiguration;
import com.pridalio.android.gamebase.termscheck.GamebaseTermsNullChecker;
import com.pridalio.android.gamebase.purchasehelper.PurchaseDelegate;
import com.pridalio.android.gamebase.imagenotice.ImageNoticeConfiguration;
import com.pridalio.android.gamebase.internal.listeners.GamebaseCoreDataInitializeResult;
import com.pridalio.android.gamebase.loggerhelper.LoggerDelegate;
import com.pridalio.android.gamebase.pushhelper.PushDelegate;
import com.pridalio.android.gamebase.launching.data.LaunchingInfo;
import com.pridalio.android.gamebase.launching.data.LaunchingInnerCommonIndicator;
import com.pridalio.android.gamebase.launching.data.LaunchingStability;
import com.pridalio.android.gamebase.launching.data.LaunchingStatus;
import com.pridalio.android.gamebase.launching.data.LaunchingTcgbClient;
import com.pridalio.android.gamebase.listener.ActivityListener;
import com.pridalio.android.gamebase.terms.GamebaseTerms;
import com.pridalio.android.gamebase.terms.GamebaseTermsConfiguration;
import com.pridalio.android.gamebase.terms.data.GamebaseQueryTermsResult;
import com.pridalio.android.gamebase.terms.data.GamebaseUpdateTermsConfiguration;
import com.pridalio.android.gamebase.toastiap.GamebaseToastIap;
import com.pridalio.android.gamebase.toastlogger.LoggerConfiguration;
import com.pridalio.android.gamebase.toastlogger.data.LoggerListener;
import com.pridalio.android.gamebase.toastpush.GamebaseToastPush;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;

import kotlin.Unit;

/**
 * Central entry point that wires the Gamebase modules together.
 */
public final class GamebaseCore {
	private static final String TAG = "GamebaseCore";
	/**
	 * Error domain passed to GamebaseError for the not-initialized and null-activity errors that
	 * the facades below return.
	 */
	private static final String DOMAIN = "com.pridalio.android.gamebase.GamebaseCore";

	/**
	 * Read once when the class loads. The thread pool gets one thread more than the processor
	 * count, so 8 processors give 9 threads.
	 */
	private static final int CPU_COUNT = Runtime.getRuntime().availableProcessors();
	private static final int POOL_SIZE = CPU_COUNT + 1;
	/**
	 * Holder idiom: the JVM runs this nested class's static initializer on the first getInstance
	 * call, with the thread-safety of class initialization, so the instance is built lazily and
	 * only once.
	 */
	private static class InstanceHolder {
		private static final GamebaseCore instance = new GamebaseCore();
	}

	/**
	 * These module fields start null and are filled by initManagers and initializeModules.
	 * cleanupModules and the facades check the ones they use for null, because before the first
	 * initialize nothing has been assigned.
	 */
	private AuthManager authManager;
	private AnalyticsManager analyticsManager;
	private GamebaseLaunching launchingManager;
	private ImageNoticeManager imageNoticeManager;
	private HeartbeatManager heartbeatManager;
	private GamebaseWebSocketManager webSocketManager;
	private GamebaseContact contact;
	private GamebaseToastIap toastIap;
	private GamebaseToastPush toastPush;
	private GamebaseTerms terms;
	private GamebaseInternalReport internalReport;
	/**
	 * Stays null until activateApp finishes. Its non-null value is both the marker that
	 * activateApp has already run and the precondition that initialize checks first.
	 */
	private Context appContext;
	/**
	 * Weak, so the SDK never keeps a finished Activity alive. Most facades replace it with their
	 * argument, and getActivity yields null once the activity has been collected.
	 */
	private WeakReference<Activity> activityRef = null;
	/**
	 * Becomes true only at the end of a fully successful initialize chain and is cleared when
	 * initialize is called again, so facades refuse work while a re-initialization is running.
	 */
	private boolean initialized = false;
	/**
	 * A copy-on-write set: notifyActivityListeners can iterate while another thread adds or
	 * clears, and adding the same listener twice leaves one entry.
	 */
	private CopyOnWriteArraySet<ActivityListener> activityListeners = new CopyOnWriteArraySet<>();
	/**
	 * Created on first use and then kept across re-initializations; the web socket manager and the
	 * heartbeat manager share it.
	 */
	private ScheduledExecutorService scheduledExecutor;
	/**
	 * Final and built with the instance. It is registered as a launching listener in initialize
	 * and holds the enabled flag that SessionApi reads and writes.
	 */
	private final SdkStateNotifier sdkStateNotifier = new SdkStateNotifier();
	private final SystemInfoListener systemInfoListener = new SystemInfoListener();
    private final GamebaseObserverManager observerManager = GamebaseObserverManager.getInstance();
	/**
	 * Created in the constructor, because activateApp hands it to GamebaseSystemInfo before
	 * initialize has run.
	 */
	private final GamebaseLanguage language;
	/**
	 * Built in the constructor rather than in initManagers, so WebViewApi and onActivityResult
	 * always find an instance, even without initialize.
	 */
	private GamebaseWebViewManager webViewManager;
	
	/**
	 * sdkStateNotifier notifies systemInfoListener from construction onward, before any initialize.
	 */
	private GamebaseCore() {
		sdkStateNotifier.addListener(systemInfoListener);
		language = new GamebaseLanguage();
		webViewManager = new GamebaseWebViewManager();
	}
	
	/**
	 * The first call loads InstanceHolder and runs the private constructor; later calls return the
	 * same object.
	 */
	public static GamebaseCore getInstance() {
		return InstanceHolder.instance;
	}
	
	/**
	 * Runs only from initialize, right after cleanupModules has released the previous instances.
	 * Launching, web socket, auth and heartbeat come from their own getInstance calls, while
	 * analytics, contact and terms are new objects built around the current web socket manager.
	 */
	private void initManagers() {
		launchingManager = GamebaseLaunching.getInstance();
		webSocketManager = GamebaseWebSocketManager.getInstance();
		authManager = AuthManager.getInstance();
		analyticsManager = new AnalyticsManager(webSocketManager);

		heartbeatManager = HeartbeatManager.getInstance();
		// Stops any heartbeat left running by an earlier initialization; initializeModules starts
		// it again with the new executor and observer manager.
		heartbeatManager.stop();
		contact = new GamebaseContact(webSocketManager);

		// Restores saved terms state from encrypted preferences. On a first run nothing is stored,
		// so terms gets sequence -1 and null version and payload.
		final int termsSequence = PreferencesUtil.getEncryptedInt("terms_sequence", -1);
		final String termsVersion = PreferencesUtil.getEncryptedString("terms_version", null);
		final String termsUpdatePayload = PreferencesUtil.getEncryptedString("terms_update_payload", null);
		terms = new GamebaseTerms(webSocketManager, termsSequence, termsVersion, termsUpdatePayload);
	}
	
	/**
	 * Called from cleanupModules so that reports from an earlier initialization stop getting
	 * initialize results.
	 */
	private void clearActivityListeners() {
		activityListeners.clear();
	}
	
	public GamebaseContact getContact() {
		return contact;
	}
	
	public GamebaseInternalReport getInternalReport() {
		return internalReport;
	}
	
	/**
	 * Returns null when no activity was ever cached or when the cached one has been
	 * garbage-collected.
	 */
	public Activity getActivity() {
		Activity current = null;
		if(activityRef != null) {
			current = activityRef.get();
		}
		return current;
	}
	
	/**
	 * The pool is built on the first call only. A later initialize reuses it, so the POOL_SIZE
	 * logged here is the value from the first creation.
	 */
	ScheduledExecutorService getScheduledExecutor() {
		if(scheduledExecutor == null) {
			Logger.v(TAG, "new ScheduledThreadPoolExecutor(size:" + POOL_SIZE + ")");
			scheduledExecutor = new ScheduledThreadPoolExecutor(POOL_SIZE);
		}
		return scheduledExecutor;
	}
	
	public GamebaseToastIap getToastIap() {
		return toastIap;
	}
	
	boolean isInitialized() {
		return initialized;
	}
	
	/**
	 * Only the first call that gets past the null checks does any work. appContext is assigned
	 * last, so if a step before it throws, appContext stays null and a later call runs the whole
	 * sequence again.
	 */
	void activateApp(Context context) {
		Logger.d(TAG, "Gamebase.activeApp()");
		Validate.checkNotNull(context, "newContext");
		// Everything below uses the application context rather than the given context, so nothing
		// here keeps an Activity alive.
		Context applicationContext = context.getApplicationContext();
		Validate.checkNotNull(applicationContext, "applicationContext");
		if (appContext != null) {
			Logger.v(TAG, "activeApp() is already called before.");
			return;
		}
		Validate.checkInternetPermission(applicationContext, false);
		// The system info module is set up first and gets the language object created in the
		// constructor.
		GamebaseSystemInfo.getInstance().initialize(applicationContext, language);
		PreferencesUtil.initialize(applicationContext);
		// The cast assumes the application context is the process's Application object, which the
		// lifecycle monitor registers with.
		AppLifecycleMonitor.getInstance().register((Application)applicationContext);
		ProcessStateMonitor.getInstance().initialize(applicationContext);
		GamebaseNetworkManager.getInstance().initialize(applicationContext);
		webViewManager.initialize(applicationContext);
		appContext = applicationContext;
	}
	
	public AnalyticsManager getAnalytics() {
		return analyticsManager;
	}
	
	public Context getContext() {
		return appContext;
	}
	
	/**
	 * Asynchronous. The callback comes after connect, launching and module setup have finished, or
	 * at the first step that fails. A second call is allowed: it clears the initialized flag,
	 * releases the old modules and repeats the whole sequence.
	 */
	public void initialize(final Activity activity, final GamebaseConfiguration configuration, final GamebaseDataCallback<LaunchingInfo> callback) {
		Validate.checkNotNull(activity, "activity");
		// The activity is cached before any check, so it is in place even when initialize then
		// fails.
		setActivity(activity);
		ScopeHelper.cancel();
		// The zone type is saved before the activation check, so it is persisted even on runs that
		// fail right after.
		PreferencesUtil.putEncryptedString("init_last_user_zone_type", configuration.getZoneType());
		// Every failure branch after this point, and the success branch, report through this
		// wrapper. The user callback runs first; then onInitializeResult notifies activity
		// listeners, using the activity's application context when activateApp never stored one.
		final GamebaseDataCallback<LaunchingInfo> initCallback = (launchingInfo, error) -> {
			if (callback != null) {
				callback.onCallback(launchingInfo, error);
			}
			
			Context targetContext = getContext();
			if (targetContext == null) {
				targetContext = activity.getApplicationContext();
			}
			onInitializeResult(targetContext, configuration, launchingInfo, error);
		};
		
		// Fails fast when activateApp has not run, since the web socket and the preferences need
		// the stored application context.
		if (appContext == null) {
			String message = "GamebaseInitProvider has not executed. You must call 'activeApp()' manually before calling initialize().";
			Logger.e(TAG, message);
			// Builds error code 32 with the message appended and an IllegalStateException as its
			// cause.
			GamebaseException exception = GamebaseError.newErrorWithAppendMessage(TAG, 32, message, new IllegalStateException(message));
			initCallback.onCallback(null, exception);
			return;
		}
		// A repeated initialize is not rejected. The flag goes back to false so that facades
		// report not-initialized until the new chain sets it again.
		if(isInitialized()) {
			Logger.w(TAG, "It has already been initialized.");
			initialized = false;
		}
		Logger.d(TAG, "Gamebase SDK Version: " + Gamebase.getSDKVersion());
		Logger.d(TAG, "NHN Cloud SDK Version: " + CynoVioSdk.getSdkVersion());
		// The configuration is copied into the system info before the server URL list is read from
		// it and before any manager is created.
		GamebaseSystemInfo.getInstance().setAppId(configuration.getAppId());
		GamebaseSystemInfo.getInstance().setAppVersion(configuration.getAppVersion());
		GamebaseSystemInfo.getInstance().setZoneType(configuration.getZoneType());
		GamebaseSystemInfo.getInstance().setGameEngine(configuration.getGameEngine());
		GamebaseSystemInfo.getInstance().setServerApiVersion(configuration.getServerApiVersion());
		GamebaseSystemInfo.getInstance().setStoreCode(configuration.getStoreCode());
		GamebaseSystemInfo.getInstance().setConfiguration(configuration);
		
		AppLifecycleMonitor.getInstance().register(AppStateSource.getInstance().getSource());
		
		List<String> serverUrlList = buildServerUrlList(configuration, GamebaseSystemInfo.getInstance().getServerUrlList());
		// Sets up the web socket with the shared executor. An error here ends initialize before
		// the old modules are released, so they stay as they were.
		GamebaseException error = GamebaseWebSocketManager.getInstance().initialize(appContext, serverUrlList, getScheduledExecutor());
		if (error != null) {
			initCallback.onCallback(null, error);
			return;
		}
		// The order matters: cleanupModules works on the instances from the previous run that are
		// still in the fields, and initManagers then overwrites those fields.
		cleanupModules();
		initManagers();
		Runnable runnable = () -> {
			language.setDisplayLanguageCode(configuration.getDisplayLanguageCode());
			// Launching popups are on only when the global popup flag and the launching-status
			// popup flag are both true.
			launchingManager.setPopupEnabled(configuration.getUIPopupConfiguration().enablePopup && configuration.getUIPopupConfiguration().enableLaunchingStatusPopup);
			// All of these are registered on the launching manager before connect, so each is in
			// place when launching data arrives.
			launchingManager.addListener(sdkStateNotifier);
			launchingManager.addListener(systemInfoListener);
			launchingManager.addListener(language);
			launchingManager.addListener(authManager);
			launchingManager.addListener(contact);
			launchingManager.addListener(terms);
			launchingManager.addListener(webViewManager);
			// Temporary report with no stability or app type, used only until initializeModules
			// creates the real one. It makes sure push events during connect and launching have a
			// receiver.
			GamebaseInternalReport initReport = new GamebaseInternalReport(getContext(), null, configuration.getZoneType(), null);
			// The temporary report is replaced as reconnect listener by the real one at the end of
			// initializeModules.
			webSocketManager.setReconnectListener(initReport);
			// Each nested step starts only when the one before it succeeded. On the first error
			// the chain stops, the callback gets the error, and initialized stays false.
			webSocketManager.connect((v, e) -> {
				if (e != null) {
					initCallback.onCallback(null, e);
					return;
				}

				launchingManager.initialize(activity, (launchingInit, launchingError) -> {
					if (launchingError != null) {
						// Unlike the other failures, a launching failure passes its launching
						// result on together with the error.
						initCallback.onCallback(launchingInit, launchingError);
						return;
					}

					GamebaseException initializeError = initializeModules(activity, configuration);
					if (ErrorUtils.isError(initializeError)) {
						initCallback.onCallback(null, initializeError);
						return;
					}

					// The flag is set before the callback, so code in the user's callback can
					// already call the facades.
					initialized = true;
					initCallback.onCallback(launchingInit, null);
				});
			});
		};
		// Returning null satisfies the callback type the language initializer expects; the
		// callback's only job is to start the deferred chain.
		language.initialize(activity.getApplicationContext(), () -> {
			runnable.run();
			return null;
		});
	}
	
	/**
	 * A non-empty server URL in the configuration replaces the whole list with one element;
	 * otherwise the given list comes back as it is. For example, configuration URL A with system
	 * list [B, C] gives [A], and an empty or null configuration URL gives [B, C].
	 */
	List<String> buildServerUrlList(GamebaseConfiguration config, List<String> serverUrlList) {
		final String adminServerUrl = config.getServerUrl();
		if(TextUtilsKt.isEmpty(adminServerUrl) == false) {
			final List<String> configServerUrlList = new ArrayList<String>();
			configServerUrlList.add(adminServerUrl);
			serverUrlList = configServerUrlList;
		}
		return serverUrlList;
	}
	
	/**
	 * Returns null on success, or the first error from auth, IAP or push setup. An early return
	 * leaves the modules created before it in place, and none of the listener wiring at the end is
	 * done.
	 */
	private GamebaseException initializeModules(final Activity activity, final GamebaseConfiguration configuration)
	{
		Logger.d(TAG, "initializeModules()");

		// Replaces any earlier report. The stability value is null when launching info or its
		// client section is missing.
		internalReport = new GamebaseInternalReport(getContext(), launchingStability(launchingManager), configuration.getZoneType(), launchingManager.getLaunchingInfo().getAppTypeCode());
		// From here on, Validate sends its errors through a decorator around the new report.
		Validate.setErrorHandler(new ValidationDecorator(internalReport));

		// The sandbox flag comes from launching data. The ban popup is on only when the global
		// popup flag and the ban popup flag are both true.
		GamebaseException error = authManager.initialize(appContext, launchingManager.isSandbox(), configuration.getUIPopupConfiguration().enablePopup && configuration.getUIPopupConfiguration().enableBanPopup);
		if (ErrorUtils.isError(error)) {
			return error;
		}

		analyticsManager.initialize(configuration);
		// The heartbeat gets the same executor the web socket uses, and the shared observer
		// manager.
		heartbeatManager.initialize(webSocketManager, getScheduledExecutor(), observerManager);
		// Only created when a web socket manager exists. Otherwise the field keeps its previous
		// value, which may be null.
		if (webSocketManager != null) {
			imageNoticeManager = new ImageNoticeManager(webSocketManager);
		}

		// The IAP module is set up from launching data: its product id map, the app key under
		// "iap" and the sandbox flag, plus the store and zone from the configuration.
		Map<String, String> productIdMap = launchingManager.getLaunchingInfo().getIapIdMap();
		String categoryString = launchingManager.getAppKey("iap");
		GamebaseToastIapConfiguration iapConfiguration = new GamebaseToastIapConfiguration(activity,
				categoryString,
				productIdMap,
				configuration.getStoreCode(),
				configuration.getZoneType(),
				launchingManager.isSandbox());
		toastIap = new GamebaseToastIap(activity, webSocketManager, iapConfiguration);
		error = toastIap.initialize();
		if (ErrorUtils.isError(error)) {
			return error;
		}

		GamebaseToastPushInitSettings pushInitSettings = new GamebaseToastPushInitSettings(launchingManager.getAppKey("push"), configuration.getPushType(), configuration.getZoneType());
		// The push type is upper-cased for the module itself but passed unchanged inside the init
		// settings.
		toastPush = new GamebaseToastPush(activity, configuration.getPushType().toUpperCase() , pushInitSettings);
		error = toastPush.initialize();
		if (ErrorUtils.isError(error)) {
			return error;
		}

		// These managers learn of auth events only after auth, IAP and push setup have all
		// succeeded.
		authManager.addListener(launchingManager);
		authManager.addListener(analyticsManager);
		authManager.addListener(heartbeatManager);
		authManager.addListener(terms);
		// After each login, the logged-in user id is passed to CynoVioSdk. Optional policies from
		// the launching data are copied and passed on only when that indicator's use flag is set;
		// a missing indicator skips both.
		authManager.addLoginListener((authToken, state, params) -> {
			CynoVioSdk.setUserId(authToken.getUserId());
			final List<String> optionalPolicies = new ArrayList<>();
			LaunchingInnerCommonIndicator innerCommonIndicator = getInnerCommonIndicator(launchingManager);
			if (innerCommonIndicator != null) {
				optionalPolicies.addAll(innerCommonIndicator.getOptionalPolicies());

				if (innerCommonIndicator.isUseFlag()) {
					CynoVioSdk.setOptionalPolicies(optionalPolicies);
				}
			}
		});

		// The IAP module follows system info changes, and analytics follows IAP events.
		GamebaseSystemInfo.getInstance().addOnSystemInfoListener(toastIap);
		toastIap.addListener(analyticsManager);
		// Internal Listener
		addActivityListener(internalReport);
		GamebaseSystemInfo.getInstance().addOnSystemInfoListener(internalReport);
		authManager.addListener(internalReport);
		heartbeatManager.addObserver(internalReport);
		toastIap.addListener(internalReport);
		toastPush.addListener(internalReport);
		analyticsManager.setInternalReport(internalReport);
		terms.setInternalReport(internalReport);
		launchingManager.addListener(internalReport);
		// Takes over from the temporary report that was set as reconnect listener before connect.
		webSocketManager.setReconnectListener(internalReport);
		return null;
	}

	/**
	 * Null when the launching manager, its info or the client section is missing; otherwise the
	 * stability from that client section.
	 */
	private LaunchingStability launchingStability(GamebaseLaunching launchingManager) {
		LaunchingTcgbClient tcgbClient = getTcgbClient(launchingManager);
		if (tcgbClient == null) return null;
		return tcgbClient.getStability();
	}
	
	/**
	 * Releases or detaches the modules from the previous initialization before new ones are built.
	 * Each field is checked for null because on the first initialize nothing has been created yet.
	 */
	private void cleanupModules() {
		if(launchingManager != null) {
			launchingManager.release();
		}
		if(authManager != null) {
			authManager.release();
		}
		if(toastIap != null) {
			toastIap.release();
		}
		clearActivityListeners();
		// Removes every system info listener, which includes the IAP module and the report added
		// by the previous initializeModules.
		GamebaseSystemInfo.getInstance().removeAllOnSystemInfoListener();
		AppStateSource.getInstance().clearListeners();
		if(heartbeatManager != null) {
			heartbeatManager.clearObservers();
		}
		if(toastPush != null) {
			toastPush.clearListeners();
		}
		if(analyticsManager != null) {
			analyticsManager.release();
		}

		if(terms != null) {
			terms.release();
		}
	}

	/**
	 * Follows the same null-tolerant path as launchingStability and returns the common indicator,
	 * or null.
	 */
	private LaunchingInnerCommonIndicator getInnerCommonIndicator(GamebaseLaunching launchingManager) {
		final LaunchingTcgbClient tcgbClient = getTcgbClient(launchingManager);
		if(tcgbClient == null) return null;
		return tcgbClient.getInnerCommonIndicator();
	}

	/**
	 * Walks from the launching manager to its info to the client section, returning null at the
	 * first missing link.
	 */
	private LaunchingTcgbClient getTcgbClient(GamebaseLaunching launchingManager) {
		if(launchingManager == null) return null;
		LaunchingInfo launchingInfo = launchingManager.getLaunchingInfo();
		if(launchingInfo == null)return null;
		return launchingInfo.getTcgbClient();
	}
	
	/**
	 * A null activity is ignored, so the activity cached earlier stays in place.
	 */
	private void setActivity(Activity activity) {
		if (activity == null) {
			return;
		}
		
		activityRef = new WeakReference<Activity>(activity);
	}
	
	/**
	 * Forwards the result to auth, launching and web view in that order. The first two are null
	 * until initialize has created them; the web view manager exists from construction.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (authManager != null) {
			authManager.onActivityResult(requestCode, resultCode, data);
		}
		if (launchingManager != null) {
			launchingManager.onActivityResult(requestCode, resultCode, data);
		}
		if (webViewManager != null) {
			webViewManager.onActivityResult(requestCode, resultCode, data);
		}
	}

    private void addActivityListener(ActivityListener listener) {
    	activityListeners.add(listener);
    }
	
	/**
	 * Passes the same data object to each registered listener; with no listeners it does nothing.
	 */
	private <T> void notifyActivityListeners(T data) {
		for (ActivityListener listener : activityListeners) {
			listener.onDataInitializeResult(data);
		}
	}
	
	/**
	 * Activity listeners always get the result. A standalone report is posted only while no
	 * internalReport exists, which means the report from initializeModules has never been
	 * created. Once it exists, it is never cleared in this class, so later results are not posted
	 * here.
	 */
	private void onInitializeResult(Context context, GamebaseConfiguration configuration, LaunchingInfo launchingInfo, GamebaseException error) {
		// Carries the configuration, the launching info (which may be null) and the error (null on
		// success) to listeners and to the report.
		final GamebaseCoreDataInitializeResult result = new GamebaseCoreDataInitializeResult(configuration, launchingInfo, error);
		notifyActivityListeners(result);
		// Also true when initialization failed before initializeModules on the very first run.
		boolean isNeedReport = (internalReport == null);
		if (isNeedReport) {
			// A throwaway report with null stability and app type, used only to post this one
			// result.
			GamebaseInternalReport notCached = new GamebaseInternalReport(context, null, configuration.getZoneType(), null);
			notCached.post(report -> {
				report.onDataInitializeResult(result);
				return Unit.INSTANCE;
			});
		}
	}
	
	/**
	 * True for codes 200 through 299: 200 and 299 pass, while 199 and 300 fail.
	 */
	public static boolean isSuccessStatusCode(int statusCode) {
		return (statusCode >= 200) && (statusCode < 300);
	}

	/**
	 * Runtime-retained markers for the preconditions a facade expects. The checks themselves are
	 * written out in each method body.
	 */
	@Retention(RetentionPolicy.RUNTIME)
	@Target({ElementType.CONSTRUCTOR, ElementType.METHOD})
	private @interface NeedLoggedIn{
		String notLoggedInErrorMessage() default "You did not logged in Gamebase. Please login to Gamebase first.";
	}
	
	@Retention(RetentionPolicy.RUNTIME)
	@Target({ElementType.CONSTRUCTOR, ElementType.METHOD})
	private @interface NeedInitialized{
		String notInitializedErrorMessage() default "Gamebase is not initialized. Please initialize Gamebase first.";
	}
	
	@Retention(RetentionPolicy.RUNTIME)
	@Target({ElementType.CONSTRUCTOR, ElementType.METHOD})
	private @interface NeedActivityCache{
		String needActivityCacheErrorMessage() default "You need to cache activity if it is not null.";
	}
	
	/**
	 * Reads and sets the enabled flag on sdkStateNotifier, the notifier that is also registered as
	 * a launching listener.
	 */
	public static final class SessionApi {
		public static boolean isSessionActive() {
			return getInstance().sdkStateNotifier.isEnabled();
		}
		
		static void setSessionActive(boolean active) {
			getInstance().sdkStateNotifier.setEnabled(active);
		}
	}
	
	/**
	 * Most calls here cache the activity, return a not-initialized error (code 1 in DOMAIN) or
	 * null when initialize has not completed, then hand off to the auth manager and report the
	 * outcome to the internal report when one exists.
	 */
	public static final class AuthApi {
		@NeedInitialized
		@NeedLoggedIn
		public static String getAccessToken() {
			// The getters return null instead of an error when not initialized, so callers cannot
			// tell this case apart from a missing value.
			if (!getInstance().isInitialized()) {
				Logger.w(TAG, "getAccessToken() : Gamebase is not initialized. Please initialize Gamebase first.");
				return null;
			}
			return getInstance().authManager.getAccessToken();
		}
		
		@NeedInitialized
		@NeedLoggedIn
		static List<String> getAuthMappingList() {
			if (!getInstance().isInitialized()) {
				Logger.w(TAG, "getAuthMappingList() : Gamebase is not initialized. Please initialize Gamebase first.");
				return null;
			}			
			return getInstance().authManager.getAuthMappingList();
		}
		
		@NeedInitialized
		@NeedLoggedIn
		static String getAuthProviderUserId(String idPCode) {
			if (!getInstance().isInitialized()) {
				Logger.w(TAG, "getAuthProviderUserID() : Gamebase is not initialized. Please initialize Gamebase first.");
				return null;
			}
			// A null provider code gives null. The code is lower-cased before lookup, so "ABC" and
			// "abc" find the same entry.
			if(idPCode == null) return null;
			return getInstance().authManager.getAuthProviderUserId(idPCode.toLowerCase());
		}
		
		// Nullable
		@NeedInitialized
		static String getLastLoggedInProvider() {
			if (!getInstance().isInitialized()) {
				Logger.w(TAG, "getLastLoggedInProvider() : Gamebase is not initialized. Please initialize Gamebase first.");				
				return null;
			}
			return getInstance().authManager.getLastLoggedInProvider();
		}
		
		@NeedInitialized
		@NeedLoggedIn
		static String getUserId() {
			if (!getInstance().isInitialized()) {
				Logger.w(TAG, "getUserID() : Gamebase is not initialized. Please initialize Gamebase first.");
				return null;
			}
			return getInstance().authManager.getUserId();
		}
		
		@NeedInitialized
		@NeedLoggedIn
		static String getAuthProviderAccessToken(String idPCode) {
			if (!getInstance().isInitialized()) {
				Logger.w(TAG, "getAuthProviderAccessToken() : Gamebase is not initialized. Please initialize Gamebase first.");
				return null;
			}
			// Unlike getAuthProviderUserId, an empty provider code also gives null here.
			if(idPCode == null || idPCode.isEmpty()) return null;
			return getInstance().authManager.getAuthProviderAccessToken(idPCode.toLowerCase());
		}
		
		@NeedInitialized
		@NeedLoggedIn
		static AuthProviderProfile getAuthProviderProfile(String idPCode) {
			if(getInstance().isInitialized() == false) {
				Logger.w(TAG, "getAuthProviderProfile() : Gamebase is not initialized. Please initialize Gamebase first.");
				return null;
			}
			
			if(idPCode == null || idPCode.isEmpty())
				return null;
			
			return getInstance().authManager.getAuthProviderProfile(idPCode.toLowerCase());
		}
		
		/**
		 * Shared by loginWithCredential and loginWithTicket, which add their own reporting. The
		 * launching status is refreshed when needed; a failed refresh or a non-2xx status ends the
		 * login before the auth manager is called.
		 */
		@NeedActivityCache
		@NeedInitialized
		private static void internalLogin(final Activity activity, Map<String, Object> credentialInfo, GamebaseDataCallback<AuthToken> responseCallback) {
			getInstance().setActivity(activity);
			
			final AuthRequestParams params = new AuthRequestParams(credentialInfo);
			if (!getInstance().isInitialized()) {
				Logger.w(TAG, "internalLogin() : Gamebase is not initialized. Please initialize Gamebase first.");
				GamebaseException error = GamebaseError.newError(DOMAIN, 1);
				if(responseCallback != null) {
					responseCallback.onCallback(null, error);
				}
				return;
			}
			
			getInstance().launchingManager.requestGetLaunchingStatusIfNeedUpdate((launchingStatus, error) -> {
				if (error != null) {
					if (responseCallback != null) {
						responseCallback.onCallback(null, error);
					}
					return;
				}
				
				// A non-2xx status becomes error 3701 in the "Launching" domain, wrapping the
				// original code and message; a status of 403, for example, reaches the caller
				// wrapped inside it.
				if (isSuccessStatusCode(launchingStatus.getCode()) == false) {
					GamebaseException returnError = GamebaseError.newError("Launching",
							3701,
							new GamebaseException("Launching", launchingStatus.getCode(), launchingStatus.getMessage()));
					if (responseCallback != null) {
						responseCallback.onCallback(null, returnError);
					}
					return;
				}
				
				getInstance().authManager.loginWithParams(activity, params, (authToken, loginError) -> {
					if (responseCallback != null) {
						responseCallback.onCallback(authToken, loginError);
					}
				});
			});
		}
		
		@NeedInitialized
		static BanInfo getBanInfo() {
			if (getInstance().isInitialized() == false) {
				Logger.w(TAG, "getBanInfo() : Gamebase is not initialized. Please initialize Gamebase first.");
				return null;
			}
			return getInstance().authManager.getBanInfo();
		}
		
		/**
		 * Follows the same launching gate as internalLogin but logs in with a named provider.
		 * Every outcome goes to reportLogin with the provider code as the caller gave it.
		 */
		@NeedActivityCache
		@NeedInitialized
		public static void login(Activity activity, String idPCode, Map<String, Object> credentialInfo,
								 GamebaseDataCallback<AuthToken> responseCallback) {
			getInstance().setActivity(activity);
			if (!getInstance().isInitialized()) {
				Logger.w(TAG, "login() : Gamebase is not initialized. Please initialize Gamebase first.");
				GamebaseException error = GamebaseError.newError(DOMAIN, 1);
				if(responseCallback != null) {
					responseCallback.onCallback(null, error);
				}
				if (getInstance().internalReport != null) {
					getInstance().internalReport.reportLogin(idPCode, credentialInfo, error);
				}
				return;
			}
			
			getInstance().launchingManager.requestGetLaunchingStatusIfNeedUpdate((launchingStatus, launchingError) -> {
				if (launchingError != null) {
					if (responseCallback != null) {
						responseCallback.onCallback(null, launchingError);
					}
					if (getInstance().internalReport != null) {
						getInstance().internalReport.reportLogin(idPCode, credentialInfo, launchingError);
					}
					return;
				}
				
				if (isSuccessStatusCode(launchingStatus.getCode()) == false) {
					GamebaseException launchingConvertError = GamebaseError.newError("Launching",
							3701,
							new GamebaseException("Launching", launchingStatus.getCode(), launchingStatus.getMessage()));
					if (responseCallback != null) {
						responseCallback.onCallback(null, launchingConvertError);
					}
					if (getInstance().internalReport != null) {
						getInstance().internalReport.reportLogin(idPCode, credentialInfo, launchingConvertError);
					}
					return;
				}
				
				// Only the call to the auth manager gets the lower-cased code; the reports above
				// and below keep the original.
				String lowerIdPCode = idPCode.toLowerCase();
				getInstance().authManager.loginWithProvider(activity, lowerIdPCode, credentialInfo, (authToken, loginError) -> {
					if (responseCallback != null) {
						responseCallback.onCallback(authToken, loginError);
					}
					if (getInstance().internalReport != null) {
						getInstance().internalReport.reportLogin(idPCode, credentialInfo, loginError);
					}
				});
			});
		}
		
		@NeedActivityCache
		@NeedInitialized
		static void loginForLastLoggedInProvider(Activity activity, Map<String, Object> credentialInfo,
												 GamebaseDataCallback<AuthToken> responseCallback) {
			getInstance().setActivity(activity);
			// Worked out once, before the login, and reused in all three outcome branches;
			// reporting needs both a report and a non-empty last provider.
			boolean internalReportEnabled = (getInstance().internalReport != null && TextUtilsKt.isEmpty(Gamebase.getLastLoggedInProvider()) == false);
			if (!getInstance().isInitialized()) {
				Logger.w(TAG, "loginForLastLoggedInProvider() : Gamebase is not initialized. Please initialize Gamebase first.");
				GamebaseException error = GamebaseError.newError(DOMAIN, 1);
				if(responseCallback != null) {
					responseCallback.onCallback(null, error);
				}
				if (internalReportEnabled) {
					getInstance().internalReport.reportLogin(Gamebase.getLastLoggedInProvider(), getInstance().authManager.getLastLoginParams(), error);
				}
				return;
			}
			
			// Unlike the other login paths, this one uses the cached launching status without
			// refreshing it. A null status skips the check and the login goes ahead.
			LaunchingStatus status = getInstance().launchingManager.getLaunchingStatus();
			if (status != null) {
				if (isSuccessStatusCode(status.getCode()) == false) {
					GamebaseException launchingConvertError = GamebaseError.newError("Launching",
							3701,
							new GamebaseException("Launching", status.getCode(), status.getMessage()));
					if (responseCallback != null) {
						responseCallback.onCallback(null, launchingConvertError);
					}
					if (internalReportEnabled) {
						getInstance().internalReport.reportLogin(Gamebase.getLastLoggedInProvider(), getInstance().authManager.getLastLoginParams(), launchingConvertError);
					}
					return;
				}
			}
			
			getInstance().authManager.loginLastProvider(activity, credentialInfo, (authToken, loginError) -> {
				if (responseCallback != null) {
					responseCallback.onCallback(authToken,loginError);
				}
				if (internalReportEnabled) {
					getInstance().internalReport.reportLogin(Gamebase.getLastLoggedInProvider(), getInstance().authManager.getLastLoginParams(), loginError);
				}
			});
		}
		
		/**
		 * Runs the shared internalLogin path and reports the outcome with reportLoginCredential.
		 */
		public static void loginWithCredential(Activity activity, Map<String, Object> credentialInfo,
											   GamebaseDataCallback<AuthToken> responseCallback) {
			internalLogin(activity, credentialInfo, (authToken, error) -> {
				if (responseCallback != null) {
					responseCallback.onCallback(authToken, error);
				}
				if (getInstance().internalReport != null) {
					getInstance().internalReport.reportLoginCredential(credentialInfo, error);
				}
			});
		}
		
		/**
		 * The report is a parameter, so callers decide which report gets the logout outcome; with
		 * null, nothing is reported.
		 */
		static void logoutInternal(Activity activity, Map<String, Object> credentialInfo, GamebaseInternalReport internalReport, GamebaseCallback responseCallback) {
			if (!getInstance().isInitialized()) {
				Logger.w(TAG, "logout() : Gamebase is not initialized. Please initialize Gamebase first.");
				GamebaseException error = GamebaseError.newError(DOMAIN, 1);
				if(responseCallback != null) {
					responseCallback.onCallback(error);
				}
				if (internalReport != null) {
					internalReport.reportLogout(error, credentialInfo);
				}
				return;
			}

			getInstance().authManager.logout(activity, credentialInfo, (logoutError) -> {
				if(responseCallback != null) {
					responseCallback.onCallback(logoutError);
				}
				if (internalReport != null) {
					internalReport.reportLogout(logoutError, credentialInfo);
				}
			});
		}
		
		@NeedActivityCache
		@NeedInitialized
		@NeedLoggedIn
		public static void logout(final Activity activity, final GamebaseCallback responseCallback) {
			// Logout without credential info: the auth manager and the report both get null.
			logoutWithReport(activity, null, getInstance().internalReport, responseCallback);
		}

		@NeedActivityCache
		@NeedInitialized
		@NeedLoggedIn
		public static void logout(final Activity activity, Map<String, Object> credentialInfo, final GamebaseCallback responseCallback) {
			logoutWithReport(activity, credentialInfo, getInstance().internalReport, responseCallback);
		}
		
		/**
		 * A null activity fails with code 3 before anything is cached; otherwise the activity is
		 * cached and the logout goes ahead.
		 */
		static void logoutWithReport(final Activity activity, Map<String, Object> credentialInfo, GamebaseInternalReport internalReport, final GamebaseCallback responseCallback) {
			if (activity == null) {
				Logger.w(TAG, "activity is null");
				GamebaseException error = GamebaseError.newErrorWithAppendMessage(DOMAIN, 3, "activity is null");
				if(responseCallback != null) {
					responseCallback.onCallback(error);
				}
				if (internalReport != null) {
					internalReport.reportLogout(error, credentialInfo);
				}
				return;
			}
			
			getInstance().setActivity(activity);
			logoutInternal(activity, credentialInfo, internalReport, responseCallback);
		}
		
		/**
		 * The null-activity check (code 3) comes before the init check (code 1), and both failures
		 * reach reportWithdraw.
		 */
		@NeedActivityCache
		@NeedInitialized
		@NeedLoggedIn
		public static void withdraw(final Activity activity, final GamebaseCallback responseCallback) {
			if (activity == null) {
				Logger.w(TAG, "activity is null");
				GamebaseException error = GamebaseError.newErrorWithAppendMessage(DOMAIN, 3, "activity is null");
				if(responseCallback != null) {
					responseCallback.onCallback(error);
				}
				if (getInstance().internalReport != null) {
					getInstance().internalReport.reportWithdraw(error);
				}
				return;
			}
			
			getInstance().setActivity(activity);
			if (!getInstance().isInitialized()) {
				Logger.w(TAG, "withdraw() : Gamebase is not initialized. Please initialize Gamebase first.");
				GamebaseException error = GamebaseError.newError(DOMAIN, 1);
				if(responseCallback != null) {
					responseCallback.onCallback(error);
				}
				if (getInstance().internalReport != null) {
					getInstance().internalReport.reportWithdraw(error);
				}
				return;
			}
			
			getInstance().authManager.withdraw(activity, (withdrawError) -> {
				if(responseCallback != null) {
					responseCallback.onCallback(withdrawError);
				}
				if (getInstance().internalReport != null) {
					getInstance().internalReport.reportWithdraw(withdrawError);
				}
			});
		}
		
		/**
		 * Maps another provider to the logged-in account using credential info wrapped in
		 * AuthRequestParams, after the same launching gate as login. Each outcome goes to
		 * reportMapping.
		 */
		@NeedActivityCache
		@NeedInitialized
		@NeedLoggedIn
		static void addMapping(final Activity activity, Map<String, Object> credentialInfo,
							   GamebaseDataCallback<AuthToken> responseCallback) {
			getInstance().setActivity(activity);
			if (!getInstance().isInitialized()) {
				Logger.w(TAG, "addMapping() : Gamebase is not initialized. Please initialize Gamebase first.");
				GamebaseException error = GamebaseError.newError(DOMAIN, 1);
				if(responseCallback != null) {
					responseCallback.onCallback(null, error);
				}
				if (getInstance().internalReport != null) {
					getInstance().internalReport.reportMapping(credentialInfo, error);
				}
				return;
			}
			
			getInstance().launchingManager.requestGetLaunchingStatusIfNeedUpdate((launchingStatus, launchingError) -> {
				if (launchingError != null) {
					if (responseCallback != null) {
						responseCallback.onCallback(null, launchingError);
					}
					if (getInstance().internalReport != null) {
						getInstance().internalReport.reportMapping(credentialInfo, launchingError);
					}
					return;
				}
				
				if (isSuccessStatusCode(launchingStatus.getCode()) == false) {
					GamebaseException launchingConvertError = GamebaseError.newError("Launching",
							3701,
							new GamebaseException("Launching", launchingStatus.getCode(), launchingStatus.getMessage()));
					if (responseCallback != null) {
						responseCallback.onCallback(null, launchingConvertError);
					}
					if (getInstance().internalReport != null) {
						getInstance().internalReport.reportMapping(credentialInfo, launchingConvertError);
					}
					return;
				}

				AuthRequestParams params = new AuthRequestParams(credentialInfo);
				getInstance().authManager.addMapping(activity, params, (authToken, mappingError) -> {
					if (responseCallback != null) {
						responseCallback.onCallback(authToken, mappingError);
					}
					if (getInstance().internalReport != null) {
						getInstance().internalReport.reportMapping(credentialInfo, mappingError);
					}
				});
			});
		}
		
		/**
		 * No launching status check here; the call goes straight to the auth manager once
		 * initialized.
		 */
		@NeedInitialized
		@NeedLoggedIn
		static void requestTemporaryWithdrawal(GamebaseDataCallback<TemporaryWithdrawalInfo> responseCallback) {
			if (!getInstance().isInitialized()) {
				Logger.w(TAG, "requestTemporaryWithdrawal() : Gamebase is not initialized. Please initialize Gamebase first.");
				GamebaseException error = GamebaseError.newError(DOMAIN, 1);
				if(responseCallback != null) {
					responseCallback.onCallback(null, error);
				}
				if (getInstance().internalReport != null) {
					getInstance().internalReport.reportTemporaryWithdrawalRequest(error);
				}
				return;
			}

			getInstance().authManager.requestTemporaryWithdrawal((info, error) -> {
				if (responseCallback != null) {
					responseCallback.onCallback(info, error);
				}
				if (getInstance().internalReport != null) {
					getInstance().internalReport.reportTemporaryWithdrawalRequest(error);
				}
			});
		}
		
		
		/**
		 * Unlike login, the provider code is passed to the auth manager as given, not lower-cased.
		 */
		@NeedActivityCache
		@NeedInitialized
		@NeedLoggedIn
		static void addMapping(final Activity activity, final String idPCode, Map<String, Object> credentialInfo,
							   GamebaseDataCallback<AuthToken> responseCallback) {
			getInstance().setActivity(activity);
			if (!getInstance().isInitialized()) {
				Logger.w(TAG, "addMapping() : Gamebase is not initialized. Please initialize Gamebase first.");
				GamebaseException error = GamebaseError.newError(DOMAIN, 1);
				if(responseCallback != null) {
					responseCallback.onCallback(null, error);
				}
				if (getInstance().internalReport != null) {
					getInstance().internalReport.reportMappingProvider(idPCode, credentialInfo, error);
				}
				return;
			}
			
			getInstance().launchingManager.requestGetLaunchingStatusIfNeedUpdate((launchingStatus, launchingError) -> {
				if (launchingError != null) {
					if (responseCallback != null) {
						responseCallback.onCallback(null, launchingError);
					}
					if (getInstance().internalReport != null) {
						getInstance().internalReport.reportMappingProvider(idPCode, credentialInfo, launchingError);
					}
					return;
				}
				
				if (isSuccessStatusCode(launchingStatus.getCode()) == false) {
					GamebaseException launchingConvertError = GamebaseError.newError("Launching",
							3701,
							new GamebaseException("Launching", launchingStatus.getCode(), launchingStatus.getMessage()));
					if (responseCallback != null) {
						responseCallback.onCallback(null, launchingConvertError);
					}
					if (getInstance().internalReport != null) {
						getInstance().internalReport.reportMappingProvider(idPCode, credentialInfo, launchingConvertError);
					}
					return;
				}
				
				getInstance().authManager.addMapping(activity, idPCode, credentialInfo, (authToken, mappingError) -> {
					if (responseCallback != null) {
						responseCallback.onCallback(authToken, mappingError);
					}
					if (getInstance().internalReport != null) {
						getInstance().internalReport.reportMappingProvider(idPCode, credentialInfo, mappingError);
					}
				});
			});
		}
		
		/**
		 * Turns the ticket into credential info: the provider, the access token and a flag that
		 * ignores an existing login. These fields are read before any init check.
		 */
		@NeedActivityCache
		@NeedInitialized
		public static void loginWithTicket(Activity activity, ForcingMappingTicket ticket, GamebaseDataCallback<AuthToken> responseCallback) {
			final Map<String, Object> credentialInfo = new HashMap<>();
			credentialInfo.put("provider_name", ticket.idPCode);
			credentialInfo.put("gamebase_access_token", ticket.accessToken);
			credentialInfo.put("ignore_already_logged_in", true);
			
			internalLogin(activity, credentialInfo, (authToken, error) -> {
				if (responseCallback != null) {
					responseCallback.onCallback(authToken, error);
				}
				if (getInstance().internalReport != null) {
					getInstance().internalReport.reportChangeLogin(credentialInfo, ticket, error);
				}
			});
		}
		
		/**
		 * The failure report for the not-initialized case carries null account info.
		 */
		@NeedInitialized
		@NeedLoggedIn
		static void queryTransferAccount(GamebaseDataCallback<TransferAccountInfo> responseCallback) {
			if (!getInstance().isInitialized()) {
				Logger.w(TAG, "queryTransferAccount() : Gamebase is not initialized. Please initialize Gamebase first.");
				GamebaseException error = GamebaseError.newError(DOMAIN, 1);
				if(responseCallback != null) {
					responseCallback.onCallback(null, error);
				}
				if (getInstance().internalReport != null) {
					getInstance().internalReport.reportQueryTransfer(null, error);
				}
				return;
			}
			
			getInstance().authManager.queryTransferAccount((info, error) -> {
				if (responseCallback != null) {
					responseCallback.onCallback(info, error);
				}
				if (getInstance().internalReport != null) {
					getInstance().internalReport.reportQueryTransfer(info, error);
				}
			});
		}
	
		
		/**
		 * Unlike the other mapping calls, nothing is reported, and on success the caller's
		 * callback goes straight to the auth manager.
		 */
		@NeedActivityCache
		@NeedInitialized
		@NeedLoggedIn
		static void removeMapping(final Activity activity, final String idPCode, 
								  final GamebaseCallback responseCallback) {
			getInstance().setActivity(activity);
			if (!getInstance().isInitialized()) {
				Logger.w(TAG, "removeMapping() : Gamebase is not initialized. Please initialize Gamebase first.");
				GamebaseException error = GamebaseError.newError(DOMAIN, 1);
				if(responseCallback != null) {
					responseCallback.onCallback(error);
				}
				return;
			}
			
			getInstance().launchingManager.requestGetLaunchingStatusIfNeedUpdate((launchingStatus, launchingError) -> {
				if (launchingError != null) {
					if (responseCallback != null) {
						responseCallback.onCallback(launchingError);
					}
					return;
				}
				
				if (isSuccessStatusCode(launchingStatus.getCode()) == false) {
					GamebaseException launchingConvertError = GamebaseError.newError("Launching",
							3701,
							new GamebaseException("Launching", launchingStatus.getCode(), launchingStatus.getMessage()));
					if (responseCallback != null) {
						responseCallback.onCallback(launchingConvertError);
					}
					return;
				}
				
				getInstance().authManager.removeMapping(activity, idPCode, responseCallback);
			});
		}
		
		/**
		 * The forcing key, provider code and credential info go to the auth manager and to each
		 * reportForcingMappingKey call.
		 */
		@NeedActivityCache
		@NeedInitialized
		@NeedLoggedIn
		static void addMappingForcibly(final Activity activity, final String idPCode, 
									   final String forcingKey, Map<String, Object> credentialInfo, 
									   GamebaseDataCallback<AuthToken> responseCallback) {
			getInstance().setActivity(activity);
			if (!getInstance().isInitialized()) {
				Logger.w(TAG, "addMappingForcibly() : Gamebase is not initialized. Please initialize Gamebase first.");
				GamebaseException error = GamebaseError.newError(DOMAIN, 1);
				if(responseCallback != null) {
					responseCallback.onCallback(null, error);
				}
				if (getInstance().internalReport != null) {
					getInstance().internalReport.reportForcingMappingKey(forcingKey, idPCode, credentialInfo, error);
				}
				return;
			}
			
			getInstance().launchingManager.requestGetLaunchingStatusIfNeedUpdate((launchingStatus, launchingError) -> {
				if (launchingError != null) {
					if (responseCallback != null) {
						responseCallback.onCallback(null, launchingError);
					}
					if (getInstance().internalReport != null) {
						getInstance().internalReport.reportForcingMappingKey(forcingKey, idPCode, credentialInfo, launchingError);
					}
					return;
				}
				
				if (isSuccessStatusCode(launchingStatus.getCode()) == false) {
					GamebaseException launchingConvertError = GamebaseError.newError("Launching",
							3701,
							new GamebaseException("Launching", launchingStatus.getCode(), launchingStatus.getMessage()));
					if (responseCallback != null) {
						responseCallback.onCallback(null, launchingConvertError);
					}
					if (getInstance().internalReport != null) {
						getInstance().internalReport.reportForcingMappingKey(forcingKey, idPCode, credentialInfo, launchingConvertError);
					}
					return;
				}
				
				getInstance().authManager.addMappingForcibly(activity, idPCode, forcingKey, credentialInfo, (authToken, mappingError) -> {
					if (responseCallback != null) {
						responseCallback.onCallback(authToken, mappingError);
					}
					if (getInstance().internalReport != null) {
						getInstance().internalReport.reportForcingMappingKey(forcingKey, idPCode, credentialInfo, mappingError);
					}
				});
			});
		}
		
		/**
		 * Same gate as above, but the credential info is wrapped in AuthRequestParams and every
		 * outcome goes to reportForcingMapping.
		 */
		@NeedActivityCache
		@NeedInitialized
		@NeedLoggedIn
		static void addMappingForcibly(Activity activity, Map<String, Object> credentialInfo,
									   String forcingKey, GamebaseDataCallback<AuthToken> responseCallback) {
			getInstance().setActivity(activity);
			if (!getInstance().isInitialized()) {
				Logger.w(TAG, "addMappingForcibly() : Gamebase is not initialized. Please initialize Gamebase first.");
				GamebaseException error = GamebaseError.newError(DOMAIN, 1);
				if(responseCallback != null) {
					responseCallback.onCallback(null, error);
				}
				if (getInstance().internalReport != null) {
					getInstance().internalReport.reportForcingMapping(forcingKey, credentialInfo, error);
				}
				return;
			}
			
			getInstance().launchingManager.requestGetLaunchingStatusIfNeedUpdate((status, error) -> {
				if (error != null) {
					if (responseCallback != null) {
						responseCallback.onCallback(null, error);
					}
					if (getInstance().internalReport != null) {
						getInstance().internalReport.reportForcingMapping(forcingKey, credentialInfo, error);
					}
					return;
				}
				
				if (isSuccessStatusCode(status.getCode()) == false) {
					GamebaseException returnError = GamebaseError.newError("Launching",
							3701,
							new GamebaseException("Launching", status.getCode(), status.getMessage()));
					if (responseCallback != null) {
						responseCallback.onCallback(null, returnError);
					}
					if (getInstance().internalReport != null) {
						getInstance().internalReport.reportForcingMapping(forcingKey, credentialInfo, returnError);
					}
					return;
				}
				
				AuthRequestParams params = new AuthRequestParams(credentialInfo);
				getInstance().authManager.addMappingForcibly(activity, params, forcingKey, (authToken, mappingError) -> {
					if (responseCallback != null) {
						responseCallback.onCallback(authToken, mappingError);
					}
					if (getInstance().internalReport != null) {
						getInstance().internalReport.reportForcingMapping(forcingKey, credentialInfo, mappingError);
					}
				});
			});
		}
		
		/**
		 * The ticket carries the mapping data by itself; every outcome is reported with it through
		 * reportForcingMappingTicket.
		 */
		@NeedActivityCache
		@NeedInitialized
		@NeedLoggedIn
		static void addMappingForcibly(final Activity activity, ForcingMappingTicket ticket, final GamebaseDataCallback<AuthToken> responseCallback) {
			getInstance().setActivity(activity);
			if (!getInstance().isInitialized()) {
				Logger.w(TAG, "addMappingForcibly() : Gamebase is not initialized. Please initialize Gamebase first.");
				GamebaseException error = GamebaseError.newError(DOMAIN, 1);
				if(responseCallback != null) {
					responseCallback.onCallback(null, error);
				}
				if (getInstance().internalReport != null) {
					getInstance().internalReport.reportForcingMappingTicket(ticket, error);
				}
				return;
			}
			
			getInstance().launchingManager.requestGetLaunchingStatusIfNeedUpdate((launchingStatus, launchingError) -> {
				if (launchingError != null) {
					if (responseCallback != null) {
						responseCallback.onCallback(null, launchingError);
					}
					if (getInstance().internalReport != null) {
						getInstance().internalReport.reportForcingMappingTicket(ticket, launchingError);
					}
					return;
				}
				
				if (isSuccessStatusCode(launchingStatus.getCode()) == false) {
					GamebaseException launchingConvertError = GamebaseError.newError("Launching",
							3701,
							new GamebaseException("Launching", launchingStatus.getCode(), launchingStatus.getMessage()));
					if (responseCallback != null) {
						responseCallback.onCallback(null, launchingConvertError);
					}
					if (getInstance().internalReport != null) {
						getInstance().internalReport.reportForcingMappingTicket(ticket, launchingConvertError);
					}
					return;
				}
				
				getInstance().authManager.addMappingForcibly(activity, ticket, (authToken, mappingError) -> {
					if (responseCallback != null) {
						responseCallback.onCallback(authToken, mappingError);
					}
					if (getInstance().internalReport != null) {
						getInstance().internalReport.reportForcingMappingTicket(ticket, mappingError);
					}
				});
			});
		}
		
		/**
		 * The report gets the issued account info, or null when nothing was issued.
		 */
		@NeedInitialized
		@NeedLoggedIn
		static void issueTransferAccount(GamebaseDataCallback<TransferAccountInfo> responseCallback) {
			if (!getInstance().isInitialized()) {
				Logger.w(TAG, "issueTransferAccount() : Gamebase is not initialized. Please initialize Gamebase first.");
				GamebaseException error = GamebaseError.newError(DOMAIN, 1);
				if(responseCallback != null) {
					responseCallback.onCallback(null, error);
				}
				if (getInstance().internalReport != null) {
					getInstance().internalReport.reportIssueTransfer(null, error);
				}
				return;
			}
			
			getInstance().authManager.issueTransferAccount((info, error) -> {
				if (responseCallback != null) {
					responseCallback.onCallback(info, error);
				}
				if (getInstance().internalReport != null) {
					getInstance().internalReport.reportIssueTransfer(info, error);
				}
			});
		}
		
		/**
		 * Requires initialization but no login marker. The report gets the renew configuration
		 * along with the result.
		 */
		@NeedInitialized
		static void renewTransferAccount(TransferAccountRenewConfiguration configuration, GamebaseDataCallback<TransferAccountInfo> responseCallback) {
			if (!getInstance().isInitialized()) {
				Logger.w(TAG, "renewTransferAccount() : Gamebase is not initialized. Please initialize Gamebase first.");
				GamebaseException error = GamebaseError.newError(DOMAIN, 1);
				if(responseCallback != null) {
					responseCallback.onCallback(null, error);
				}
				if (getInstance().internalReport != null) {
					getInstance().internalReport.reportRenewTransfer(configuration, null, error);
				}
				return;
			}
			
			getInstance().authManager.renewTransferAccount(configuration, (information, error) -> {
				if (responseCallback != null) {
					responseCallback.onCallback(information, error);
				}
				if (getInstance().internalReport != null) {
					getInstance().internalReport.reportRenewTransfer(configuration, information, error);
				}
			});
		}
		
		
		/**
		 * Only the account id and the resulting token reach the report; the password goes only to
		 * the auth manager.
		 */
		@NeedInitialized
		static void transferAccountWithIdPLogin(final String accountId, final String accountPassword, GamebaseDataCallback<AuthToken> responseCallback) {
			if (!getInstance().isInitialized()) {
				Logger.w(TAG, "transferAccountWithIdPLogin() : Gamebase is not initialized. Please initialize Gamebase first.");
				GamebaseException error = GamebaseError.newError(DOMAIN, 1);
				if(responseCallback != null) {
					responseCallback.onCallback(null, error);
				}
				if (getInstance().internalReport != null) {
					getInstance().internalReport.reportTransferAccount(accountId, null, error);
				}
				return;
			}

			getInstance().authManager.transferAccountWithIdPLogin(accountId, accountPassword, (token, error) -> {
				if (responseCallback != null) {
					responseCallback.onCallback(token, error);
				}
				if (getInstance().internalReport != null) {
					getInstance().internalReport.reportTransferAccount(accountId, token, error);
				}
			});
		}
		
		/**
		 * Asks the auth manager to cancel a pending temporary withdrawal and reports the outcome
		 * with reportCancelTemporaryWithdrawal.
		 */
		@NeedInitialized
		@NeedLoggedIn
		static void cancelTemporaryWithdrawal(GamebaseCallback responseCallback) {
			if (!getInstance().isInitialized()) {
				Logger.w(TAG, "cancelTemporaryWithdrawal() : Gamebase is not initialized. Please initialize Gamebase first.");
				GamebaseException error = GamebaseError.newError(DOMAIN, 1);
				if(responseCallback != null) {
					responseCallback.onCallback(error);
				}
				if (getInstance().internalReport != null) {
					getInstance().internalReport.reportCancelTemporaryWithdrawal(error);
				}
				return;
			}
			
			getInstance().authManager.cancelTemporaryWithdrawal((error) -> {
				if (responseCallback != null) {
					responseCallback.onCallback(error);
				}
				if (getInstance().internalReport != null) {
					getInstance().internalReport.reportCancelTemporaryWithdrawal(error);
				}
			});
		}
	}
	
	/**
	 * toastPush is passed as is and stays null until initializeModules reaches push setup, so the
	 * delegate gets null before that.
	 */
	public static final class PushApi {
		@NeedActivityCache
		@NeedInitialized
		@NeedLoggedIn
		static void registerPush(Activity activity, PushConfiguration pushConfiguration, GamebaseCallback callback) {
			getInstance().setActivity(activity);
			// Initialization and login are not checked here; PushDelegate gets the push field as
			// it is.
			PushDelegate.registerPush(getInstance().toastPush, activity, pushConfiguration, callback);
		}
		
		@NeedActivityCache
		@NeedInitialized
		@NeedLoggedIn
		static void getPushToken(Activity activity, GamebaseDataCallback<GamebasePushTokenInfo> callback) {
			getInstance().setActivity(activity);
			PushDelegate.getPushToken(getInstance().toastPush, activity, callback);
		}
		
		@NeedActivityCache
		@NeedInitialized
		@NeedLoggedIn
		static void registerPushWithOptions(Activity activity, PushConfiguration pushConfiguration, GamebaseNotificationOptions notificationOptions, GamebaseCallback callback) {
			getInstance().setActivity(activity);
			PushDelegate.registerPush(getInstance().toastPush, activity, pushConfiguration, notificationOptions, callback);
		}
		
		@NeedActivityCache
		@NeedInitialized
		@NeedLoggedIn
		static void getPushConfiguration(Activity activity, GamebaseDataCallback<PushConfiguration> callback) {
			getInstance().setActivity(activity);
			PushDelegate.getPushConfiguration(getInstance().toastPush, activity, callback);
		}
		
		/**
		 * No activity is cached; only a context goes to the delegate.
		 */
		static GamebaseNotificationOptions getNotificationOptions(Context context) {
			return PushDelegate.getNotificationOptions(getInstance().toastPush, context);
		}
		
		
		/**
		 * Context-based like getNotificationOptions; the answer comes back through the callback.
		 */
		static void isPushEnabled(Context context, GamebaseDataCallback<Boolean> callback) {
			PushDelegate.isPushEnabled(getInstance().toastPush, context, callback);
		}
	}
	
	/**
	 * toastIap is passed as is and stays null until initializeModules creates it.
	 */
	public static final class PurchaseApi {
		@NeedActivityCache
		@NeedInitialized
		@NeedLoggedIn
		static void queryPurchasableItems(Activity activity, GamebaseDataCallback<List<PurchasableItem>> callback) {
			getInstance().setActivity(activity);
			PurchaseDelegate.queryPurchasableItems(getInstance().toastIap, activity, callback);
		}
		
		@NeedActivityCache
		@NeedInitialized
		@NeedLoggedIn
		static void queryProducts(Activity activity, GamebaseDataCallback<List<PurchasableItem>> callback) {
			getInstance().setActivity(activity);
			PurchaseDelegate.queryProducts(getInstance().toastIap, activity, callback);
		}
		
		@NeedActivityCache
		@NeedInitialized
		@NeedLoggedIn
		static void querySubscriptionStatus(Activity activity, PurchasableConfiguration purchasableConfiguration, GamebaseDataCallback<List<PurchasableSubscriptionStatus>> callback) {
			getInstance().setActivity(activity);
			PurchaseDelegate.querySubscriptionStatus(getInstance().toastIap, activity, purchasableConfiguration, callback);
		}
		
		@NeedActivityCache
		@NeedInitialized
		@NeedLoggedIn
		static void purchaseItem(Activity activity, String productId, GamebaseDataCallback<PurchasableReceipt> callback) {
			getInstance().setActivity(activity);
			// Passes a null payload; purchaseItemWithPayload uses the same delegate call with a
			// payload.
			PurchaseDelegate.purchaseItem(getInstance().toastIap, activity, productId, null, callback);
		}
		
		@NeedActivityCache
		@NeedInitialized
		@NeedLoggedIn
		static void queryReceipts(Activity activity, PurchasableConfiguration purchasableConfiguration, GamebaseDataCallback<List<PurchasableReceipt>> callback) {
			getInstance().setActivity(activity);
			PurchaseDelegate.queryReceipts(getInstance().toastIap, activity, purchasableConfiguration, callback);
		}
		
		@NeedActivityCache
		@NeedInitialized
		@NeedLoggedIn
		static void retryTransaction(Activity activity, GamebaseDataCallback<PurchasableRetryTransactionResult> callback) {
			getInstance().setActivity(activity);
			PurchaseDelegate.retryTransaction(getInstance().toastIap, activity, callback);
		}
	
		
		@NeedActivityCache
		@NeedInitialized
		@NeedLoggedIn
		static void purchaseItemWithPayload(Activity activity, String productId, String payload, GamebaseDataCallback<PurchasableReceipt> callback) {
			getInstance().setActivity(activity);
			PurchaseDelegate.purchaseItem(getInstance().toastIap, activity, productId, payload, callback);
		}
		
		
		@NeedActivityCache
		@NeedInitialized
		@NeedLoggedIn
		static void consumePurchase(Activity activity, long transactionId, GamebaseDataCallback<PurchasableReceipt> callback) {
			getInstance().setActivity(activity);
			// The transaction id goes unchanged to the delegate.
			PurchaseDelegate.consumePurchase(getInstance().toastIap, activity, transactionId, callback);
		}
		
		
		@NeedActivityCache
		@NeedInitialized
		@NeedLoggedIn
		static void restorePurchases(Activity activity, PurchasableConfiguration purchasableConfiguration, GamebaseDataCallback<List<PurchasableReceipt>> callback) {
			getInstance().setActivity(activity);
			PurchaseDelegate.restorePurchases(getInstance().toastIap, activity, purchasableConfiguration, callback);
		}
	}
	
	/**
	 * These methods pass the initialized flag and the terms field to GamebaseTermsNullChecker,
	 * which decides what to do when either is unset.
	 */
	static class TermsApi {
		@NeedActivityCache
		@NeedInitialized
		static void showTerms(Activity activity, GamebaseTermsConfiguration configuration, GamebaseDataCallback<GamebaseDataContainer> callback) {
			getInstance().setActivity(activity);
			GamebaseTermsNullChecker.showTerms(getInstance().isInitialized(), getInstance().terms, activity, configuration, callback);
		}
		
		@NeedActivityCache
		@NeedInitialized
		static void queryTerms(Activity activity, GamebaseDataCallback<GamebaseQueryTermsResult> callback) {
			getInstance().setActivity(activity);
			GamebaseTermsNullChecker.queryTerms(getInstance().isInitialized(), getInstance().terms, callback);
		}
		
		@NeedActivityCache
		@NeedInitialized
		static void updateTerms(Activity activity, GamebaseUpdateTermsConfiguration configuration, GamebaseCallback callback) {
			getInstance().setActivity(activity);
			GamebaseTermsNullChecker.updateTerms(getInstance().isInitialized(), getInstance().terms, configuration, callback);
		}
		
		/**
		 * Whether the terms in force are agreed; false while terms is null, whatever the init flag says.
		 */
		static boolean isTermsAgreed() {
			return GamebaseTermsNullChecker.isTermsAgreed(getInstance().terms);
		}
	}
	
	/**
	 * No init check: logging can be set up and used before, and apart from, Gamebase
	 * initialization.
	 */
	public static final class LoggerApi {
		public static void initLogger(Context context, LoggerConfiguration configuration) {
			LoggerDelegate.initLogger(context, configuration);
		}
		
		public static void logMessage(LogLevel level, String message) {
			LoggerDelegate.logMessage(level, message);
		}

		public static void logFormattedMessage(LogLevel level, String format, Object... args) {
			LoggerDelegate.logFormattedMessage(level, format, args);
		}

		public static void logWithParams(LogLevel level, String message, Map<String, String> params) {
			LoggerDelegate.logWithParams(level, message, params);
		}
		
		static void setUserField(String key, Object value) {
			LoggerDelegate.setUserField(key, value);
		}
		
		static void setLoggerListener(LoggerListener listener) {
			LoggerDelegate.setLoggerListener(listener);
		}
	}
	
	/**
	 * Without initialization these calls log a warning and drop the data; no callback or error
	 * reaches the caller.
	 */
	public static class GameDataApi {
		@NeedInitialized
		static void setGameUserData(GameUserData data) {
			if (!getInstance().isInitialized()) {
				Logger.w(TAG, "setGameUserData() : Gamebase is not initialized. Please initialize Gamebase first.");
				return;
			}
			
			getInstance().analyticsManager.setGameUserData(data);
		}
		
		@NeedInitialized
		static void traceLevelUp(LevelUpData levelUpData) {
			if (getInstance().isInitialized() == false) {
				Logger.w(TAG, "traceLevelUp() : Gamebase is not initialized. Please initialize Gamebase first.");
				return;
			}
			
			getInstance().analyticsManager.traceLevelUp(levelUpData);
		}
	}
	
	/**
	 * Returns null and ignores the setter until initialized, even though the language object
	 * exists from construction.
	 */
	public static class LanguageApi {
		public static String getDisplayLanguage() {
			if(getInstance().isInitialized() == false) {
				Logger.w(TAG, "Gamebase is not initialized. Please initialize Gamebase first.");
				return null;
			}
			return getInstance().language.getDisplayLanguageCode();
		}
		
		public static void setDisplayLanguage(String languageCode) {
			if(getInstance().isInitialized() == false) {
				Logger.w(TAG, "Gamebase is not initialized. Please initialize Gamebase first.");
				return;
			}
			getInstance().language.setDisplayLanguageCode(languageCode);
		}
	}
	public static class ImageNoticeApi {
		@NeedActivityCache
		@NeedInitialized
		static void showImageNotices(Activity activity, ImageNoticeConfiguration configuration, GamebaseCallback callback, GamebaseDataCallback<String> imageNoticeCallback) {
			// Checks the public initialized state, then the manager, then the activity; the
			// activity is cached only when all three pass.
			if (Gamebase.isInitialized() == false) {
				if(callback != null) {
					GamebaseException exception = GamebaseError.newError(DOMAIN, 1);
					callback.onCallback(exception);
				}
				return;
			}
			
			if(getInstance().imageNoticeManager == null) {
				if(callback != null) {
					// The manager is created in initializeModules only when a web socket manager
					// is present, so it can still be null here.
					GamebaseException exception = GamebaseError.newErrorWithAppendMessage(DOMAIN, 1, "'GamebaseCore.getInstance().imageNotice' is null");
					callback.onCallback(exception);
				}
				return;
			}
			
			if(activity == null) {
				if(callback != null) {
					GamebaseException exception = GamebaseError.newErrorWithAppendMessage(DOMAIN, 3, "activity is null");
					callback.onCallback(exception);
				}
				return;
			}
			
			getInstance().setActivity(activity);
			getInstance().imageNoticeManager.showImageNotices(activity, configuration, callback, imageNoticeCallback);
		}
		
		@NeedActivityCache
		static void closeImageNotices(Activity activity) {
			// A missing manager is reported as wrong usage and logged; no callback is involved.
			if(getInstance().imageNoticeManager == null) {
				GamebaseInternalReportKt.reportWrongUsage("closeImageNotices", "'GamebaseCore.getInstance().imageNotice' is null", null, null);
				Logger.w(TAG, "'GamebaseCore.getInstance().imageNotice' is null");
				return;
			}
			
			getInstance().setActivity(activity);
			getInstance().imageNoticeManager.closeImageNotices(activity);
		}
	}
	
	/**
	 * Both calls fail through the callback when not initialized or when the contact field is null,
	 * and fall back to a default built configuration when given null.
	 */
	public static class ContactApi {
		@NeedInitialized
		static void requestContactUrl(ContactConfiguration contactConfiguration, GamebaseDataCallback<String> callback) {
			if(getInstance().isInitialized() == false) {
				Logger.w(TAG, "Gamebase is not initialized. Please initialize Gamebase first.");
				if(callback != null) {
					callback.onCallback(null, GamebaseError.newErrorWithAppendMessage(DOMAIN, 1, "Gamebase is not initialized. Please initialize Gamebase first."));
				}
				return;
			}
			
			if(getInstance().contact == null) {
				Logger.w(TAG, "'GamebaseCore.getInstance().contact' is null");
				if(callback != null) {
					callback.onCallback(null, GamebaseError.newErrorWithAppendMessage(DOMAIN, 1, "'GamebaseCore.getInstance().contact' is null"));
				}
				return;
			}
			
			ContactConfiguration config = contactConfiguration;
			if(config == null) {
				config = ContactConfiguration.newBuilder().build();
			}
			
			getInstance().contact.requestContactUrl(config, (contactUrl, error) -> {
				if(callback != null) {
					callback.onCallback(contactUrl, error);
				}				
			});
		}
		
		@NeedActivityCache
		@NeedInitialized
		static void openContact(Activity activity, ContactConfiguration contactConfiguration, GamebaseCallback callback) {
			if(getInstance().isInitialized() == false) {
				Logger.w(TAG, "Gamebase is not initialized. Please initialize Gamebase first.");
				if(callback != null) {
					callback.onCallback(GamebaseError.newErrorWithAppendMessage(DOMAIN, 1, "Gamebase is not initialized. Please initialize Gamebase first."));
				}
				return;
			}
			
			if(getInstance().contact == null) {
				Logger.w(TAG, "'GamebaseCore.getInstance().contact' is null");
				if(callback != null) {
					callback.onCallback(GamebaseError.newErrorWithAppendMessage(DOMAIN, 1, "'GamebaseCore.getInstance().contact' is null"));
				}
				return;
			}
			
			getInstance().setActivity(activity);
			
			ContactConfiguration config = contactConfiguration;
			if(config == null) {
				config = ContactConfiguration.newBuilder().build();				
			}
			
			getInstance().contact.openContact(activity, config, (error) -> {
				if(callback != null) {
					callback.onCallback(error);
				}
			});
		}
	}
	
	/**
	 * No init check: the web view manager is built with the instance, so these calls work before
	 * initialize.
	 */
	public static class WebViewApi {
		@NeedActivityCache
		public static void openWebBrowser(Activity activity, String url) {
			getInstance().setActivity(activity);
			getInstance().webViewManager.openExternalBrowser(activity, url);
		}
		
		
		@NeedActivityCache
		public static void openWebView(Activity activity, String url,
									   GamebaseWebViewConfiguration webViewConfiguration, GamebaseCallback onCloseCallback,
									   List<String> schemeList, GamebaseDataCallback<String> onEventCallback) {
			getInstance().setActivity(activity);
			getInstance().webViewManager.openWebView(activity, url, webViewConfiguration, onCloseCallback, schemeList, onEventCallback);
		}
		
		
		@NeedActivityCache
		public static void closeWebView(Activity activity) {
			getInstance().setActivity(activity);
			// The activity is cached before this null check, so it is stored even when nothing
			// else happens.
			if (getInstance().webViewManager == null) {
				return;
			}
			getInstance().webViewManager.closeWebView(activity);
		}
		
		/**
		 * Hands the URL to the manager's scheme handling for the given web view, with no activity
		 * involved.
		 */
		public static void loadWebViewUrl(WebView target, String url) {
			if (getInstance().webViewManager == null) {
				return;
			}
			getInstance().webViewManager.processUserScheme(target, url);
		}
	}
}
