/*
 * Keeps one LaunchingManager that polls launching information and reacts to what it returns.
 * startLaunching sends a failure to the failure listeners and an optional update popup. A success
 * runs the completion handler, the sandbox toast, the notice and the status popup, then the
 * caller's callback, each step waiting for the one before. Info updates go to registered
 * listeners, and status changes are published to observers as "launching" data. Foreground,
 * background and user-token changes stop or restart polling, and most methods dereference
 * launchingManager, so an initialize call must come first.
 */
package com.pridalio.android.gamebase;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.pridalio.android.gamebase.auth.data.AuthToken;
import com.pridalio.android.gamebase.base.GamebaseException;
import com.pridalio.android.gamebase.base.PreferencesUtil;
import com.pridalio.android.gamebase.base.common.TextUtilsKt;
import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.android.gamebase.base.ui.SimpleToast;
import com.pridalio.android.gamebase.error.data.UpdateInfo;
import com.pridalio.android.gamebase.login.LoginListener;
import com.pridalio.android.gamebase.base.lifecycle.AppStateListener;
import com.pridalio.android.gamebase.launching.data.LaunchingInfo;
import com.pridalio.android.gamebase.launching.data.LaunchingStatus;
import com.pridalio.android.gamebase.launching.listeners.LaunchingStatusUpdateListener;
import com.pridalio.android.gamebase.launching.ui.LaunchingStatusPopup;
import com.pridalio.android.gamebase.observer.ObserverData;
import com.pridalio.android.gamebase.launchingmanager.LaunchingManager;
import com.pridalio.android.gamebase.launchingmanager.LaunchingSession;
import com.pridalio.android.gamebase.listener.BaseLaunchingListener;
import com.pridalio.android.gamebase.listener.LaunchingFailedListener;
import com.pridalio.android.gamebase.listener.LaunchingInfoListener;
import com.pridalio.android.gamebase.notice.NoticeHandler;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.TimeUnit;

/**
 * It's an internal class to handle functions about launching.
 */
