/*
 * An immutable event record made through Builder: the type is fixed when the builder is created,
 * while code and message are optional and are copied into the final fields by build.
 */
package com.pridalio.android.gamebase.observer;

/**
 * One observed event: its type ("network", "heartbeat", "launching"), code and message.
 */
public class ObserverData {
    public final String type;
    public final int code;
    public final String message;

    private ObserverData(Builder builder) {
        this.type = builder.type;
        this.code = builder.code;
        this.message = builder.message;
    }

    public String getType() {
        return type;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public static class Builder {
        private final String type;
        /**
         * A code that is never set stays -1, so ObserverMessage still carries a code entry.
         */
        private int code = -1;
        /**
         * Left null, the message is later left out of the ObserverMessage map.
         */
        private String message;

        public Builder(String type) {
            this.type = type;
        }

        public Builder setCode(int code) {
            this.code = code;
            return this;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public ObserverData build() {
            return new ObserverData(this);
        }
    }
}
