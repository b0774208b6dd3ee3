/*
 * All fields are public and mutable. The two-argument constructor leaves name and detailPageUrl
 * null and required false, so such an instance holds only a seq and an agreement.
 */
package com.pridalio.android.gamebase.terms.data;

import com.pridalio.android.gamebase.base.ValueObject;

/**
 * One item of the terms: queryTerms fills every field; updateTerms sends the seq and the agreement.
 */
public class GamebaseTermsContent extends ValueObject {
    public int termsContentSeq;
    public String name;
    public boolean required;
    public boolean agreed;
    public String detailPageUrl;

    public GamebaseTermsContent() {
    }

    public GamebaseTermsContent(int termsContentSeq, boolean agreed) {
        this.termsContentSeq = termsContentSeq;
        this.agreed = agreed;
    }
}
