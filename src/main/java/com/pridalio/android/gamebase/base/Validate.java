/*
 * Runs the SDK's precondition checks: null and empty arguments, which thread the caller is on, and
 * whether the app holds the INTERNET permission. A failed check does not throw by itself. It
 * builds an exception and passes it to the one static DefaultErrorHandler. With no ErrorHandler
 * installed, that handler throws, so a failed check stops the caller. Once setErrorHandler has
 * installed one, handleException runs and the check returns normally, so the caller's next line
 * still runs with the bad value. The handler is static, so a handler set anywhere affects every
 * check in the process.
 */
package com.pridalio.android.gamebase.base;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.android.gamebase.base.handler.ErrorHandler;
import com.pridalio.android.gamebase.base.handler.DefaultErrorHandler;

import java.util.Map;

/**
 * Holds only static checks, and all of them report through the same handler field.
 */
public final class Validate {
    /**
     * One shared handler serves every check. Failures are handed to it, not thrown here.
     */
    private static DefaultErrorHandler handler = new DefaultErrorHandler();

    // 에러 핸들러를 세팅한다.
    public static void setErrorHandler(final ErrorHandler errorHandler) {
        // A null handler is ignored and the current one is kept.
        if (errorHandler != null) {
            // The DefaultErrorHandler itself is kept and only its delegate changes, so this method
            // can replace an installed handler but can never remove it.
            Validate.handler.setErrorHandler(errorHandler);
        }
    }

    /**
     * Ensures that an object reference passed as a parameter to the calling method is not null.
     *
     * @param reference     The object reference to check for nullity.
     * @param referenceName An identifier name for the reference.
     */
    public static void checkNotNull(final Object reference, final String referenceName) {
        if (reference == null) {
            // For example, checkNotNull(null, "activity") reports a NullPointerException with the
            // message "Argument 'activity' cannot be null". With no ErrorHandler set,
            // DefaultErrorHandler rethrows it unchanged.
            Validate.handler.handle(new NullPointerException("Argument '" + referenceName + "' cannot be null"));
        }
    }

    /**
     * Unlike checkNotEmpty, a null string reaches the handler as an IllegalArgumentException
     * instead of failing with a NullPointerException before the check.
     */
    public static void checkNotNullOrEmpty(final String str, final String referenceName) {
        final boolean isNullOrEmpty = CharSequenceChecks.isNullOrEmpty(str);
        if (isNullOrEmpty) {
            Validate.handler.handle(new IllegalArgumentException("Argument '" + referenceName + "' cannot be null or empty"));
        }
    }

    /**
     * Ensures that a {@code String} object is not empty.
     *
     * @param value         The object reference to check for emptiness.
     * @param referenceName An identifier name for the reference.
     */
    public static void checkNotEmpty(final String value, final String referenceName) {
        // A null String throws NullPointerException here, before the handler is reached.
        final boolean isEmpty = value.isEmpty();
        // Only a zero-length string fails; " " has one character and passes.
        if (isEmpty) {
            Validate.handler.handle(new IllegalArgumentException("Argument '" + referenceName + "' cannot be empty"));
        }
    }

    /**
     * Ensures that the passed {@code map} object is not empty.
     *
     * @param map           The object reference to check for emptiness.
     * @param referenceName An identifier name for the reference.
     */
    public static void checkNotEmpty(final Map<?, ?> map, final String referenceName) {
        // A null map throws NullPointerException here, before the handler is reached.
        final boolean isEmpty = map.size() == 0;
        // Any entry counts, even one whose key or value is null.
        if (isEmpty) {
            Validate.handler.handle(new IllegalArgumentException("Argument '" + referenceName + "' cannot be empty"));
        }
    }

    /**
     * Ensures that the current thread is the UI thread.
     *
     * @param errorMessage The message to use if the check fails.
     */
    public static void checkOnMainThread(final String errorMessage) {
        // myLooper() is null on threads without a Looper, and those count as not the main thread.
        if (!Looper.getMainLooper().equals(Looper.myLooper())) {
            // IllegalStateException is a RuntimeException, so without an ErrorHandler it is thrown
            // as it is.
            Validate.handler.handle(new IllegalStateException(errorMessage));
        }
    }

    /**
     * Ensures that the current thread is the UI thread.
     */
    public static void checkOnMainThread() {
        // Delegates with a fixed message, so every caller of this overload reports the same text.
        Validate.checkOnMainThread("This method should be called from the UI thread.");
    }

    /**
     * Ensures that the current thread is not the UI thread.
     *
     * @param errorMessage The message to use if the check fails.
     */
    public static void checkNotOnMainThread(final String errorMessage) {
        // This is the reverse test: threads with no Looper and background Loopers both pass, and
        // only the main thread fails.
        if (Looper.getMainLooper().equals(Looper.myLooper())) {
            Validate.handler.handle(new IllegalStateException(errorMessage));
        }
    }

    /**
     * Ensures that the current thread is not the UI thread.
     */
    public static void checkNotOnMainThread() {
        Validate.checkNotOnMainThread("This method should not be called from the UI thread.");
    }

    /**
     * Ensures that INTERNET permission is granted for the provided {@code context}.
     *
     * @param context The application context to check against.
     * @param throwOnError Whether to report the failure to the error handler instead of logging a warning.
     */
    public static void checkInternetPermission(final Context context, final boolean throwOnError) {
        // If the handler returns instead of throwing, a null context still fails on the next line
        // with NullPointerException.
        Validate.checkNotNull(context, "context");
        // Checks the permission for this app or its caller. When throwOnError is false, a denial
        // is only logged as a warning.
        if (context.checkCallingOrSelfPermission(Manifest.permission.INTERNET) == PackageManager.PERMISSION_DENIED) {
            // Both branches carry the same text, so a change to the message belongs in both.
            if (throwOnError) {
                Validate.handler.handle(new IllegalStateException(
                        "No internet permissions granted for the app, please add "
                                + "<uses-permission android:name=\"android.permission.INTERNET\" /> "
                                + "to your AndroidManifest.xml."));
            } else {
                // Logger drops messages below its level, and WARN is its default level, so this
                // warning is written unless the level was raised.
                Logger.w("Validate", "No internet permissions granted for the app, please add "
                        + "<uses-permission android:name=\"android.permission.INTERNET\" /> "
                        + "to your AndroidManifest.xml.");
            }
        }
    }

    /**
     * Ensures that INTERNET permission is granted for the provided {@code context}.
     *
     * @param context  The application context to check against.
     */
    public static void checkInternetPermission(final Context context) {
        // This overload always reports a missing permission to the handler.
        Validate.checkInternetPermission(context, true);
    }

    /**
     * Takes any CharSequence, so a StringBuilder could be checked too, though checkNotNullOrEmpty
     * only passes Strings.
     */
    private static class CharSequenceChecks {
        public static boolean isNullOrEmpty(final CharSequence str) {
            // String.valueOf uses the sequence's toString, so a sequence with no characters counts
            // as empty.
            return (str == null) || (String.valueOf(str).isEmpty());
        }
    }
}
