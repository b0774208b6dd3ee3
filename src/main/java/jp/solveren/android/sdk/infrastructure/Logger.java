/*
 * Static logging facade that forwards to one pluggable subclass installed with setInstance. The
 * tag-based e, w, i, d and v methods reach the same two log overloads and only run when an
 * instance is set and its isEnabled returns true. The postRelease methods skip the isEnabled
 * check, look up the calling class and method on the current stack, prefix them to the message and
 * route to level-specific abstract methods. Without an instance nothing is logged.
 */
package jp.solveren.android.sdk.infrastructure;

import jp.solveren.android.sdk.common.util.text.LogFormatter;

public abstract class Logger {

    /**
     * Shared by every static method; null turns all output off.
     */
    private static Logger instance = null;

    /**
     * The level is not passed on: subclasses see only tag, message and throwable, the same for e
     * as for v.
     */
    public static void e(String tag, String message) {
        if (isLoggerOutputEnabled()) {
            instance.log(tag, message);
        }
    }

    public static void e(String tag, String message, Throwable e) {
        if (isLoggerOutputEnabled()) {
            instance.log(tag, message, e);
        }
    }

    public static void w(String tag, String message) {
        if (isLoggerOutputEnabled()) {
            instance.log(tag, message);
        }
    }

    public static void w(String tag, String message, Throwable e) {
        if (isLoggerOutputEnabled()) {
            instance.log(tag, message, e);
        }
    }

    public static void i(String tag, String message) {
        if (isLoggerOutputEnabled()) {
            instance.log(tag, message);
        }
    }

    public static void i(String tag, String message, Throwable e) {
        if (isLoggerOutputEnabled()) {
            instance.log(tag, message, e);
        }
    }

    public static void d(String tag, String message) {
        if (isLoggerOutputEnabled()) {
            instance.log(tag, message);
        }
    }

    public static void d(String tag, String message, Throwable e) {
        if (isLoggerOutputEnabled()) {
            instance.log(tag, message, e);
        }
    }

    public static void v(String tag, String message) {
        if (isLoggerOutputEnabled()) {
            instance.log(tag, message);
        }
    }

    public static void v(String tag, String message, Throwable e) {
        if (isLoggerOutputEnabled()) {
            instance.log(tag, message, e);
        }
    }

    public static boolean isLoggerOutputEnabled() {
        if (instance == null) {
            return false;
        }
        return instance.isEnabled();
    }

    public static void setInstance(Logger instance) {
        // Replacing the instance affects all later calls from every class; passing null disables
        // logging.
        Logger.instance = instance;
    }

    public static void postReleaseError(String message) {
        StackTraceElement trace = getCallerStackTrace(1);
        if (instance == null || trace == null) {
            return;
        }
        instance.logErrorMessage("postReleaseError", formatMessage(trace, message));
    }

    /**
     * A larger nest names an earlier frame: a helper that wraps this call can pass 2 so its own
     * caller, not the helper, appears in the message.
     */
    public static void postReleaseError(String message, int nest) {
        StackTraceElement trace = getCallerStackTrace(nest);
        if (instance == null || trace == null) {
            return;
        }
        instance.logErrorMessage("postReleaseError", formatMessage(trace, message));
    }

    public static void postReleaseError(String message, Throwable e) {
        StackTraceElement trace = getCallerStackTrace(1);
        if (instance == null || trace == null) {
            return;
        }
        // With a throwable, errors go to logError; the message-only overloads use logErrorMessage.
        instance.logError("postReleaseError", formatMessage(trace, message), e);
    }

    public static void postReleaseError(String message, int nest, Throwable e) {
        StackTraceElement trace = getCallerStackTrace(nest);
        if (instance == null || trace == null) {
            return;
        }
        instance.logError("postReleaseError", formatMessage(trace, message), e);
    }

    public static void postReleaseWarn(String message) {
        StackTraceElement trace = getCallerStackTrace(1);
        if (instance == null || trace == null) {
            return;
        }
        instance.logWarn("postReleaseWarn", formatMessage(trace, message));
    }

    public static void postReleaseWarn(String message, int nest) {
        StackTraceElement trace = getCallerStackTrace(nest);
        if (instance == null || trace == null) {
            return;
        }
        instance.logWarn("postReleaseWarn", formatMessage(trace, message));
    }

    public static void postReleaseWarn(String message, Throwable e) {
        StackTraceElement trace = getCallerStackTrace(1);
        if (instance == null || trace == null) {
            return;
        }
        // Warnings with a throwable use logWarnWithThrowable, without one logWarn.
        instance.logWarnWithThrowable("postReleaseWarn", formatMessage(trace, message), e);
    }

    public static void postReleaseWarn(String message, int nest, Throwable e) {
        StackTraceElement trace = getCallerStackTrace(nest);
        if (instance == null || trace == null) {
            return;
        }
        instance.logWarnWithThrowable("postReleaseWarn", formatMessage(trace, message), e);
    }

    /**
     * Info has no throwable overload; both forms reach logInfo.
     */
    public static void postReleaseInfo(String message) {
        StackTraceElement trace = getCallerStackTrace(1);
        if (instance == null || trace == null) {
            return;
        }
        instance.logInfo("postReleaseInfo", formatMessage(trace, message));
    }

    public static void postReleaseInfo(String message, int nest) {
        StackTraceElement trace = getCallerStackTrace(nest);
        if (instance == null || trace == null) {
            return;
        }
        instance.logInfo("postReleaseInfo", formatMessage(trace, message));
    }

    // nest で呼び出し履歴をさかのぼる段数を指定する
    private static StackTraceElement getCallerStackTrace(int nest) {
        // On Android's runtime the first three entries are the VM's stack lookup,
        // Thread.getStackTrace and this helper, so index 3 is the postRelease method and nest 1
        // its direct caller; a nest reaching past the stack's end throws
        // ArrayIndexOutOfBoundsException.
        return Thread.currentThread().getStackTrace()[3 + nest];
    }

    private static String formatMessage(StackTraceElement trace, String message) {
        // The pattern places class name, method name and message after a fixed NicoNico prefix,
        // e.g. NicoNico: a.b.Player#play stalled.
        return LogFormatter.format("NicoNico: %s#%s %s",
                trace.getClassName(), trace.getMethodName(), message);
    }

    /**
     * Only gates the tag-based methods; postRelease output ignores it.
     */
    protected abstract boolean isEnabled();

    protected abstract void log(String tag, String message);

    protected abstract void log(String tag, String message, Throwable e);

    /**
     * The postRelease methods pass their own name as the tag, e.g. postReleaseError, not a
     * caller's tag.
     */
    protected abstract void logError(String tag, String message, Throwable e);

    protected abstract void logErrorMessage(String tag, String message);

    protected abstract void logWarn(String tag, String message);

    protected abstract void logWarnWithThrowable(String tag, String message, Throwable e);

    protected abstract void logInfo(String tag, String message);
}
