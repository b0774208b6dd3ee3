/*
 * Apps implement the single method and register it through GamebaseEventHandlerManager.
 */
package com.pridalio.android.gamebase.event;

import com.pridalio.android.gamebase.event.data.GamebaseEventMessage;

/**
 * An app's handler of the events the SDK sends.
 */
public interface GamebaseEventHandler {
    void onEventHandler(GamebaseEventMessage message);
}
