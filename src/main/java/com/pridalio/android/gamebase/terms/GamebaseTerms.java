/*
 * Keeps the agreed terms in memory and in encrypted preferences, and compares them with the terms
 * that launching reports as in force. showTerms opens the terms page unless those terms are
 * agreed. The page's answer, caught from the close scheme, is saved as agreed at once and queued
 * as a payload that sendKeptAgreement sends whenever a user is logged in. queryTerms and
 * updateTerms go through TermsClient and save only on success. Each token update stores the token
 * and retries the queued payload.
 */
package com.pridalio.android.gamebase.terms;

import android.app.Activity;
import android.net.Uri;

import com.pridalio.android.gamebase.GamebaseCallback;
import com.pridalio.android.gamebase.GamebaseCore;
import com.pridalio.android.gamebase.GamebaseDataCallback;
import com.pridalio.android.gamebase.GamebaseWebSocketManager;
import com.pridalio.android.gamebase.auth.data.AuthToken;
import com.pridalio.android.gamebase.base.GamebaseError;
import com.pridalio.android.gamebase.base.GamebaseException;
import com.pridalio.android.gamebase.base.PreferencesUtil;
import com.pridalio.android.gamebase.base.common.TextUtilsKt;
import com.pridalio.android.gamebase.base.data.GamebaseDataContainer;
import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.android.gamebase.launching.data.LaunchingInfo;
import com.pridalio.android.gamebase.listener.LaunchingInfoListener;
import com.pridalio.android.gamebase.login.LoginListener;
import com.pridalio.android.gamebase.terms.data.GamebaseQueryTermsResult;
import com.pridalio.android.gamebase.terms.data.GamebaseTermsContent;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Collections;
import java.util.List;

/**
 * The terms: shows the terms page of the launching data in the web view, queries and updates the
 * agreement on the server, and tells whether the terms in force are agreed.
 *
 * The agreed terms (sequence and version) are kept under "terms_sequence" and "terms_version"; an
 * agreement made on the terms page that the server has not taken yet (no user was logged in, or
 * the request failed) is kept under "terms_update_payload" and sent again at the next login.
 */
public class GamebaseTerms implements LaunchingInfoListener, LoginListener {
    private static final String TAG = "GamebaseTerms";
    /**
     * The terms page ends with gamebase://termsclose?payload={"termsSeq", "termsVersion",
     * "contents": [{"termsContentSeq", "agreed"}], "pushConfiguration": {...}} (URL-encoded).
     */
    private static final String TERMS_CLOSE_SCHEME = "gamebase://termsclose";

    private final TermsClient client;
    /**
     * The agreed terms; -1 and null mean none are known. They change only through saveAgreedTerms.
     */
    private int termsSeq;
    private String termsVersion;
    /**
     * JSON text of an agreement the server has not taken yet; null when nothing is pending.
     */
    private String termsUpdatePayload;

    // the terms in force, from launching
    private String termsUrl;
    /**
     * These stay -1 and null until launching info arrives; while the version is null,
     * isTermsAgreed is always false.
     */
    private int currentTermsSeq = -1;
    private String currentTermsVersion;

    private AuthToken authToken;
    private TermsUpdateListener updateListener;

    public GamebaseTerms(GamebaseWebSocketManager webSocketManager, Integer termsSeq, String termsVersion, String termsUpdatePayload) {
        this.client = new TermsClient(webSocketManager);
        // A null stored sequence becomes -1, the same marker used when nothing is agreed.
        this.termsSeq = termsSeq == null ? -1 : termsSeq;
        this.termsVersion = termsVersion;
        this.termsUpdatePayload = termsUpdatePayload;
    }

    public void setInternalReport(TermsUpdateListener listener) {
        this.updateListener = listener;
    }

    /**
     * The kept terms and the pending payload stay. With the token gone, sendKeptAgreement waits
     * and updateTerms answers with code 2 until the next token update.
     */
    public void release() {
        updateListener = null;
        authToken = null;
    }

    @Override
    public void onLaunchingInfoUpdate(LaunchingInfo launchingInfo) {
        termsUrl = launchingInfo.getTermsUrl();
        currentTermsSeq = launchingInfo.getTermsSeq();
        currentTermsVersion = launchingInfo.getTermsVersion();
    }

