/*
 * Passes a heartbeat event straight on: handle logs its code and hands the unchanged ObserverData
 * to the callback, whose default onResult wraps it in an ObserverMessage.
 */
package com.pridalio.android.gamebase.observer.heartbeat;

import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.android.gamebase.observer.ObservableActionHandler;
import com.pridalio.android.gamebase.observer.ObserverData;

/**
 * Hands a "heartbeat" event on to the observers.
 */
public class HeartbeatActionHandler extends ObservableActionHandler {
    public HeartbeatActionHandler(ObserverData data) {
        super(data);
    }

    @Override
    public void handle(Callback actionEndCallback) {
        Logger.d("HeartbeatActionHandler", "heartbeat event: " + getData().code);
        // Without a callback the event is only logged.
        if (actionEndCallback != null) {
            actionEndCallback.onResult(getData());
        }
    }
}
