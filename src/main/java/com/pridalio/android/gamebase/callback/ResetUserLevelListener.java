/*
 * The only argument is the reason as plain text.
 */
package com.pridalio.android.gamebase.callback;

/**
 * Told when the analytics user level is reset, with the reason.
 */
public interface ResetUserLevelListener {
    void onResetUserLevel(String message);
}
