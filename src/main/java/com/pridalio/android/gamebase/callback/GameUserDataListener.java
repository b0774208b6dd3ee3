/*
 * The level is boxed, so a caller may pass null for it alongside the data and the exception.
 */
package com.pridalio.android.gamebase.callback;

import com.pridalio.android.gamebase.analytics.data.GameUserData;
import com.pridalio.android.gamebase.base.GamebaseException;

/**
 * Told when game user data has been sent to analytics.
 */
public interface GameUserDataListener {
    void onGameUserData(Integer taaUserLevel, GameUserData gameUserData, GamebaseException gbException);
}
