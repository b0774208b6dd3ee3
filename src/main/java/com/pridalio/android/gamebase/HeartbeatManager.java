/*
 * Keeps one shared heartbeat schedule that sends a presence heartbeat over the web socket every
 * two minutes while the app is in the foreground and a user token is held. initialize() supplies
 * the socket manager, scheduler and observer manager and registers for app state events.
 * Foreground, background and token updates then start or stop the schedule. Each response goes to
 * handleHeartbeatResult, which turns a few error codes into observer notifications.
 * heartbeatFuture marks whether a schedule is running, and lastHeartbeatTime keeps the spacing
 * between sends across stop and start.
 */
package com.pridalio.android.gamebase;

import android.util.Log;

import com.pridalio.android.gamebase.auth.data.AuthToken;
import com.pridalio.android.gamebase.base.Validate;
import com.pridalio.android.gamebase.base.GamebaseError;
import com.pridalio.android.gamebase.base.GamebaseException;
import com.pridalio.android.gamebase.base.lifecycle.AppStateListener;
import com.pridalio.android.gamebase.base.common.TextUtilsKt;
import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.android.gamebase.login.LoginListener;
import com.pridalio.android.gamebase.launching.data.LaunchingInfo;
import com.pridalio.android.gamebase.websocket.ApiResponse;
import com.pridalio.android.gamebase.websocket.ResponseCallback;
import com.pridalio.android.gamebase.observer.ObserverData;
import com.pridalio.android.gamebase.presence.PresenceHeartbeat;
import com.pridalio.android.gamebase.observer.LaunchingObserver;
import com.pridalio.android.gamebase.listener.ObserverListener;
import com.pridalio.android.gamebase.listener.ObserverNotifier;

