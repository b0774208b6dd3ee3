/*
 * Chooses the handler for an observer event by comparing its type, ignoring case, against
 * "network", "heartbeat" and "launching", and builds that handler around the same data. Any other
 * type gets a fallback handler that only logs a warning and then hands the untouched data to the
 * end callback, so every call returns a non-null handler.
 */
package com.pridalio.android.gamebase.observer;

import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.android.gamebase.launching.LaunchingActionHandler;
import com.pridalio.android.gamebase.network.NetworkActionHandler;
import com.pridalio.android.gamebase.observer.heartbeat.HeartbeatActionHandler;

public class ObservableActionHandlerFactory {
    /**
     * Observer type 에 따라 적절한 {@link ObservableActionHandler} 을 반환한다.
     *
     * @param data    Observer 데이터
     *
     * @return ObservableActionHandler 객체
     */
    public ObservableActionHandler createHandler(final ObserverData data) {
        // A null type throws at the first comparison; "Network" and "NETWORK" both select the
        // network handler.
        final String type = data.type;
        ObservableActionHandler handler = null;
        if (type.equalsIgnoreCase("network")) {
            handler = new NetworkActionHandler(data);
        } else if (data.type.equalsIgnoreCase("heartbeat")) {
            handler = new HeartbeatActionHandler(data);
        } else if (data.type.equalsIgnoreCase("launching")) {
            handler = new LaunchingActionHandler(data);
        } else {
            handler = new ObservableActionHandler(data) {
                @Override
                public void handle(Callback actionEndCallback) {
                    Logger.w("ObservableActionHandlerFactory", "The ObservableActionType(" +
                            type + ") is not defined internally. Therefore, there is nothing to do.");
                    if (actionEndCallback != null) {
                        actionEndCallback.onResult(getData());
                    }
                }
            };
        }
        return handler;
    }
}
