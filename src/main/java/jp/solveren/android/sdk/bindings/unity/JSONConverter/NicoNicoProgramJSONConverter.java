/*
 * Builds a JSONObject from a published program: scalar fields are copied directly, statistics and
 * user go through their own converters, and the community is built inline as a nested object.
 * Begin and end dates are written as millisecond counts and tags as an array. A JSONException from
 * any put is logged and turns the whole result into null, so callers never see a partly filled
 * object.
 */
package jp.solveren.android.sdk.bindings.unity.JSONConverter;

import java.util.List;

import jp.solveren.android.sdk.NicoNicoPublishProgram;
import jp.solveren.android.sdk.infrastructure.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NicoNicoProgramJSONConverter implements JSONConverter<NicoNicoPublishProgram> {

    private static final String TAG = NicoNicoProgramJSONConverter.class.getSimpleName();

    @Override
    public JSONObject encodeObject(NicoNicoPublishProgram program) {
        JSONObject object = null;
        try {
            object = new JSONObject();
            object.put("program_id", program.getProgramId());
            object.put("title", program.getTitle());
            object.put("program_description", program.getProgramDescription());
            object.put("thumbnail_url", program.getThumbnailURL());
            NicoNicoProgramStatisticsJSONConverter statisticsConverter =
                    new NicoNicoProgramStatisticsJSONConverter();
            // If the statistics converter fails it returns null, and org.json's put with a null
            // value stores nothing, so the output then has no statistics key.
            object.put("statistics", statisticsConverter.encodeObject(program.getStatistics()));

            JSONObject community = new JSONObject();
            community.put("community_id", program.getCommunity().getCommunityId());
            community.put("name", program.getCommunity().getName());
            community.put("thumbnail_url", program.getCommunity().getThumbnailURL());
            object.put("community", community);

            object.put("begin_date", program.getBeginDate().getTimeInMillis());
            object.put("end_date", program.getEndDate().getTimeInMillis());
            object.put("remaining_time", program.getRemainingTime());
            object.put("is_member_only", program.isMemberOnly());
            object.put("is_timeshift_enabled", program.isTimeshiftEnabled());

            JSONArray tags = new JSONArray();
            List<String> programTags = program.getTags();
            // A null tag list still produces an empty tags array, so the key is present whenever
            // encoding succeeds.
            if (programTags != null) {
                for (String tag : programTags) {
                    tags.put(tag);
                }
            }
            object.put("tags", tags);

            object.put("is_kaodashi", program.isKaodashi());
            NicoNicoUserJSONConverter userConverter = new NicoNicoUserJSONConverter();
            // Same null rule as for statistics: a failed user conversion leaves the user key out.
            object.put("user", userConverter.encodeObject(program.getUser()));
        } catch (JSONException e) {
            Logger.e(TAG, "Faild to serialize program : " + e.getLocalizedMessage());
            return null;
        }
        return object;
    }
}
