/*
 * Wraps a caller's login map and reads named entries from it as strings or flags.
 */
package com.pridalio.android.gamebase.base.params;

import java.util.Collections;
import java.util.Map;

/**
 * A credential login's or mapping's map: "provider_name" with either "gamebase_access_token" (a
 * Gamebase token) or the IdP's "access_token" (with "access_token_secret", "authorization_code",
 * "sub_code", "extra_params"); "ignore_already_logged_in" logs in even when already logged in.
 */
public class AuthRequestParams {
    private final Map<String, Object> params;

    public AuthRequestParams(Map<String, Object> params) {
        // A null map becomes an empty read-only map. A given map is kept, not copied, so later
        // changes to it show here.
        this.params = params == null ? Collections.<String, Object>emptyMap() : params;
    }

    public Map<String, Object> getParams() {
        return params;
    }

    public String getString(String key) {
        Object value = params.get(key);
        // Non-string values are turned into text; an Integer 123 gives "123".
        return value == null ? null : String.valueOf(value);
    }

    public String getProviderName() {
        return getString("provider_name");
    }

    public String getGamebaseAccessToken() {
        return getString("gamebase_access_token");
    }

    public boolean isIgnoreAlreadyLoggedIn() {
        // Only a Boolean true counts; the String "true" gives false.
        return Boolean.TRUE.equals(params.get("ignore_already_logged_in"));
    }
}
