/*
 * A plain holder with public, mutable fields; the constructor sets only userLevel, so the channel,
 * character and class stay null until assigned.
 */
package com.pridalio.android.gamebase.analytics.data;

import com.pridalio.android.gamebase.base.ValueObject;

/**
 * What the game tells analytics about the player: the user level, and optionally the channel,
 * the character and its class.
 */
public class GameUserData extends ValueObject {
    public int userLevel;
    public String channelId;
    public String characterId;
    public String classId;

    public GameUserData(int userLevel) {
        this.userLevel = userLevel;
    }
}
