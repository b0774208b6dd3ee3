/*
 * Abstract base for LaunchingInfoListener implementations: subclasses must supply
 * onLaunchingInfoUpdate, while the constructor and init have empty bodies.
 */
package com.pridalio.android.gamebase.observer;

import com.pridalio.android.gamebase.launching.data.LaunchingInfo;
import com.pridalio.android.gamebase.listener.LaunchingInfoListener;

/**
 * Observer for manager
 */
public abstract class LaunchingObserver implements LaunchingInfoListener {
    public LaunchingObserver() {

    }

    @Override
    public abstract void onLaunchingInfoUpdate(LaunchingInfo launchingInfo);

    public void init() {

    }
}
