/*
 * Fans one AppStateListener out to many. A producer of foreground and background changes calls the
 * listener returned by getSource(), and that listener replays each change to every listener added
 * through addListener.
 */
package com.pridalio.android.gamebase;

import com.pridalio.android.gamebase.base.lifecycle.AppStateListener;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * The SDK's parts that follow the app's foreground and background: its source hands each change
 * to every listener.
 */
final class AppStateSource {
    private static final AppStateSource INSTANCE = new AppStateSource();

    /**
     * Copy-on-write, so adding or clearing during a broadcast leaves the loop in progress
     * untouched. A listener added twice is told once.
     */
    private final Set<AppStateListener> listeners = new CopyOnWriteArraySet<>();

    private final AppStateListener source = new AppStateListener() {
        @Override
        public void onEnterForeground() {
            for (AppStateListener listener : listeners) {
                listener.onEnterForeground();
            }
        }

        @Override
        public void onEnterBackground() {
            for (AppStateListener listener : listeners) {
                listener.onEnterBackground();
            }
        }
    };

    static AppStateSource getInstance() {
        return INSTANCE;
    }

    private AppStateSource() {
    }

    AppStateListener getSource() {
        return source;
    }

    void addListener(AppStateListener listener) {
        listeners.add(listener);
    }

    void clearListeners() {
        listeners.clear();
    }
}
