/*
 * Passes a network event straight on: handle logs the event's code and gives the unchanged
 * ObserverData to the callback, whose default onResult wraps it in an ObserverMessage.
 */
package com.pridalio.android.gamebase.network;

import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.android.gamebase.observer.ObservableActionHandler;
import com.pridalio.android.gamebase.observer.ObserverData;

/**
 * Hands a "network" event on to the observers.
 */
public class NetworkActionHandler extends ObservableActionHandler {
    public NetworkActionHandler(ObserverData data) {
        super(data);
    }

    @Override
    public void handle(Callback actionEndCallback) {
        Logger.d("NetworkActionHandler", "network event: " + getData().code);
        // With a null callback the event is only logged and reaches no observer.
        if (actionEndCallback != null) {
            actionEndCallback.onResult(getData());
        }
    }
}
