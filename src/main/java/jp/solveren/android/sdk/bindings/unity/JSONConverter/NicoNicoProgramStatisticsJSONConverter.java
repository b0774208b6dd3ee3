/*
 * Converts program statistics into a JSONObject holding watch_count and comment_count, which the
 * program converter nests under its statistics key. On JSONException it logs and returns null
 * instead of a partial object.
 */
package jp.solveren.android.sdk.bindings.unity.JSONConverter;

import jp.solveren.android.sdk.NicoNicoProgramStatistics;
import jp.solveren.android.sdk.infrastructure.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class NicoNicoProgramStatisticsJSONConverter implements
        JSONConverter<NicoNicoProgramStatistics> {

    private static final String TAG = NicoNicoProgramStatisticsJSONConverter.class.getSimpleName();

    @Override
    public JSONObject encodeObject(NicoNicoProgramStatistics statistics) {
        JSONObject object = null;
        try {
            object = new JSONObject();
            object.put("watch_count", statistics.getWatchCount());
            object.put("comment_count", statistics.getCommentCount());
        } catch (JSONException e) {
            Logger.e(TAG, "Faild to serialize program statistics :" +
                    " " + e.getLocalizedMessage());
            // Returning null here makes the enclosing program object omit statistics rather than
            // fail.
            return null;
        }
        return object;
    }
}
