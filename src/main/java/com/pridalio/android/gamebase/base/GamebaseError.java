/*
 * Builds GamebaseException values from a domain and an SDK error code. The text comes from one
 * message table, optionally followed by the caller's detail. newClientErrorCode maps a few server
 * codes to SDK codes so that they get the table's messages, and a null exception is the SDK's
 * success value.
 */
package com.pridalio.android.gamebase.base;

/**
 * Makes the SDK's errors: each code has a standard message, to which a call may append its own.
 */
public final class GamebaseError {
    private GamebaseError() {
    }

    public static GamebaseException newError(String domain, int code) {
        return new GamebaseException(domain, code, newErrorMessage(code));
    }

    public static GamebaseException newError(String domain, int code, Throwable cause) {
        return new GamebaseException(domain, code, newErrorMessage(code), cause);
    }

    /**
     * An error that keeps the Intent an IdP's screen returned (as the extra "intent").
     */
    public static GamebaseException newError(String domain, int code, android.content.Intent data) {
        // The error is built first and the Intent is added as an extra only when present, so a
        // null data gives the same error as newError(domain, code).
        GamebaseException error = newError(domain, code);
        if (data != null) {
            error.putExtra("intent", data);
        }
        return error;
    }

    public static GamebaseException newErrorWithAppendMessage(String domain, int code, String message) {
        return new GamebaseException(domain, code, appendMessage(code, message));
    }

    public static GamebaseException newErrorWithAppendMessage(String domain, int code, String message, Throwable cause) {
        return new GamebaseException(domain, code, appendMessage(code, message), cause);
    }

    /**
     * Success is encoded as the absence of an exception, which is why the auth callbacks pass null
     * on success.
     */
    public static boolean isSuccess(GamebaseException exception) {
        return exception == null;
    }

    /**
     * Maps an error code of the server's to the code the SDK reports for it.
     */
    public static int newClientErrorCode(int serverErrorCode, String message) {
        // Any code not listed passes through unchanged; for example, -4010003 becomes 3011, whose
        // message is "You have been logged out.".
        switch (serverErrorCode) {
            case -4010003:
                return 3011; // the session is no longer valid: logged out
            case -4010204:
                return 6; // the member is invalid
            case -4010205:
                return 7; // the member is banned
            default:
                return serverErrorCode;
        }
    }

    public static String newErrorMessage(int code) {
        // Codes outside the table get a generic text: 9 gives "Error 9.".
        switch (code) {
            case 1: return "Not initialized.";
            case 2: return "Not logged in.";
            case 3: return "Invalid parameter.";
            case 4: return "Invalid JSON format.";
            case 5: return "User permission denied.";
            case 6: return "This member is not valid.";
            case 7: return "This member is banned.";
            case 10: return "Not supported.";
            case 31: return "The UI is already shown.";
            case 32: return "The activity is not valid.";
            case 101: return "Launching server error.";
            case 110: return "Socket connection failed.";
            case 3001: return "The login was canceled.";
            case 3002: return "The authentication provider is not supported.";
            case 3006: return "The authentication provider failed to initialize.";
            case 3011: return "You have been logged out.";
            case 3202: return "The authentication provider is not set up in launching.";
            case 3999: return "Authentication error.";
            case 4001: return "A purchase is already in progress.";
            case 4002: return "Not purchased.";
            case 4003: return "The product is not found.";
            case 4999: return "Purchase error.";
            case 5999: return "Push error.";
            case 6048: return "Logger error.";
            case 7004: return "The web view is not opened.";
            case 7999: return "Web view error.";
            case 8001: return "Server error.";
            case 8999: return "Server response error.";
            default: return "Error " + code + ".";
        }
    }

    private static String appendMessage(int code, String message) {
        // The standard text comes first and the caller's text follows after one space: code 3 with
        // "userId is null" gives "Invalid parameter. userId is null". A null or empty message
        // gives the standard text alone.
        return message == null || message.isEmpty() ? newErrorMessage(code) : newErrorMessage(code) + " " + message;
    }
}
