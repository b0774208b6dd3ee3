/*
 * Same three names as the policy text held in LaunchingTcgbClient.Log.
 */
package com.pridalio.android.gamebase.log;

/**
 * The launching log policy: logs forced on, forced off, or left to the app's setting (SDK).
 */
public enum LogPolicy {
    ON,
    OFF,
    SDK
}
