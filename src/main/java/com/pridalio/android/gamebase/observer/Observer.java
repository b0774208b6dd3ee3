/*
 * Gets each published event as an ObserverMessage built from its ObserverData.
 */
package com.pridalio.android.gamebase.observer;

/**
 * An app's observer of network, heartbeat and launching events.
 */
public interface Observer {
    void onUpdate(ObserverMessage message);
}
