package com.pridalio.android.gamebase.listener;

/**
 * Any listener GamebaseToastPush keeps.
 */
public interface PushListener {
}