import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public final class HeartbeatManager extends LaunchingObserver implements LoginListener, AppStateListener {

    private static final String TAG = "GamebaseHeartbeat";

    /**
     * Heartbeat 요청 시간 간격. (단위: ms)
     */
    private final static int HEARTBEAT_REQUEST_INTERVAL = 60 * 2 * 1000;

    public static HeartbeatManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * Private so that getInstance() is the only way to reach the manager.
     */
    private HeartbeatManager() {}

    /**
     * Launching info changes have no effect on the heartbeat.
     */
    @Override
    public void onLaunchingInfoUpdate(LaunchingInfo launchingInfo) {}

    @Override
    public void onEnterForeground() {
        Logger.d(TAG, "onEnterForeground()");

        // start() does nothing if a schedule already runs or no valid token is held, so repeated
        // foreground events never stack schedules.
        start();
    }

    @Override
    public void onEnterBackground() {
        Logger.d(TAG, "onEnterBackground()");

        // lastHeartbeatTime is kept, so coming back to the foreground early waits out the rest of
        // the interval instead of sending at once.
        stop();
    }

    @Override
    public void onAuthTokenUpdate(AuthToken authToken, String idPCode, String thirdIdPCode) {
        // The old token must be read before it is overwritten, so a token change can be detected
        // below.
        final String oldAccessToken;
        if (this.authToken != null) {
            oldAccessToken = this.authToken.getAccessToken();
        } else {
            oldAccessToken = null;
        }
        this.authToken = authToken;
        this.idPCode = idPCode;
        this.thirdIdPCode = thirdIdPCode;

        String accessToken = authToken.getAccessToken();
        // idPCode is also required here, though hasValidToken() does not check it.
        if (accessToken == null || this.authToken.getUserId() == null || idPCode == null) {
            stop();
            return;
        }

        // On a new token (compared ignoring case) the running schedule is replaced and the time is
        // reset, so the first heartbeat with the new token goes out at once. With the same token,
        // start() returns early and the running schedule continues untouched.
        if (isScheduled() && !accessToken.equalsIgnoreCase(oldAccessToken)) {
            stop();
            resetLastHeartbeatTime();
        }
        start();
    }

    /**
     * Manager를 초기화 합니다.
     */
    public void initialize(GamebaseWebSocketManager webSocketManager,
                           ScheduledExecutorService scheduler,
                           GamebaseObserverManager observerManager) {
        // Must run before start(), which uses the scheduler, and before any response arrives,
        // since responses use the observer manager. Resetting the time makes the first heartbeat
        // go out with no delay.
        Logger.d(TAG, "initialize()");
        this.webSocketManager = webSocketManager;
        this.scheduler = scheduler;
        this.observerManager = observerManager;

        resetLastHeartbeatTime();

        // Calling initialize() again cancels a running schedule without restarting it. A later
        // foreground event or token update restarts it.
        if (isScheduled()) {
            stop();
        }

        // From here on, onEnterForeground and onEnterBackground drive start() and stop().
        AppStateSource.getInstance().addListener(this);
    }

    /**
     * AuthToken이 유효한지 체크합니다.
     */
    private boolean hasValidToken() {
        return authToken != null && authToken.getUserId() != null && authToken.getAccessToken() != null;
    }

    /**
     * Heartbeat 요청이 스케줄 되어 있는지 여부를 리턴합니다.
     */
    private boolean isScheduled() {
        // stopSchedule() sets the future back to null, so null always means nothing is scheduled.
        return heartbeatFuture != null;
    }

    public void clearObservers() {
        observers.clear();
    }

    public void addObserver(ObserverNotifier observer) {
        observers.add(observer);
    }

    public void removeObserver(ObserverNotifier observer) {
        observers.remove(observer);
    }

    /**
     * Heartbeat 요청을 시작합니다.
     */
    public void start() {
        Logger.d(TAG, "start()");

        if (isScheduled()) {
            return;
        }

        if (!hasValidToken()) {
            Logger.d(TAG, "Login is required.");
            return;
        }

        startSchedule();
    }

    /**
     * Heartbeat 요청을 종료합니다.
     */
    public void stop() {
        Logger.d(TAG, "stop()");

        stopSchedule();
    }

    private void sendHeartbeat() {
        Logger.d(TAG, "requestHeartbeat()");

        final ResponseCallback responseHandler = (socket, response, exception) -> handleHeartbeatResult(response, exception);

        // Runs on the scheduler thread at each tick. If a field is missing, only this tick is
        // skipped: the schedule keeps running and lastHeartbeatTime is not updated.
        String userId = authToken.getUserId();
        String accessToken = authToken.getAccessToken();
        if (userId == null || accessToken == null || idPCode == null) {
            Logger.d(TAG, "Login is required.");
            return;
        }

        PresenceHeartbeat request = new PresenceHeartbeat(userId, accessToken, idPCode, thirdIdPCode);
        webSocketManager.request(request, responseHandler);

        // The time is taken when the request is handed off, not when the reply arrives.
        // startSchedule() measures its delay from it.
        lastHeartbeatTime = System.currentTimeMillis();
    }

    /**
     * Heartbeat 요청 Response가 수신되었을 때 처리하는 Handler 입니다.
     */
    private void handleHeartbeatResult(ApiResponse response, GamebaseException exception) {
        // Transport errors are only logged; neither the observer manager nor the observers hear
        // about them.
        if (exception != null) {
            Logger.v(TAG, "Request heartbeat socket error: " + Log.getStackTraceString(exception));
            return;
        }

        Validate.checkNotNull(response, "response");
        if (response.isSuccess()) {
            Logger.v(TAG, "Request heartbeat successful.");
        } else {
            Logger.v(TAG, "Request heartbeat failed (" + response.getMessage() + ")");
        }

        int errorCode = response.getErrorCode();
        // For codes outside the switch this is overwritten with -1, which makes the check below
        // skip all notification.
        int privateErrorCode = GamebaseError.newClientErrorCode(errorCode, "");
        String errorMessage = null;

        // Only these three codes are acted on. -4010003 goes to LogoutHelper and returns without
        // notifying anyone. The other two are reported to the observer manager and the observers.
        switch (errorCode) {
            case -4010003:
                LogoutHelper.handleHeartbeatResponse(response);
                return;

            case -4010205:
                // This fallback text stays if the localized lookup throws. Any exception from the
                // lookup is ignored.
                errorMessage = "YOU ARE BANNED USER.";

                try {
                    errorMessage = GamebaseSystemInfo.getInstance().getGamebaseLanguage()
                            .getLocalizedStringValue("ban_user_message");
                } catch (Exception ignored) {
                }
                break;

            case -4010204:
                break;

            default:
                // Other error codes are not reported.
                privateErrorCode = -1;
                break;
        }

        if (privateErrorCode != -1) {
            ObserverData.Builder builder = new ObserverData.Builder("heartbeat").setCode(privateErrorCode);
            // Only the -4010205 case sets a message, so -4010204 is published with its code alone.
            if (!TextUtilsKt.isEmpty(errorMessage)) {
                builder.setMessage(errorMessage);
            }
            ObserverData data = builder.build();

            // The observer manager is told before the observers, and it must have been passed to
            // initialize().
            observerManager.publish(data);

            notifyObservers(data);
        }
    }

    private void notifyObservers(ObserverData data) {
        // Members of the set that are not ObserverListener are skipped silently.
        for (ObserverNotifier observer : observers) {
            if (observer instanceof ObserverListener) {
                ((ObserverListener) observer).onUpdate(data);
            }
        }
    }

    /**
     * Heartbeat 요청 시간을 리셋합니다.
     */
    private void resetLastHeartbeatTime() {
        lastHeartbeatTime = 0;
    }

    private void startSchedule() {
        Logger.d(TAG, "startSchedule()");

        long curTime = System.currentTimeMillis();
        // The delay covers what is left of the interval plus 200 ms. For example, a heartbeat
        // 30,000 ms ago gives 120000 - 30000 + 200 = 90200 ms. After a reset, the time is 0, so
        // the result is negative and clamped to 0.
        long delay = HEARTBEAT_REQUEST_INTERVAL - (curTime - lastHeartbeatTime) + 200;
        if (delay < 0) {
            delay = 0;
        }
        // After the first run, sends follow every 120,000 ms at a fixed rate, and the returned
        // future is the only handle for stopping them.
        heartbeatFuture = scheduler.scheduleAtFixedRate(this::sendHeartbeat,
                delay,
                HEARTBEAT_REQUEST_INTERVAL,
                TimeUnit.MILLISECONDS);
    }

    private void stopSchedule() {
        Logger.d(TAG, "stopSchedule()");

        if (heartbeatFuture != null) {
            // Passing false lets a sendHeartbeat already running finish rather than interrupting
            // it.
            heartbeatFuture.cancel(false);
            heartbeatFuture = null;
        }
    }

    private GamebaseWebSocketManager webSocketManager;
    private ScheduledExecutorService scheduler;
    private ScheduledFuture heartbeatFuture;
    private GamebaseObserverManager observerManager;

    private AuthToken authToken; // AuthToken 관련정보
    private String idPCode;
    private String thirdIdPCode;
    /**
     * A value of 0 makes the next startSchedule() send with no delay.
     */
    private long lastHeartbeatTime; // 마지막 Heartbeat 요청 시간

    /**
     * The copy-on-write set lets notifyObservers iterate on the scheduler thread while other
     * threads add or remove entries. Adding the same observer twice keeps a single entry.
     */
    private CopyOnWriteArraySet<ObserverNotifier> observers = new CopyOnWriteArraySet<>();

    /**
     * The holder class is initialized on first access, so the single instance is created lazily
     * and only once.
     */
    private static class InstanceHolder {
        private static final HeartbeatManager INSTANCE = new HeartbeatManager();
    }

}
