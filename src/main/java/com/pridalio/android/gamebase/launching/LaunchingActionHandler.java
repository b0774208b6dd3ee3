/*
 * Logs the event's code, then passes the same observer data unchanged to the end callback. A null
 * callback leaves only the log line.
 */
package com.pridalio.android.gamebase.launching;

import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.android.gamebase.observer.ObservableActionHandler;
import com.pridalio.android.gamebase.observer.ObserverData;

/**
 * Hands a "launching" event on to the observers.
 */
public class LaunchingActionHandler extends ObservableActionHandler {
    public LaunchingActionHandler(ObserverData data) {
        super(data);
    }

    @Override
    public void handle(Callback actionEndCallback) {
        Logger.d("LaunchingActionHandler", "launching event: " + getData().code);
        if (actionEndCallback != null) {
            actionEndCallback.onResult(getData());
        }
    }
}
