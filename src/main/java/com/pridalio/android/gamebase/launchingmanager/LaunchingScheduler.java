/*
 * Polls the launching status on a ScheduledExecutorService at a fixed rate and forwards each
 * successful status to one listener. start schedules pollLaunchingStatus, stop cancels it, and a
 * non-null scheduledTask is what marks the scheduler as running.
 */
package com.pridalio.android.gamebase.launchingmanager;

import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.android.gamebase.launching.data.LaunchingStatus;
import com.pridalio.android.gamebase.launching.listeners.LaunchingStatusUpdateListener;

import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * A class that manages LaunchingSchedule
 */
public final class LaunchingScheduler {
    private final LaunchingClient client;
    private final ScheduledExecutorService executor;
    private final long intervalMillis;

    /**
     * Non-null exactly while a poll is scheduled; isRunning reads it.
     */
    private ScheduledFuture scheduledTask;

    private LaunchingStatusUpdateListener updateListener;

    public LaunchingScheduler(LaunchingClient client, ScheduledExecutorService executor, long interval) {
        this.client = client;
        this.executor = executor;
        this.intervalMillis = interval;
    }

    /**
     * Set the callback to receive the changes in State by scheduling
     */
    public void setUpdateListener(LaunchingStatusUpdateListener listener) {
        updateListener = listener;
    }

    /**
     * Start scheduling
     */
    public void start() {
        Logger.d("LaunchingScheduler", "startSchedule()");

        // Repeated start calls keep a single periodic task.
        if (isRunning()) {
            return;
        }

        // The first poll waits one full interval: with 60000 ms, polls run at 60 s, 120 s and so
        // on; a non-positive interval makes scheduleAtFixedRate throw.
        scheduledTask = executor.scheduleAtFixedRate(this::pollLaunchingStatus, intervalMillis, intervalMillis, TimeUnit.MILLISECONDS);
    }

    /**
     * Stop scheduling
     */
    public void stop() {
        Logger.d("LaunchingScheduler", "stopSchedule()");
        if (scheduledTask != null) {
            // cancel(false) lets a poll that is already running finish, and its reply can still
            // reach the listener.
            scheduledTask.cancel(false);
            scheduledTask = null;
        }
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        Logger.d("LaunchingScheduler", "finalize()");
    }

    public boolean isRunning() {
        return scheduledTask != null;
    }

    private void notifyListener(LaunchingStatus status) {
        if (updateListener != null) {
            updateListener.onUpdate(status);
        }
    }

    /**
     * Failed requests are dropped, so the listener only ever sees statuses from successful
     * replies.
     */
    private void pollLaunchingStatus() {
        Logger.d("LaunchingScheduler", "requestGetLaunchingStatus()");
        client.requestGetLaunchingStatus((data, error) -> {
            if (error == null) {
                // Notify the listener only when the request is successful
                notifyListener(data);
            }
        });
    }
}
