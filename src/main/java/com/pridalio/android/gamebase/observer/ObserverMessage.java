/*
 * Flattens an ObserverData into a type plus a map that observers read by key.
 */
package com.pridalio.android.gamebase.observer;

import java.util.HashMap;
import java.util.Map;

/**
 * What an observer receives: the event type and its "code" and "message".
 */
public class ObserverMessage {
    public String type;
    public Map<String, Object> data = new HashMap<>();

    public ObserverMessage(ObserverData observerData) {
        type = observerData.type;
        // The code is always put, boxed as an Integer, but the message only when it is not null,
        // so readers must allow the message key to be missing.
        data.put("code", observerData.code);
        if (observerData.message != null) {
            data.put("message", observerData.message);
        }
    }
}
