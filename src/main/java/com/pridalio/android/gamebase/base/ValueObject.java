/*
 * Gives subclasses JSON conversion through one shared Gson, which maps each subclass's fields by
 * name.
 */
package com.pridalio.android.gamebase.base;

import com.google.gson.Gson;

/**
 * Base of the SDK's data classes: they are read from and written as JSON by their field names.
 */
public abstract class ValueObject {
    private static final Gson GSON = new Gson();

    public static <T> T fromJson(String json, Class<T> classOfT) {
        return GSON.fromJson(json, classOfT);
    }

    public String toJsonString() {
        return GSON.toJson(this);
    }

    @Override
    public String toString() {
        // Logging an instance therefore prints its full JSON, with every field included.
        return toJsonString();
    }
}
