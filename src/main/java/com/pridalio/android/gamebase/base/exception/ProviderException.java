/*
 * A checked exception with an optional cause, so the reflective failure behind it can be kept.
 */
package com.pridalio.android.gamebase.base.exception;

/**
 * An adapter loaded by name could not be made.
 */
public class ProviderException extends Exception {
    public ProviderException(String message) {
        super(message);
    }

    public ProviderException(String message, Throwable cause) {
        super(message, cause);
    }
}