final class GamebaseLaunching
    implements LaunchingSession
    , LaunchingStatusUpdateListener
    , LaunchingInfoListener
    , LoginListener
    , AppStateListener {

    /**
     * Copy-on-write, so listeners can be added or cleared while a notify loop is iterating; adding
     * an equal listener twice keeps one copy.
     */
    private Set<BaseLaunchingListener> listeners = new CopyOnWriteArraySet<>();

    private final LaunchingStatusPopup statusPopup;
    private final NoticeHandler noticeHandler;
    /**
     * Null until the first initialize and replaced by each later one; getLaunchingInfo treats null
     * as not initialized.
     */
    private LaunchingManager launchingManager;
    /**
     * Milliseconds of the last time a notice was shown, loaded from preferences at construction (0
     * if never saved) and reported as the session's client timestamp.
     */
    private long lastCheckedNoticeTime;

    /**
     * Checked by both the status popup and the update popup; false until setPopupEnabled is
     * called.
     */
    private boolean showPopup;

    /**
     * Whether show launching popup
     *
     * @param showPopup the status
     */
    void setPopupEnabled(boolean showPopup) {
        this.showPopup = showPopup;
    }

    /**
     * A lazy-initialization holder class for GamebaseLaunching's singleton.
     */
    private static class Holder {
        /**
         * Built on the first getInstance call, when the JVM initializes Holder, which runs once
         * even with concurrent callers.
         */
        private static final GamebaseLaunching INSTANCE = new GamebaseLaunching();
    }

    private GamebaseLaunching() {
        statusPopup = new LaunchingStatusPopup();
        noticeHandler = new NoticeHandler();
        lastCheckedNoticeTime = loadLastCheckedNoticeTime();
    }

    public static GamebaseLaunching getInstance() {
        return Holder.INSTANCE;
    }

    /**
     * Return to indicate whether launching popup can be displayed
     *
     * @return the status
     */
    private boolean isShowPopup() {
        return showPopup;
    }

    private long loadLastCheckedNoticeTime() {
        // Same key that saveLastCheckedNoticeTime writes; 0 when nothing was stored yet.
        return PreferencesUtil.getLong("launching_last_checked_notice_time", 0);
    }

    void initialize(boolean showPopup) {
        /*
         * Stops LaunchingManager timer and creates new timer.
         */
        Logger.d("GamebaseLaunching", "initialize()");
        // Stopping the old manager before replacing it keeps two managers from polling at the same
        // time after a repeated initialize.
        if (launchingManager != null) {
            launchingManager.stop();
        }

        // Two durations go in as milliseconds, 120000 and 30000, and this object fills both
        // listener arguments.
        launchingManager =
            new LaunchingManager(
            GamebaseCore.getInstance().getScheduledExecutor(),
            TimeUnit.MINUTES.toMillis(2),
            TimeUnit.SECONDS.toMillis(30),
            this,
            this);
        // This object is the session, so its getDeviceId, getUserId and getClientTimestamp are
        // what the manager is given.
        launchingManager.setSession(this);

        setPopupEnabled(showPopup);
    }

    /**
     * Starts launching with the popup setting given before; the app's foreground and background
     * then pause and resume the polling.
     */
    void initialize(Activity activity, GamebaseDataCallback<LaunchingInfo> callback) {
        initialize(showPopup);
        // After this, onEnterBackground stops polling and onEnterForeground restarts it.
        AppStateSource.getInstance().addListener(this);
        startLaunching(activity, callback);
    }

    /**
     * Stops the polling and forgets the listeners; GamebaseCore adds them again at each initialize.
     */
    void release() {
        if (launchingManager != null) {
            launchingManager.stop();
        }
        // launchingManager is stopped but kept, so getLaunchingInfo still returns the manager's
        // last info after release.
        clearListeners();
    }

    @Override
    public String getDeviceId() {
        return AuthManager.getInstance().getDeviceId();
    }

    @Override
    public String getUserId() {
        return AuthManager.getInstance().getUserId();
    }

    @Override
    public long getClientTimestamp() {
        return lastCheckedNoticeTime;
    }

    LaunchingInfo getLaunchingInfo() {
        // A null manager means no initialize yet; the message names GamebaseCore or this class
        // depending on whether the core reports itself initialized, and null is returned instead
        // of throwing.
        if (launchingManager == null) {
            String causeMessage;
            if (!GamebaseCore.getInstance().isInitialized()) {
                causeMessage = "The Gamebase SDK must be initialized before calling getLaunchingInfo";
            } else {
                causeMessage = "The GamebaseLaunching must be initialized before calling getLaunchingInfo";
            }
            Logger.e("GamebaseLaunching", causeMessage);
            return null;
        }

        return launchingManager.getLaunchingInfo();
    }

    LaunchingStatus getLaunchingStatus() {
        LaunchingInfo launchingInfo = getLaunchingInfo();
        if (launchingInfo != null) {
            return launchingInfo.getStatus();
        }
        return null;
    }

    /**
     * 0 stands for no status, when there is no info or the info has no status.
     */
    int getLaunchingStatusCode() {
        LaunchingStatus status = getLaunchingStatus();
        if (status != null) {
            return status.getCode();
        }
        return 0;
    }

    boolean isSandbox() {
        LaunchingInfo info = getLaunchingInfo();
        if (info == null) {
            // Unlike the other getters, this one throws when no launching info is available.
            throw new IllegalStateException("Gamebase is not initialized yet. Please initialize the gamebase first and call this method.");
        }

        // Case-insensitive, so "sandbox" counts; a null app type code gives false.
        return "SANDBOX".equalsIgnoreCase(info.getAppTypeCode());
    }

    /**
     * Adds a launching listener
     *
     * @param listener the listener
     */
    void addListener(BaseLaunchingListener listener) {
        // Null listeners are dropped so the notify loops never see one.
        if (listener == null) {
            return;
        }

        listeners.add(listener);
    }

    void clearListeners() {
        listeners.clear();
    }

    private void notifyLaunchingInfoUpdate(LaunchingInfo launchingInfo) {
        // Only listeners implementing LaunchingInfoListener are called; an exception from one is
        // logged and the loop goes on to the rest.
        for (BaseLaunchingListener listener : listeners) {
            try {
                if (listener instanceof LaunchingInfoListener) {
                    ((LaunchingInfoListener) listener).onLaunchingInfoUpdate(launchingInfo);
                }
            } catch (Exception e) {
                Logger.w("GamebaseLaunching", "Exception occur when Gamebase is on looping for notifying launchingInfo update event.");
                Logger.w("GamebaseLaunching", e.getMessage());
            }
        }
    }

    private void notifyLaunchingFailed(GamebaseException gamebaseException) {
        // Same pattern as the info loop, for LaunchingFailedListener only.
        for (BaseLaunchingListener listener : listeners) {
            try {
                if (listener instanceof LaunchingFailedListener) {
                    ((LaunchingFailedListener) listener).onGetLaunchingFailed(gamebaseException);
                }
            } catch (Exception e) {
                Logger.w("GamebaseLaunching", "Exception occur when Gamebase is on looping for notifying launching fail event.");
                Logger.w("GamebaseLaunching", e.getMessage());
            }
        }
    }

    /**
     * Memory and preferences change together, so a later process start loads the same value.
     */
    private void updateLastCheckedNoticeTime(long timestamp) {
        lastCheckedNoticeTime = timestamp;
        saveLastCheckedNoticeTime(lastCheckedNoticeTime);
    }

    void startLaunching(final Activity activity, final GamebaseDataCallback<LaunchingInfo> gamebaseLaunchingCallback) {
        Logger.d("GamebaseLaunching", "startLaunching()");
        launchingManager.start(new GamebaseDataCallback<LaunchingInfo>() {
            @Override
            public void onCallback(LaunchingInfo data, GamebaseException exception) {
                // Failure path: listeners hear first, then the update popup, and the caller's
                // callback only runs once that popup closes (at once if none is shown).
                if (exception != null) {
                    notifyLaunchingFailed(exception);

                    showUpdatePopup(activity, exception, new LaunchingStatusPopup.OnClosedListener() {
                        @Override
                        public void onClosed() {
                            if (gamebaseLaunchingCallback != null) {
                                gamebaseLaunchingCallback.onCallback(data, exception);
                            }
                        }
                    });
                    // Skips every success step: no completion handler, toast, notice or status
                    // popup.
                    return;
                }

                // The completion handler runs before any UI, so it is not held up by popups.
                LaunchingCompletedHandler.getInstance().onLaunchingCompleted(GamebaseLaunching.this);

                if (isSandbox()) {
                    SimpleToast.showToast(activity, "Sandbox environment...", Toast.LENGTH_SHORT);
                }

                // Chain: notice (if any), then status popup, then the callback with a null
                // exception; each step starts from the previous step's done or closed listener.
                showNoticeIfNeeded(activity, data, new NoticeHandler.OnDoneListener() {
                    @Override
                    public void onDone() {
                        showLaunchingStatusPopup(activity, data, new LaunchingStatusPopup.OnClosedListener() {
                            @Override
                            public void onClosed() {
                                if (gamebaseLaunchingCallback != null) {
                                    gamebaseLaunchingCallback.onCallback(data, null);
                                }
                            }
                        });
                    }
                });
            }
        });
    }

    /**
     * Get the status of current launching information.
     *
     * @param gamebaseCallback The callback to receive the launching status.
     *
     */
    void requestGetLaunchingStatusIfNeedUpdate(GamebaseDataCallback<LaunchingStatus> gamebaseCallback) {
        Logger.d("GamebaseLaunching", "requestGetLaunchingStatusIfNeedUpdate()");

        // Without a needed update, the cached status is returned synchronously (possibly null);
        // otherwise the manager makes the request and delivers the callback, which may be null.
        if (!launchingManager.needsUpdate()) {
            if (gamebaseCallback != null) {
                gamebaseCallback.onCallback(getLaunchingStatus(), null);
            }
            return;
        }

        launchingManager.requestGetLaunchingStatus(gamebaseCallback);
    }

    @Override
    public void onUpdate(LaunchingStatus status) {
        notifyLaunchingStatusChanged(status);
    }

    private void notifyLaunchingStatusChanged(LaunchingStatus status) {
        Logger.d("GamebaseLaunching","onChangedLaunchingStatus()");
        // Published as "launching" with the status code and message; status must not be null.
        final ObserverData data = new ObserverData.Builder("launching")
            .setCode(status.getCode())
            .setMessage(status.getMessage())
            .build();
        GamebaseObserverManager.getInstance().publish(data);
    }

    @Override
    public void onLaunchingInfoUpdate(final LaunchingInfo launchingInfo) {
        notifyLaunchingInfoUpdate(launchingInfo);
    }

    @Override
    public void onEnterForeground() {
        Logger.d("GamebaseLaunching", "onEnterForeground()");
        // Null callback: polling resumes without the completion handler, notice or popups that
        // startLaunching's callback drives.
        launchingManager.start(null);
    }

    @Override
    public void onEnterBackground() {
        Logger.d("GamebaseLaunching", "onEnterBackground()");
        launchingManager.stop();
    }

    @Override
    public void onAuthTokenUpdate(AuthToken authToken, String idPCode, String thirdIdPCode) {
        Logger.d("GamebaseLaunching", "onAuthTokenUpdate()");
        // Restarts only when the new token carries a non-empty user id, so later polls read that
        // id through getUserId; authToken must not be null.
        if (!TextUtilsKt.isEmpty(authToken.getUserId())) {
            launchingManager.stop();
            launchingManager.start(null);
        }
    }

    private void showLaunchingStatusPopup(final Activity activity,
                                          final LaunchingInfo launchingInfo,
                                          LaunchingStatusPopup.OnClosedListener onClosed) {
        Logger.d("GamebaseLaunching", "showLaunchingStatusPopup()");
        // With popups off the close listener runs at once so the chain in startLaunching still
        // reaches the callback.
        if (!isShowPopup()) {
            onClosed.onClosed();
            return;
        }

        statusPopup.show(activity, launchingInfo, new LaunchingStatusPopup.OnClosedListener() {
            @Override
            public void onClosed() {
                Logger.v("GamebaseLaunching", "Launching status popup closed.");

                // After the user closes the popup, the manager's latest info is checked; its
                // status must not be null.
                final LaunchingInfo latestLaunchingInfo = launchingManager.getLaunchingInfo();
                if (!GamebaseCore.isSuccessStatusCode(latestLaunchingInfo.getStatus().getCode())) {
                    // A non-success code reopens the popup through a post to the main looper,
                    // after this close handling ends; the reopened popup repeats the same check,
                    // so it keeps coming back while the status stays non-success.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            showLaunchingStatusPopup(activity, latestLaunchingInfo, new LaunchingStatusPopup.OnClosedListener() {
                                @Override
                                public void onClosed() {
                                    // Do nothing
                                }
                            });
                        }
                    });
                }

                // The caller's listener runs right away even when the popup is about to reopen, so
                // the launch callback is not held up.
                onClosed.onClosed();
            }
        });
    }

    private void showUpdatePopup(final Activity activity,
                                 final GamebaseException exception,
                                 LaunchingStatusPopup.OnClosedListener onClosed) {
        final UpdateInfo info = UpdateInfo.from(exception);
        // No update info from the exception, or popups off, skips straight to onClosed.
        if (info == null || !isShowPopup()) {
            onClosed.onClosed();
            return;
        }

        statusPopup.show(activity, info, LaunchingStatusPopup.RequiredUpdatePopupType.UNREGISTERED_CLIENT_VERSION, onClosed);
    }

    private void showNoticeIfNeeded(final Activity activity,
                                    final LaunchingInfo launchingInfo,
                                    NoticeHandler.OnDoneListener onDone) {
        // No notice info: onDone runs directly, and a null onDone is tolerated.
        if (!launchingInfo.hasNoticeInfo()) {
            if (onDone != null) {
                onDone.onDone();
            }
            return;
        }

        // Stored before the notice is shown, so the time is kept even if the notice is never
        // closed.
        updateLastCheckedNoticeTime(System.currentTimeMillis());
        noticeHandler.show(activity, launchingInfo.getNoticeInfo(), onDone);
    }

    private void saveLastCheckedNoticeTime(final long timestamp) {
        PreferencesUtil.putLong("launching_last_checked_notice_time", timestamp);
    }

    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // Forwarded to both the popup and the notice handler.
        statusPopup.onActivityResult(requestCode, resultCode, data);
        noticeHandler.onActivityResult(requestCode, resultCode, data);
    }

    String getAppKey(String partnerCode) {
        LaunchingInfo info = getLaunchingInfo();
        if (info != null) {
            // Null when there is no launching info.
            return info.getAppKey(partnerCode);
        }
        return null;
    }
}