    @Override
    public void onAuthTokenUpdate(AuthToken authToken, String idPCode, String thirdIdPCode) {
        this.authToken = authToken;
        // Every token update, including one to null, retries the pending payload; without a user
        // id it returns at once.
        sendKeptAgreement();
    }

    /**
     * True when the kept agreement is for the terms in force.
     */
    public boolean isTermsAgreed() {
        // Example: a kept sequence 3 with version 1.0, against launching sequence 3 with version
        // 1.1, gives false, so showTerms opens the page again.
        return currentTermsVersion != null && termsSeq == currentTermsSeq && currentTermsVersion.equals(termsVersion);
    }

    /**
     * Opens the terms page unless the terms in force are agreed (or forceShow). The callback gets
     * {"isTermsUIOpened", "pushConfiguration"} (the page's push consent) in the container.
     */
    public void showTerms(Activity activity, GamebaseTermsConfiguration configuration, final GamebaseDataCallback<GamebaseDataContainer> callback) {
        if (configuration == null) {
            // Without a configuration, the default's isForceShow decides whether agreed terms
            // still open the page.
            configuration = GamebaseTermsConfiguration.newBuilder().build();
        }
        if (!configuration.isForceShow() && isTermsAgreed()) {
            // Agreed terms are answered with isTermsUIOpened false and no pushConfiguration,
            // without opening the page.
            answer(callback, newContainer(false, null), null);
            return;
        }
        if (TextUtilsKt.isEmpty(termsUrl)) {
            // An empty or missing URL fails with code 10 before any web view opens.
            answer(callback, null, GamebaseError.newErrorWithAppendMessage(TermsClient.DOMAIN, 10, "No terms URL in the launching data."));
            return;
        }

        // A one-element array lets the scheme lambda store the page's answer for the close lambda;
        // the answer is found only if the scheme call came first.
        final JSONObject[] pageAnswer = new JSONObject[1];
        List<String> schemes = Collections.singletonList(TERMS_CLOSE_SCHEME);
        // A web view error is answered as it is and drops any answer the page gave, so nothing is
        // kept.
        GamebaseCore.WebViewApi.openWebView(activity, termsUrl, null, error -> {
            if (error != null) {
                answer(callback, null, error);
                return;
            }
            JSONObject pushConfiguration = null;
            if (pageAnswer[0] != null) {
                // This is saved before the callback runs, so isTermsAgreed already reflects it
                // there. A page closed without an answer still reports isTermsUIOpened true.
                keepAgreement(pageAnswer[0]);
                pushConfiguration = pageAnswer[0].optJSONObject("pushConfiguration");
            }
            answer(callback, newContainer(true, pushConfiguration), null);
        }, schemes, (url, error) -> pageAnswer[0] = readPageAnswer(url));
    }

    public void queryTerms(final GamebaseDataCallback<GamebaseQueryTermsResult> callback) {
        client.queryTerms(userId(), accessToken(), (result, error) -> {
            // Only a result whose required contents are all agreed is saved; a result without
            // contents is never saved.
            if (result != null && requiredContentsAgreed(result)) {
                saveAgreedTerms(result.termsSeq, result.termsVersion);
            }
            callback.onCallback(result, error);
        });
    }

    public void updateTerms(final int termsSeq, final String termsVersion, List<GamebaseTermsContent> contents, final GamebaseCallback callback) {
        // Without a logged-in user this fails with code 2 before any JSON is built.
        if (userId() == null) {
            callback.onCallback(GamebaseError.newError(TermsClient.DOMAIN, 2));
            return;
        }
        JSONArray items = new JSONArray();
        JSONObject payload = new JSONObject();
        try {
            for (GamebaseTermsContent content : contents) {
                items.put(new JSONObject().put("termsContentSeq", content.termsContentSeq).put("agreed", content.agreed));
            }
            payload.put("termsSeq", termsSeq).put("termsVersion", termsVersion).put("contents", items);
        } catch (JSONException e) {
            callback.onCallback(GamebaseError.newError(TermsClient.DOMAIN, 4, e));
            return;
        }
        client.updateTerms(userId(), accessToken(), payload, error -> {
            if (error == null) {
                saveAgreedTerms(termsSeq, termsVersion);
            }
            callback.onCallback(error);
        });
    }

