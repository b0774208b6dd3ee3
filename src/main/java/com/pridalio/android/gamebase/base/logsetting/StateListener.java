/*
 * A one-method callback that takes the logging switch as a boolean.
 */
package com.pridalio.android.gamebase.base.logsetting;

/**
 * Told whether the app wants the SDK's debug logs shown.
 */
public interface StateListener {
    void setEnableLog(boolean enableLog);
}
