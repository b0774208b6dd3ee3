/*
 * Subclass this to take over failures; returning normally lets the failing call continue.
 */
package com.pridalio.android.gamebase.base.handler;

/**
 * Receives the failures of Validate's checks.
 */
public abstract class ErrorHandler {
    public abstract void handleException(Exception exception);
}
