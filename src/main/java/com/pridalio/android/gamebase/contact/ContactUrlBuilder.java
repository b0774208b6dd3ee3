/*
 * Assembles the URL in one static call. Plain string concatenation joins the additional path onto
 * the base, and Uri.Builder then appends each non-empty value as an encoded query parameter in a
 * fixed order.
 */
package com.pridalio.android.gamebase.contact;

import android.net.Uri;

import com.pridalio.android.gamebase.base.JsonUtil;
import com.pridalio.android.gamebase.base.common.TextUtilsKt;

import java.util.Map;

/**
 * Builds the contact page URL: the customer service URL of the launching data, the configuration's
 * additional URL after it, then the query: userId (when logged in), userName, extraData (as JSON)
 * and the additional parameters.
 */
public final class ContactUrlBuilder {
    private ContactUrlBuilder() {
    }

    /**
     * @return the URL, or null when the launching data has no customer service URL
     */
    public static String build(String customerServiceUrl, String userId, ContactConfiguration configuration) {
        // Null or empty base means there is no page to open.
        if (TextUtilsKt.isEmpty(customerServiceUrl)) {
            return null;
        }
        String additionalURL = configuration.getAdditionalURL();
        // Concatenates without a separator, so a base ending '/contact' with '/faq' gives
        // '/contact/faq', but with 'faq' gives '/contactfaq'. buildUpon keeps any query the base
        // already has.
        Uri.Builder builder = Uri.parse(TextUtilsKt.isEmpty(additionalURL) ? customerServiceUrl : customerServiceUrl + additionalURL).buildUpon();
        if (!TextUtilsKt.isEmpty(userId)) {
            builder.appendQueryParameter("userId", userId);
        }
        if (!TextUtilsKt.isEmpty(configuration.getUserName())) {
            builder.appendQueryParameter("userName", configuration.getUserName());
        }
        // An empty map is skipped just like null, so no empty extraData parameter is sent.
        if (configuration.getExtraData() != null && !configuration.getExtraData().isEmpty()) {
            builder.appendQueryParameter("extraData", JsonUtil.toJSONString(configuration.getExtraData()));
        }
        if (configuration.getAdditionalParameters() != null) {
            for (Map.Entry<String, String> parameter : configuration.getAdditionalParameters().entrySet()) {
                // appendQueryParameter adds rather than replaces, so a key named userId here
                // appears twice.
                builder.appendQueryParameter(parameter.getKey(), parameter.getValue());
            }
        }
        return builder.build().toString();
    }
}
