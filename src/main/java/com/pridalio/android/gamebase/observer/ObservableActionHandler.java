/*
 * Base of the per-type event handlers: a subclass keeps one ObserverData from construction and
 * passes it on in handle, and Callback's default onResult wraps that data so implementers write
 * only onMessage.
 */
package com.pridalio.android.gamebase.observer;

/**
 * Handles one observed event before it reaches the observers.
 */
public abstract class ObservableActionHandler {
    public interface Callback {
        void onMessage(ObserverMessage message);

        default void onResult(ObserverData data) {
            onMessage(new ObserverMessage(data));
        }
    }

    private final ObserverData data;

    public ObservableActionHandler(ObserverData data) {
        this.data = data;
    }

    public ObserverData getData() {
        return data;
    }

    public abstract void handle(Callback actionEndCallback);
}
