/*
 * Pairs a category with its data. Both are final and set only in the constructor, and neither is
 * checked for null.
 */
package com.pridalio.android.gamebase.event.data;

/**
 * An event the SDK sends to the app: its category and its data as JSON text.
 */
public class GamebaseEventMessage {
    public final String category;
    public final String data;

    public GamebaseEventMessage(String category, String data) {
        this.category = category;
        this.data = data;
    }
}
