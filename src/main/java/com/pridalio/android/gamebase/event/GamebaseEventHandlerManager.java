/*
 * Keeps one static set of handlers shared by the whole process. add and remove change it, and
 * sendEvent calls each handler in turn on the sender's thread.
 */
package com.pridalio.android.gamebase.event;

import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.android.gamebase.event.data.GamebaseEventMessage;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Sends the SDK's events to every registered handler.
 */
public final class GamebaseEventHandlerManager {
    /**
     * Copy-on-write: sendEvent iterates a snapshot, so a handler may add or remove handlers during
     * a send. Adding the same handler twice keeps one entry.
     */
    private static final Set<GamebaseEventHandler> handlers = new CopyOnWriteArraySet<>();

    private GamebaseEventHandlerManager() {
    }

    public static void addEventHandler(GamebaseEventHandler handler) {
        if (handler != null) {
            handlers.add(handler);
        }
    }

    public static void removeEventHandler(GamebaseEventHandler handler) {
        handlers.remove(handler);
    }

    public static void sendEvent(GamebaseEventMessage message) {
        Logger.d("GamebaseEventHandlerManager", "sendEvent(" + message.category + ")");
        for (GamebaseEventHandler handler : handlers) {
            handler.onEventHandler(message);
        }
    }
}
