/*
 * A plain holder for one level-up event; both fields are public and can still be changed after
 * construction.
 */
package com.pridalio.android.gamebase.analytics.data;

import com.pridalio.android.gamebase.base.ValueObject;

/**
 * A level-up: the new user level and when it happened (epoch milliseconds).
 */
public class LevelUpData extends ValueObject {
    public int userLevel;
    public long levelUpTime;

    public LevelUpData(int userLevel, long levelUpTime) {
        this.userLevel = userLevel;
        this.levelUpTime = levelUpTime;
    }
}
