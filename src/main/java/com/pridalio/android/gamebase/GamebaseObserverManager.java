/*
 * Acts as the single place where SDK state changes are published to app observers. publish asks
 * the handler factory for a handler for the given data. The handler calls messageHandler with an
 * ObserverMessage, and messageHandler first sends a JSON event and then notifies every registered
 * observer. The observer set is shared, mutable state and may be changed from any thread while a
 * notification runs.
 */
package com.pridalio.android.gamebase;

import com.pridalio.android.gamebase.base.common.TextUtilsKt;
import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.android.gamebase.event.GamebaseEventHandlerManager;
import com.pridalio.android.gamebase.event.data.GamebaseEventMessage;
import com.pridalio.android.gamebase.observer.ObservableActionHandler;
import com.pridalio.android.gamebase.observer.Observer;
import com.pridalio.android.gamebase.observer.ObserverData;
import com.pridalio.android.gamebase.observer.ObserverMessage;
import com.pridalio.android.gamebase.observer.ObservableActionHandlerFactory;
import com.pridalio.android.gamebase.observing.ObserverRegistry;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

import org.json.JSONObject;

/**
 * Central publish point: data becomes a message, which is sent as an "observer" event named after
 * its type and then handed to every registered observer.
 */
final class GamebaseObserverManager implements ObserverRegistry {

    private static final String TAG = "GamebaseObserverManager";

    /**
     * A lazy-initialization holder class for GamebaseObserverManager's singleton.
     */
    private static class Holder {
        public static final GamebaseObserverManager INSTANCE = new GamebaseObserverManager();
    }

    /**
     * The copy-on-write set allows observers to change during notification, and equal observers
     * are rejected.
     */
    private Set<Observer> observers = new CopyOnWriteArraySet<>();

    /**
     * This field is public and not final, so replacing it changes how every later publish turns
     * data into a handler.
     */
    public ObservableActionHandlerFactory handlerFactory = new ObservableActionHandlerFactory();

    public static GamebaseObserverManager getInstance() {
        return Holder.INSTANCE;
    }

    @Override
    public void addObserver(Observer observer) {
        if (observer == null) {
            Logger.w(TAG, "The observer can not be null.");
            return;
        }

        // Duplicates are found by the observer's equals. A second add of an equal observer keeps
        // the first one and only logs a warning.
        if (observers.add(observer) == false) {
            Logger.w(TAG, "Adding Observer failed. Gamebase already have a same observer.");
        }
    }

    @Override
    public void removeObserver(Observer observer) {
        if (observer == null) {
            Logger.w(TAG, "The observer can not be null.");
            return;
        }

        // An observer that was never added, or was already removed, only causes a warning.
        if (observers.remove(observer) == false) {
            Logger.w(TAG, "Removing Observer failed. Gamebase does not have the observer(" + observer + ").");
        }
    }

    @Override
    public void removeAllObservers() {
        // Unlike add and remove, this gives no warning when the set is already empty.
        observers.clear();
    }

    private GamebaseObserverManager() {

    }

    /**
     * The event JSON always has three keys. code defaults to -1 and message to "". extras takes
     * the "data" entry, or "" when it is absent.
     */
    private ObservableActionHandler.Callback messageHandler =
        new ObservableActionHandler.Callback() {
            @Override
            public void onMessage(ObserverMessage message) {
                JSONObject json = new JSONObject();
                // A null message or null data sends no event. Observers are still notified below
                // with that same message.
                if (message != null && message.data != null) {
                    try {
                        // The event name is "observer" followed by the capitalized message type.
                        String eventName = "observer" + TextUtilsKt.capitalize(message.type);

                        // For example, data holding only code 2 gives the JSON
                        // {"code":2,"message":"","extras":""}. A type of "network" would go out as
                        // event "observerNetwork".
                        if (message.data.containsKey("code")) {
                            json.put("code", message.data.get("code"));
                        } else {
                            json.put("code", -1);
                        }

                        if (message.data.containsKey("message")) {
                            json.put("message", message.data.get("message"));
                        } else {
                            json.put("message", "");
                        }

                        if (message.data.containsKey("data")) {
                            json.put("extras", message.data.get("data"));
                        } else {
                            json.put("extras", "");
                        }

                        // The JSON is sent as a string, so event handlers must parse it again.
                        GamebaseEventHandlerManager.sendEvent(new GamebaseEventMessage(eventName, json.toString()));
                    } catch (Exception e) {}
                }

                // Observers are notified even when the message or its data is null, and even when
                // building or sending the event failed above.
                notifyObservers(message);
            }
        };

    @Override
    public void publish(ObserverData data) {
        // The callback is passed to the handler made for this data. When onMessage runs depends on
        // that handler, not on this method.
        handlerFactory
            .createHandler(data)
            .handle(messageHandler);
    }

    @Override
    public void notifyObservers(ObserverMessage message) {
        // Each observer is isolated, so one that throws does not stop the rest.
        for (Observer observer : observers) {
            try {
                observer.onUpdate(message);
            } catch (Exception e) {
                e.printStackTrace();
                Logger.w(TAG, "The GamebaseObserver is null. Please check the observer callee.");
            }
        }
    }
}
