package com.pridalio.android.gamebase.listener;

/**
 * Marks what may be registered to hear the SDK's internal observer events.
 */
public interface ObserverNotifier {
}
