/*
 * A single callback carries the switch's new value.
 */
package com.pridalio.android.gamebase.base.state;

/**
 * Told each time the SDK's session-active switch is set.
 */
public interface StateListener {
    void onStateChanged(boolean enabled);
}
