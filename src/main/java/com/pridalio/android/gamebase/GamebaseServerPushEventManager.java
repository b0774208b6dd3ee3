/*
 * Receives server push data, hands it to listeners at once and turns it into an action through the
 * factory. An action runs through the dispatcher, which posts to the main thread, sends a named
 * event whose JSON holds the extras and popup, and notifies the registered ServerPushEvents. While
 * AppStateHandler reports background, actions queue in pendingEvents and run on the next
 * foreground. The state check and queueing lock on this instance, as does the drain.
 * AppStateHandler only tracks the app state once the object from getAppStateListener is registered
 * somewhere.
 */
package com.pridalio.android.gamebase;

import android.os.Handler;
import android.os.Looper;

import com.pridalio.android.gamebase.base.JsonUtil;
import com.pridalio.android.gamebase.base.common.TextUtilsKt;
import com.pridalio.android.gamebase.base.lifecycle.AppStateListener;
import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.android.gamebase.event.GamebaseEventHandlerManager;
import com.pridalio.android.gamebase.event.data.GamebaseEventMessage;
import com.pridalio.android.gamebase.serverpush.ServerPushListener;
import com.pridalio.android.gamebase.serverpush.ServerPushAction;
import com.pridalio.android.gamebase.serverpush.ServerPushActionFactory;
import com.pridalio.android.gamebase.serverpush.ServerPushData;
import com.pridalio.android.gamebase.serverpush.ServerPushEvent;
import com.pridalio.android.gamebase.serverpush.ServerPushEventMessage;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

import org.json.JSONObject;

/**
 * This class dispatches server push data to the registered listeners and events.
 * While the application is on background, events are held until it returns to foreground.
 *
 */
final class GamebaseServerPushEventManager {

    /**
     * A lazy-initialization holder class for GamebaseServerPushEventManager's singleton.
     */
    private static class Holder {
        private static final GamebaseServerPushEventManager INSTANCE = new GamebaseServerPushEventManager();
    }

    private CopyOnWriteArraySet<ServerPushListener> serverPushListeners = new CopyOnWriteArraySet<>();
    private Set<ServerPushEvent> serverPushEvents = new CopyOnWriteArraySet<>();

    public ServerPushActionFactory eventFactory = new ServerPushActionFactory();
    private AppStateHandler appStateListener = new AppStateHandler();
    /**
     * Plain ArrayList, touched only while holding this instance's lock.
     */
    private List<ServerPushAction> pendingEvents = new ArrayList<>();

    private ServerPushAction.Callback dispatcher =
        new ServerPushAction.Callback() {
            @Override
            public void onAction(final ServerPushData data) {
                // Posting to the main looper makes event delivery run on the main thread whatever
                // thread called handle.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        // The event name is "serverPush" followed by the type after
                        // TextUtilsKt.capitalize.
                        String eventName = "serverPush" + TextUtilsKt.capitalize(data.type);
                        JSONObject json = new JSONObject();

                        // Put failures are ignored so the event is still sent; null fields are
                        // left out, so the JSON can be just "{}".
                        if (data.data != null) {
                            try {
                                json.put("extras", data.data);
                            } catch (Exception e) {}
                        }

                        if (data.popupMap != null) {
                            try {
                                json.put("popup", JsonUtil.toJSONObject(data.popupMap));
                            } catch (Exception e) {}
                        }

                        GamebaseEventHandlerManager.sendEvent(new GamebaseEventMessage(eventName, json.toString()));

                        // ServerPushEvents receive only the type and raw data, not the popup map.
                        notifyServerPushEvent(new ServerPushEventMessage(data.type, data.data));
                    }
                });
            }
        };

    public static GamebaseServerPushEventManager getInstance() {
        return Holder.INSTANCE;
    }

    private GamebaseServerPushEventManager() {
    }

    public void dispatch(ServerPushData data) {
        ServerPushAction event = eventFactory
            .create(data);
        // Listeners are called before the foreground check, so they get the data even while in
        // background; an exception from one leaves dispatch before the action is handled or
        // queued.
        notifyListeners(data);

        // Checked and queued under the lock that the foreground drain holds, so no event is
        // queued after the drain.
        synchronized (this) {
            if (appStateListener.isForeground()) {
                event.handle(dispatcher);
                return;
            }

            Logger.d("GamebaseServerPushEventManager", "Application is on background. ServerPushEvent will be resolved when the application reveals on foreground");
            pendingEvents.add(event);
        }
    }

    private synchronized void dispatchPendingEvents() {
        // Each action is removed before it is handled, in arrival order, so one whose handle
        // throws is not run again while later ones stay queued.
        Iterator<ServerPushAction> iter = pendingEvents.iterator();
        while (iter.hasNext()) {
            ServerPushAction event = iter.next();
            iter.remove();

            event.handle(dispatcher);
        }
    }

    public void addEvent(ServerPushEvent serverPushEvent) {
        if (serverPushEvent == null) {
            Logger.w("GamebaseServerPushEventManager", "The server push event can not be null.");
            return;
        }

        // The set rejects an equal event already present; this is only logged.
        if (serverPushEvents.add(serverPushEvent) == false) {
            Logger.w("GamebaseServerPushEventManager", "Adding ServerPushEvent failed. Gamebase already have a same event.");
        }
    }

    public void removeEvent(ServerPushEvent serverPushEvent) {
        if (serverPushEvent == null) {
            Logger.w("GamebaseServerPushEventManager", "The server push event can not be null.");
            return;
        }

        if (serverPushEvents.remove(serverPushEvent) == false) {
            Logger.w("GamebaseServerPushEventManager", "Removing ServerPushEvent failed. Gamebase does not have the event(" + serverPushEvent + ").");
        }
    }

    public void clearEvents() {
        serverPushEvents.clear();
    }

    public void notifyServerPushEvent(ServerPushEventMessage message) {
        for (ServerPushEvent serverPushEvent : serverPushEvents) {
            try {
                // Each receiver's exception is caught, so the rest still receive the message.
                serverPushEvent.onReceive(message);
            } catch (Exception e) {
                e.printStackTrace();
                Logger.w("GamebaseServerPushEventManager", "The ServerPushEvent is null. Please check the event callee.");
            }
        }
    }

    public void addListener(ServerPushListener listener) {
        serverPushListeners.add(listener);
    }

    public void removeListener(ServerPushListener listener) {
        serverPushListeners.remove(listener);
    }

    public void clearListeners() {
        serverPushListeners.clear();
    }

    private void notifyListeners(ServerPushData data) {
        for (ServerPushListener listener : serverPushListeners) {
            listener.onServerPush(data);
        }
    }

    public AppStateListener getAppStateListener() {
        return appStateListener;
    }

    private class AppStateHandler implements AppStateListener {
        /**
         * Starts true so pushes before any lifecycle callback are handled at once; volatile
         * because it is written and read on different threads.
         */
        private volatile boolean foreground = true;

        public AppStateHandler() {

        }

        @Override
        public void onEnterForeground() {
            // The flag is set before draining, so a dispatch that takes the lock after the drain
            // sees foreground and handles its action directly.
            this.foreground = true;
            dispatchPendingEvents();
        }

        @Override
        public void onEnterBackground() {
            this.foreground = false;
        }

        public boolean isForeground() {
            return foreground;
        }
    }
}
