/*
 * Declares the callback for calls that return no data; only the exception reports the outcome.
 */
package com.pridalio.android.gamebase;

import com.pridalio.android.gamebase.base.GamebaseException;

/**
 * Result of a call that returns no data: the exception is null on success.
 */
public interface GamebaseCallback {
    void onCallback(GamebaseException exception);
}
