package com.pridalio.android.gamebase.launchingmanager;

import com.pridalio.android.gamebase.GamebaseDataCallback;
import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.android.gamebase.launching.data.LaunchingInfo;
import com.pridalio.android.gamebase.launching.data.LaunchingStatus;
import com.pridalio.android.gamebase.launching.listeners.LaunchingStatusUpdateListener;
import com.pridalio.android.gamebase.listener.LaunchingInfoListener;

import java.util.concurrent.ScheduledExecutorService;

/**
 * A class that manages the Launching data
 */
public class LaunchingManager implements LaunchingStatusUpdateListener {
    private final LaunchingClient client;
    private final LaunchingScheduler scheduler;
    /**
     * Maximum age of launchingInfo before start fetches it in full again instead of checking only
     * the status.
     */
    private final long updateIntervalMillis;

    private LaunchingStatusUpdateListener updateListener;
    private LaunchingInfoListener launchingObserver;

    private LaunchingInfo launchingInfo;

    /**
     * Set on every successful full fetch and status check. A value of 0 makes needsUpdate true
     * once launchingInfo exists.
     */
    private long lastUpdateTime;

    public LaunchingManager(ScheduledExecutorService executor,
                            long intervalMillis,
                            long updateIntervalMillis,
                            LaunchingStatusUpdateListener updateListener,
                            LaunchingInfoListener launchingObserver) {
        client = new LaunchingClient();
        scheduler = new LaunchingScheduler(client, executor, intervalMillis);
        // The manager receives the scheduler's polled statuses through onUpdate.
        scheduler.setUpdateListener(this);
        this.updateIntervalMillis = updateIntervalMillis;
        this.updateListener = updateListener;
        this.launchingObserver = launchingObserver;
    }

    public void setSession(LaunchingSession session) {
        client.setSession(session);
    }

    /**
     * Request Launching only when necessary
     */
    public void start(GamebaseDataCallback<LaunchingInfo> callback) {
        Logger.d("LaunchingManager", "start()");

        // Wrap the callback so that the scheduler is started before the result is delivered
        GamebaseDataCallback<LaunchingInfo> wrappedCallback = (data, error) -> {
            // Also runs on failure, so polling begins after the first attempt whatever its
            // outcome.
            if (!scheduler.isRunning()) {
                scheduler.start();
            }

            if (callback != null) {
                callback.onCallback(data, error);
            }
        };

        if (needsUpdate() == false) {
            // The stored launching info is passed on together with the status request's error
            requestGetLaunchingStatus((status, error) -> wrappedCallback.onCallback(launchingInfo, error));
        } else {
            updateLaunchingInfo(wrappedCallback);
        }
    }

    /**
     * Request UpdateLaunching (full)
     */
    public void updateLaunchingInfo(GamebaseDataCallback<LaunchingInfo> callback) {
        Logger.d("LaunchingManager", "updateLaunchingInfo()");
        client.requestGetLaunching((data, error) -> {
            if (error == null) {
                // Store the launching info only when the request is successful
                handleLaunchingInfo(data);
            }
            if (callback != null) {
                callback.onCallback(data, error);
            }
        });
    }

    /**
     * Stops only the polling; the stored launchingInfo and lastUpdateTime are kept.
     */
    public void stop() {
        Logger.d("LaunchingManager", "stop()");
        scheduler.stop();
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        Logger.d("LaunchingManager", "finalize()");
    }

    /**
     * Callback to be received when there is a change in state
     *
     * If the status is not the same as that in LaunchingInfo,
     * call updateLaunchingInfo() to update the entire launching information
     */
    @Override
    public void onUpdate(LaunchingStatus launchingStatus) {
        // There is nothing to compare against until the first full fetch has stored launchingInfo.
        if (launchingInfo == null) {
            return;
        }

        handleLaunchingStatus(launchingStatus);
    }

    /**
     * Makes the next start do a full fetch instead of a status check.
     */
    public void resetLastUpdateTime() {
        lastUpdateTime = 0;
    }

    public LaunchingInfo getLaunchingInfo() {
        return launchingInfo;
    }

    /**
     * Request GetLaunchingStatus
     *
     * If the launching status is changed, call updateLaunchingInfo()
     * to update the entire launching infromation
     */
    public void requestGetLaunchingStatus(GamebaseDataCallback<LaunchingStatus> callback) {
        Logger.d("LaunchingManager", "requestGetLaunchingStatus()");
        client.requestGetLaunchingStatus((data, error) -> {
            if (error == null) {
                // Compare the status only when the request is successful
                handleLaunchingStatus(data);
            }
            if (callback != null) {
                callback.onCallback(data, error);
            }
        });
    }

    /**
     * Store LaunchingInfo and pass it to the upper module through callback
     */
    private void handleLaunchingInfo(LaunchingInfo launchingInfo) {
        Logger.d("LaunchingManager", "onUpdateLaunchingInfo()");
        if (launchingObserver != null) {
            // The observer runs before the field is assigned, so getLaunchingInfo still returns
            // the old value during this call.
            launchingObserver.onLaunchingInfoUpdate(launchingInfo);
        }

        this.launchingInfo = launchingInfo;
        this.lastUpdateTime = System.currentTimeMillis();
    }

    /**
     * Compare the existing status with the new status
     *
     * If the two statues are not the same,
     * update the whole Launching information and
     * pass it to the upper module through callback
     */
    private void handleLaunchingStatus(LaunchingStatus launchingStatus) {
        Logger.d("LaunchingManager", "onGetLaunchingStatus()");
        int prevCode = launchingInfo.getStatus().getCode();
        // A successful status check counts as fresh, which postpones the next full fetch in
        // start.
        this.lastUpdateTime = System.currentTimeMillis();

        if (prevCode != launchingStatus.getCode()) {
            // Update the whole launching information without a callback
            updateLaunchingInfo(null);
            // The listener gets only the new status; the refreshed info reaches launchingObserver
            // through handleLaunchingInfo.
            updateListener.onUpdate(launchingStatus);
        }
    }

    public boolean needsUpdate() {
        if (launchingInfo == null) {
            return true;
        }

        long currentTime = System.currentTimeMillis();
        // The bound is inclusive: with a 60000 ms interval, an age of exactly 60000 ms still
        // counts as fresh.
        if (currentTime - lastUpdateTime <= updateIntervalMillis) {
            return false;
        }

        return true;
    }
}
