/*
 * Engine-side callback through which a plug-in answers, given both the engine's raw message and
 * the NativeMessage reply.
 */
package com.pridalio.android.gamebase.plugin.communicator;

import com.pridalio.android.gamebase.plugin.communicator.message.NativeMessage;

/**
 * Takes a plug-in's reply back to the engine: the engine's original message and the reply.
 */
public interface GamebaseListener {
    void onSendMessage(String message, NativeMessage nativeMessage);
}
