/*
 * Holds the two store codes involved when a store code that was already set is replaced: the one
 * in place and the one that came in. Both are fixed at construction.
 */
package com.pridalio.android.gamebase.internal.listeners;

/**
 * A store code that was replaced by another after it had been set.
 */
public class GamebaseSystemInfoWrongChangedStoreCode {
    private final String currStoreCode;
    private final String newStoreCode;

    public GamebaseSystemInfoWrongChangedStoreCode(String currStoreCode, String newStoreCode) {
        this.currStoreCode = currStoreCode;
        this.newStoreCode = newStoreCode;
    }

    public String getCurrStoreCode() {
        return currStoreCode;
    }

    public String getNewStoreCode() {
        return newStoreCode;
    }
}
