/*
 * TermsClient.queryTerms builds this with ValueObject.fromJson from the data object of the server
 * reply, and its public fields stay open to change.
 */
package com.pridalio.android.gamebase.terms.data;

import com.pridalio.android.gamebase.base.ValueObject;

import java.util.List;

/**
 * The terms in force and, for a logged-in user, what that user agreed.
 */
public class GamebaseQueryTermsResult extends ValueObject {
    public int termsSeq;
    public String termsVersion;
    public List<GamebaseTermsContent> contents;
}
