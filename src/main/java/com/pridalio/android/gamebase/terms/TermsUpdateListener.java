/*
 * The single method gets the terms seq and version, the JSON payload of the agreement, and the
 * exception that stopped the send.
 */
package com.pridalio.android.gamebase.terms;

import com.pridalio.android.gamebase.base.GamebaseException;

import org.json.JSONObject;

/**
 * Told when a kept terms agreement could not be sent to the server.
 */
public interface TermsUpdateListener {
    void onUpdateTerms(int termsSeq, String termsVersion, JSONObject updateTermsPayload, GamebaseException e);
}
