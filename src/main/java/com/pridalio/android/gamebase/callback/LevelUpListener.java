/*
 * The boxed level lets a caller pass null, and the exception comes last, after the level-up data.
 */
package com.pridalio.android.gamebase.callback;

import com.pridalio.android.gamebase.analytics.data.LevelUpData;
import com.pridalio.android.gamebase.base.GamebaseException;

/**
 * Told when a level-up has been sent to analytics.
 */
public interface LevelUpListener {
    void onLevelUpData(Integer taaUserLevel, LevelUpData levelUpData, GamebaseException gbException);
}
