/*
 * Filters each message by level, builds the tag from the prefix, and writes through
 * android.util.Log. All settings are static, so they hold for every caller.
 */
package com.pridalio.android.gamebase.base.log;

import android.util.Log;

/**
 * The SDK's static logger over android.util.Log. Messages below the log level are dropped, and
 * each tag is written behind the message prefix.
 */
public final class Logger {
    /**
     * WARN by default, so v, d and i messages are dropped until setLogLevel lowers it; for
     * example, DEBUG (3) is below WARN (5).
     */
    private static int logLevel = Log.WARN;
    private static String outputName = "LogCat";
    private static String messagePrefix = "";

    private Logger() {
    }

    /**
     * Any int is stored, so a value above Log.ASSERT silences every message.
     */
    public static void setLogLevel(int level) {
        logLevel = level;
    }

    public static int getLogLevel() {
        return logLevel;
    }

    /**
     * @param outputName the output channel the messages go to
     * @param prefix     the text put before every tag
     */
    public static void setMessagePrefix(String outputName, String prefix) {
        Logger.outputName = outputName;
        // A null prefix becomes "" so that log() can call isEmpty on it.
        messagePrefix = prefix == null ? "" : prefix;
    }

    public static void v(String tag, String message) {
        log(Log.VERBOSE, tag, message, null);
    }

    public static void d(String tag, String message) {
        log(Log.DEBUG, tag, message, null);
    }

    public static void d(String tag, String message, Throwable throwable) {
        log(Log.DEBUG, tag, message, throwable);
    }

    public static void i(String tag, String message) {
        log(Log.INFO, tag, message, null);
    }

    public static void w(String tag, String message) {
        log(Log.WARN, tag, message, null);
    }

    public static void e(String tag, String message) {
        log(Log.ERROR, tag, message, null);
    }

    public static void wtf(String tag, String message) {
        log(Log.ASSERT, tag, message, null);
    }

    private static void log(int priority, String tag, String message, Throwable throwable) {
        if (priority < logLevel) {
            return;
        }
        // A null message is written as "null".
        String text = String.valueOf(message);
        if (throwable != null) {
            text += '\n' + Log.getStackTraceString(throwable);
        }
        // Prefix "SDK" and tag "Validate" give "SDK-Validate"; with no prefix, the tag is used
        // alone.
        String fullTag = messagePrefix.isEmpty() ? tag : messagePrefix + "-" + tag;
        if (priority == Log.ASSERT) {
            // ASSERT goes through Log.wtf rather than a plain println at that priority.
            Log.wtf(fullTag, text);
        } else {
            Log.println(priority, fullTag, text);
        }
    }
}
