/*
 * Gson target for an engine call; fields missing from the JSON stay null, or 0 for handle.
 */
package com.pridalio.android.gamebase.plugin.communicator.message;

/**
 * A call from the engine: the API scheme, the engine's handle for the answer, and its data.
 */
public class EngineMessage {
    public String scheme;
    public int handle;
    public String jsonData;
    public String extraData;
}
