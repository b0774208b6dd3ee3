/*
 * Contract for the observer list: observers are added and removed here, publish takes raw
 * ObserverData, and notifyObservers takes an already built ObserverMessage.
 */
package com.pridalio.android.gamebase.observing;

import com.pridalio.android.gamebase.observer.Observer;
import com.pridalio.android.gamebase.observer.ObserverData;
import com.pridalio.android.gamebase.observer.ObserverMessage;

/**
 * Where observers register and where observed events are published to them.
 */
public interface ObserverRegistry {
    void addObserver(Observer observer);

    void removeObserver(Observer observer);

    void removeAllObservers();

    void publish(ObserverData data);

    void notifyObservers(ObserverMessage message);
}
