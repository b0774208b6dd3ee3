/*
 * Parses the event's JSON text with from into two string fields, giving null for each key the
 * object lacks.
 */
package com.pridalio.android.gamebase.event.data;

import com.pridalio.android.gamebase.base.ValueObject;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The data of a "loggedOut" event: {"message", "extras"} (extras: JSON text with the error).
 */
public class GamebaseEventLoggedOutData extends ValueObject {
    public final String message;
    public final String extras;

    public GamebaseEventLoggedOutData(String message, String extras) {
        this.message = message;
        this.extras = extras;
    }

    /**
     * @return the event's data, or null when it is not a JSON object
     */
    public static GamebaseEventLoggedOutData from(String jsonString) {
        try {
            JSONObject json = new JSONObject(jsonString);
            // A non-string extras value comes back as its JSON text through optString.
            return new GamebaseEventLoggedOutData(json.optString("message", null), json.optString("extras", null));
        } catch (JSONException | NullPointerException e) {
            return null;
        }
    }
}
