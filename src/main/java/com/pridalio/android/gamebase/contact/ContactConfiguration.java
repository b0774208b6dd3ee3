/*
 * Built only through newBuilder: each setter stores its value on the builder, and build copies the
 * four references into a new immutable object. Fields left unset stay null, which
 * ContactUrlBuilder treats as absent.
 */
package com.pridalio.android.gamebase.contact;

import java.util.Map;

/**
 * What the contact page is opened with: the user's name, extra data for the page, a path added to
 * the contact URL and query parameters added to it.
 */
public class ContactConfiguration {
    private final String userName;
    private final Map<String, String> extraData;
    private final String additionalURL;
    private final Map<String, String> additionalParameters;

    /**
     * Copies references, not contents. The maps are the caller's own, so changing one after build
     * also changes what this object returns.
     */
    private ContactConfiguration(Builder builder) {
        this.userName = builder.userName;
        this.extraData = builder.extraData;
        this.additionalURL = builder.additionalURL;
        this.additionalParameters = builder.additionalParameters;
    }

    public String getUserName() {
        return userName;
    }

    public Map<String, String> getExtraData() {
        return extraData;
    }

    public String getAdditionalURL() {
        return additionalURL;
    }

    public Map<String, String> getAdditionalParameters() {
        return additionalParameters;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    /**
     * Setters return the builder for chaining, and calling one twice keeps the last value.
     */
    public static class Builder {
        private String userName;
        private Map<String, String> extraData;
        private String additionalURL;
        private Map<String, String> additionalParameters;

        public Builder setUserName(String userName) {
            this.userName = userName;
            return this;
        }

        public Builder setExtraData(Map<String, String> extraData) {
            this.extraData = extraData;
            return this;
        }

        public Builder setAdditionalURL(String additionalURL) {
            this.additionalURL = additionalURL;
            return this;
        }

        public Builder setAdditionalParameters(Map<String, String> additionalParameters) {
            this.additionalParameters = additionalParameters;
            return this;
        }

        /**
         * Each call makes a new object, so one builder can produce several configurations that
         * share its map references.
         */
        public ContactConfiguration build() {
            return new ContactConfiguration(this);
        }
    }
}
