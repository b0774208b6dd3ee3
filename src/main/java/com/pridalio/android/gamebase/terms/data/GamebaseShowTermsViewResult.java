package com.pridalio.android.gamebase.terms.data;

import com.pridalio.android.gamebase.base.ValueObject;
import com.pridalio.android.gamebase.base.common.TextUtilsKt;
import com.pridalio.android.gamebase.base.data.GamebaseDataContainer;
import com.pridalio.android.gamebase.base.push.PushConfiguration;

public class GamebaseShowTermsViewResult extends ValueObject {
    // Whether the Terms view was successfully opened
    public boolean isTermsUIOpened;

    public PushConfiguration pushConfiguration;

    /**
     * Converts a GamebaseDataContainer to a GamebaseShowTermsViewResult
     *
     * When success, the return value is not null.
     * When failed, the return value is null.
     *
     * @return it could be null
     */
    public static GamebaseShowTermsViewResult from(GamebaseDataContainer container) {
        // A null container yields null, the same result as a failed conversion.
        if (container == null) {
            return null;
        }
        String json = container.getData();
        return from(json);
    }

    /**
     * Converts a JSON object to a GamebaseShowTermsViewResult
     *
     * When success, the return value is not null.
     * When failed, the return value is null.
     *
     * @return it could be null
     */
    public static GamebaseShowTermsViewResult from(String json) {
        // Null or empty JSON returns null without attempting to parse.
        if (TextUtilsKt.isEmpty(json)) {
            return null;
        }

        GamebaseShowTermsViewResult vo = null;

        // Parse failures are swallowed, so callers see null for both empty and malformed JSON and
        // cannot tell them apart.
        try {
            vo = ValueObject.fromJson(json, GamebaseShowTermsViewResult.class);
        } catch (Exception e) {
             // no-op
        }

        return vo;
    }
}
