package com.pridalio.android.gamebase.listener;

/**
 * Launching을 수신하기 위해서 사용되는 Listener.
 */
public interface BaseLaunchingListener {
}
