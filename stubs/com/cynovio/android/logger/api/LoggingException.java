// Stand-in for the maker's logger SDK sending failure (com.cynovio.android.logger.api.LoggingException),
// which is absent: a code and a result with extras.
package com.cynovio.android.logger.api;

import java.util.Map;

public class LoggingException extends Exception {
    private final int code;
    private final Result result;

    public LoggingException(int code, String message, Map<String, Object> extras) {
        super(message);
        this.code = code;
        this.result = new Result(extras);
    }

    public int getCode() {
        return code;
    }

    public Result getResult() {
        return result;
    }

    public static class Result {
        private final Map<String, Object> extras;

        Result(Map<String, Object> extras) {
            this.extras = extras;
        }

        public Map<String, Object> getExtras() {
            return extras;
        }
    }
}
