/*
 * An ObserverNotifier that can be registered and is given each observer event's data.
 */
package com.pridalio.android.gamebase.listener;

import com.pridalio.android.gamebase.observer.ObserverData;

/**
 * Hears the SDK's internal observer events, such as heartbeat results.
 */
public interface ObserverListener extends ObserverNotifier {
    void onUpdate(ObserverData data);
}
