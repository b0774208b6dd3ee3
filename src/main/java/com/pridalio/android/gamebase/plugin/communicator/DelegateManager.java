/*
 * Routes engine calls to plug-ins. Plug-ins register one AsyncDelegate per scheme. onAsyncEvent
 * parses the JSON message only to read its scheme, then hands the raw message and the engine's
 * listener to that delegate, which answers through the listener. The map is static and concurrent,
 * so registration and dispatch can run on different threads.
 */
package com.pridalio.android.gamebase.plugin.communicator;

import com.google.gson.Gson;
import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.android.gamebase.plugin.communicator.message.EngineMessage;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The engine's entry point: each engine message goes to the plug-in delegate registered for its
 * scheme, with the listener that takes the reply back.
 */
public final class DelegateManager {
    public interface AsyncDelegate {
        void onAsyncEvent(String message, GamebaseListener listener);
    }

    /**
     * Holds one delegate per scheme; adding a second delegate for the same scheme replaces the
     * first.
     */
    private static final Map<String, AsyncDelegate> asyncDelegates = new ConcurrentHashMap<>();

    private DelegateManager() {
    }

    public static void addAsyncDelegate(String scheme, AsyncDelegate delegate) {
        asyncDelegates.put(scheme, delegate);
    }

    /**
     * Called by the engine with a message {"scheme", "handle", "jsonData", "extraData"}.
     */
    public static void onAsyncEvent(String message, GamebaseListener listener) {
        EngineMessage engineMessage = new Gson().fromJson(message, EngineMessage.class);
        AsyncDelegate delegate = asyncDelegates.get(engineMessage.scheme);
        if (delegate == null) {
            Logger.w("DelegateManager", "No plug-in handles " + engineMessage.scheme);
            // An unknown scheme is logged and dropped, so the listener is never called and the
            // engine gets no reply.
            return;
        }
        delegate.onAsyncEvent(message, listener);
    }
}