    /**
     * Keeps what the terms page answered and sends it to the server when a user is logged in.
     */
    private void keepAgreement(JSONObject pageAnswer) {
        // Missing fields fall back to -1 and null; saving those leaves isTermsAgreed false, since
        // no version in force equals null.
        int seq = pageAnswer.optInt("termsSeq", -1);
        String version = pageAnswer.optString("termsVersion", null);
        // This is saved locally before the server hears of it, so the terms count as agreed at
        // once even if the send fails.
        saveAgreedTerms(seq, version);
        try {
            // Only the sequence, version and contents are queued; the page's pushConfiguration is
            // not. org.json drops the contents key when the page sent no array.
            termsUpdatePayload = new JSONObject().put("termsSeq", seq).put("termsVersion", version)
                    .put("contents", pageAnswer.optJSONArray("contents")).toString();
        } catch (JSONException e) {
            Logger.w(TAG, "The terms page answer is not kept: " + e.getMessage());
            return;
        }
        // The payload is persisted before sending, so a failed or postponed send still leaves it
        // in preferences.
        PreferencesUtil.putEncryptedString("terms_update_payload", termsUpdatePayload);
        sendKeptAgreement();
    }

    /**
     * Sends the kept agreement for the logged-in user; it is dropped once the server took it, and a
     * failure is told to the update listener (the agreement stays kept for the next login).
     */
    private void sendKeptAgreement() {
        // The payload is captured once, and success drops it only if nothing newer replaced it.
        // Example: A is sent, B is kept before A's answer, and A succeeds; B stays pending.
        final String payloadText = termsUpdatePayload;
        // With nothing pending or nobody logged in, the payload waits for the next token update.
        if (payloadText == null || userId() == null) {
            return;
        }
        final JSONObject payload;
        try {
            // A kept payload that is not JSON is only logged and stays kept, so each later token
            // update logs it again.
            payload = new JSONObject(payloadText);
        } catch (JSONException e) {
            Logger.w(TAG, "The kept terms agreement is not JSON: " + e.getMessage());
            return;
        }
        client.updateTerms(userId(), accessToken(), payload, error -> {
            if (error == null) {
                if (payloadText.equals(termsUpdatePayload)) {
                    termsUpdatePayload = null;
                    PreferencesUtil.remove("terms_update_payload");
                }
                return;
            }
            TermsUpdateListener listener = updateListener;
            if (listener != null) {
                listener.onUpdateTerms(payload.optInt("termsSeq", -1), payload.optString("termsVersion"), payload, error);
            }
        });
    }

    private void saveAgreedTerms(int seq, String version) {
        termsSeq = seq;
        termsVersion = version;
        PreferencesUtil.putEncryptedInt("terms_sequence", seq);
        PreferencesUtil.putEncryptedString("terms_version", version);
    }

    private static boolean requiredContentsAgreed(GamebaseQueryTermsResult result) {
        // A null contents list counts as not agreed; an empty list passes, since no required item
        // is left unagreed.
        if (result.contents == null) {
            return false;
        }
        for (GamebaseTermsContent content : result.contents) {
            if (content.required && !content.agreed) {
                return false;
            }
        }
        return true;
    }

    private static JSONObject readPageAnswer(String url) {
        try {
            // Any failure, including a missing payload parameter or text that is not JSON, is
            // logged and yields null, so the page counts as closed without an answer.
            return new JSONObject(Uri.parse(url).getQueryParameter("payload"));
        } catch (Exception e) {
            Logger.w(TAG, "The terms page answered no agreement: " + url);
            return null;
        }
    }

    private static GamebaseDataContainer newContainer(boolean opened, JSONObject pushConfiguration) {
        JSONObject data = new JSONObject();
        try {
            // putOpt skips a null pushConfiguration, so the key is then absent rather than null.
            data.put("isTermsUIOpened", opened).putOpt("pushConfiguration", pushConfiguration);
        } catch (JSONException e) {
            // only non-null keys and a boolean are put
        }
        return new GamebaseDataContainer(data.toString());
    }

    private static void answer(GamebaseDataCallback<GamebaseDataContainer> callback, GamebaseDataContainer data, GamebaseException error) {
        if (callback != null) {
            callback.onCallback(data, error);
        }
    }

    private String userId() {
        AuthToken token = authToken;
        return token == null ? null : token.getUserId();
    }

    private String accessToken() {
        AuthToken token = authToken;
        return token == null ? null : token.getAccessToken();
    }
}
