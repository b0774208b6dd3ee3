/*
 * A callback pair for the app moving between the foreground and the background.
 */
package com.pridalio.android.gamebase.base.lifecycle;

/**
 * Told when the app comes to the foreground or goes to the background.
 */
public interface AppStateListener {
    void onEnterForeground();

    void onEnterBackground();
}
