/*
 * An immutable holder built in one step. newBuilder takes all three values and build only carries
 * them across, so the Builder adds no defaults and no checks. contents is kept as the same list
 * object the caller passed, not a copy, so changing that list after build also changes what
 * getContents returns.
 */
package com.pridalio.android.gamebase.terms.data;

import java.util.List;

/**
 * The agreement updateTerms sends: the terms (seq and version, as queryTerms gave them) and each
 * content's agreement.
 */
public class GamebaseUpdateTermsConfiguration {
    private final int termsSeq;
    private final String termsVersion;
    private final List<GamebaseTermsContent> contents;

    private GamebaseUpdateTermsConfiguration(Builder builder) {
        this.termsSeq = builder.termsSeq;
        this.termsVersion = builder.termsVersion;
        this.contents = builder.contents;
    }

    public int getTermsSeq() {
        return termsSeq;
    }

    public String getTermsVersion() {
        return termsVersion;
    }

    public List<GamebaseTermsContent> getContents() {
        return contents;
    }

    /**
     * Nothing is validated here: a null termsVersion or null contents passes straight through to
     * the built object.
     */
    public static Builder newBuilder(int termsSeq, String termsVersion, List<GamebaseTermsContent> contents) {
        return new Builder(termsSeq, termsVersion, contents);
    }

    public static class Builder {
        private final int termsSeq;
        private final String termsVersion;
        private final List<GamebaseTermsContent> contents;

        private Builder(int termsSeq, String termsVersion, List<GamebaseTermsContent> contents) {
            this.termsSeq = termsSeq;
            this.termsVersion = termsVersion;
            this.contents = contents;
        }

        public GamebaseUpdateTermsConfiguration build() {
            return new GamebaseUpdateTermsConfiguration(this);
        }
    }
}
