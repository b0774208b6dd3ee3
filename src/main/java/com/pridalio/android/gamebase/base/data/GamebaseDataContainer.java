/*
 * Wraps a JSON string. Serializing the container itself yields {"data":"..."} with that string
 * quoted, so readers use getData().
 */
package com.pridalio.android.gamebase.base.data;

import com.pridalio.android.gamebase.base.ValueObject;

/**
 * A result handed to the app as JSON text, which the app reads with the result's own class
 * (GamebaseShowTermsViewResult.from(container)).
 */
public class GamebaseDataContainer extends ValueObject {
    private final String data;

    public GamebaseDataContainer(String data) {
        this.data = data;
    }

    public String getData() {
        return data;
    }
}
