/*
 * Reads the update details out of the error's extra 'response' text, parsing it as JSON and
 * picking the nested object. Any missing piece or parse failure ends in null rather than a throw.
 */
package com.pridalio.android.gamebase.error.data;

import com.pridalio.android.gamebase.base.GamebaseException;

import org.json.JSONObject;

/**
 * Where to update the app, when a failed launching reply says this client version must be
 * updated: the reply's "updateInfo" {"installUrl", "message"}.
 */
public class UpdateInfo {
    public final String installUrl;
    public final String message;

    private UpdateInfo(String installUrl, String message) {
        this.installUrl = installUrl;
        this.message = message;
    }

    /**
     * @return the update information the error's reply carries, or null when it has none
     */
    public static UpdateInfo from(GamebaseException exception) {
        String response = exception == null ? null : exception.getExtraString("response");
        if (response == null) {
            return null;
        }
        try {
            JSONObject updateInfo = new JSONObject(response).optJSONObject("updateInfo");
            // optString gives '' for an absent key, so an updateInfo object without installUrl
            // still yields an UpdateInfo whose installUrl is empty.
            return updateInfo == null ? null : new UpdateInfo(updateInfo.optString("installUrl"), updateInfo.optString("message"));
        } catch (Exception e) {
            return null;
        }
    }
}
