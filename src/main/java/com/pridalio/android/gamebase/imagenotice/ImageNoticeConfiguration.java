/*
 * Immutable once built: the builder starts with defaults, and build copies its two values. Unset
 * values keep the defaults, a half-transparent black background (alpha 0x80 over black) and a 5000
 * ms wait.
 */
package com.pridalio.android.gamebase.imagenotice;

/**
 * How the image notices are shown: the popup's background colour (ARGB) and how long, in
 * milliseconds, to wait for the notices from the server (0 or less: as long as any request).
 */
public class ImageNoticeConfiguration {
    private final int backgroundColor;
    private final long timeout;

    private ImageNoticeConfiguration(Builder builder) {
        this.backgroundColor = builder.backgroundColor;
        this.timeout = builder.timeout;
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    public long getTimeout() {
        return timeout;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        private int backgroundColor = 0x80000000;
        /**
         * Not range-checked, so negative values are stored as given.
         */
        private long timeout = 5000;

        public Builder setBackgroundColor(int backgroundColor) {
            this.backgroundColor = backgroundColor;
            return this;
        }

        public Builder setTimeout(long timeout) {
            this.timeout = timeout;
            return this;
        }

        /**
         * Each build makes a new object, so one builder can be reused after changing a value.
         */
        public ImageNoticeConfiguration build() {
            return new ImageNoticeConfiguration(this);
        }
    }
}
