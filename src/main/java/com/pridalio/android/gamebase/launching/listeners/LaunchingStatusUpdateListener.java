/*
 * Callback interface with a single method, called with each polled status in turn.
 */
package com.pridalio.android.gamebase.launching.listeners;

import com.pridalio.android.gamebase.launching.data.LaunchingStatus;

/**
 * Told of each launching status that polling brings.
 */
public interface LaunchingStatusUpdateListener {
    void onUpdate(LaunchingStatus launchingStatus);
}
