/*
 * Routes each reported exception either to an installed ErrorHandler or back to the caller as a
 * thrown exception.
 */
package com.pridalio.android.gamebase.base.handler;

/**
 * Hands a failure to the error handler that was set; without one the failure is thrown.
 */
public class DefaultErrorHandler {
    private ErrorHandler errorHandler;

    public void setErrorHandler(ErrorHandler errorHandler) {
        this.errorHandler = errorHandler;
    }

    public void handle(Exception exception) {
        if (errorHandler != null) {
            errorHandler.handleException(exception);
        } else if (exception instanceof RuntimeException) {
            throw (RuntimeException) exception;
        } else {
            // Checked exceptions are wrapped in IllegalStateException so they can be thrown
            // without a throws clause, while runtime ones keep their own type.
            throw new IllegalStateException(exception);
        }
    }
}
