/*
 * Wraps String.format with Locale.US, so digits and separators in log text look the same on every
 * device.
 */
package jp.solveren.android.sdk.common.util.text;

import java.util.Locale;

/**
 * Formats log messages independently of the device locale.
 */
public final class LogFormatter {
    private LogFormatter() {
    }

    public static String format(String format, Object... args) {
        return String.format(Locale.US, format, args);
    }
}
