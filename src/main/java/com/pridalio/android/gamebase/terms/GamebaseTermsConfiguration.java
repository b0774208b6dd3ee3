/*
 * An options object that can only be made through its Builder. build copies the one flag, so
 * changing the Builder afterwards does not change a configuration already built.
 */
package com.pridalio.android.gamebase.terms;

/**
 * How showTerms behaves: with forceShow the terms page opens even when the terms in force are
 * already agreed.
 */
public class GamebaseTermsConfiguration {
    private final boolean forceShow;

    private GamebaseTermsConfiguration(Builder builder) {
        this.forceShow = builder.forceShow;
    }

    public boolean isForceShow() {
        return forceShow;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        /**
         * It starts as false, so a Builder whose setter is never called gives the plain showTerms
         * behaviour.
         */
        private boolean forceShow = false;

        public Builder setForceShow(boolean forceShow) {
            this.forceShow = forceShow;
            return this;
        }

        public GamebaseTermsConfiguration build() {
            return new GamebaseTermsConfiguration(this);
        }
    }
}
