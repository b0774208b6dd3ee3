/*
 * Immutable reply passed to GamebaseListener, with every field set once in the constructor.
 * GamebasePluginUtil.makeErrorMessage builds the error form with null jsonData and extraData.
 */
package com.pridalio.android.gamebase.plugin.communicator.message;

import com.pridalio.android.gamebase.base.GamebaseException;

/**
 * A reply to the engine: the scheme and handle it answers, the error (null on success) and data.
 */
public class NativeMessage {
    public final String scheme;
    public final int handle;
    /**
     * A non-null error marks the call as failed.
     */
    public final GamebaseException error;
    public final String jsonData;
    public final String extraData;

    public NativeMessage(String scheme, int handle, GamebaseException error, String jsonData, String extraData) {
        this.scheme = scheme;
        this.handle = handle;
        this.error = error;
        this.jsonData = jsonData;
        this.extraData = extraData;
    }
}
