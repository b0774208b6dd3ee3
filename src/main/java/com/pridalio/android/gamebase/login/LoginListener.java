/*
 * One method covers every token change. AnalyticsManager, for example, reads a null token as no
 * logged-in user.
 */
package com.pridalio.android.gamebase.login;

import com.pridalio.android.gamebase.auth.data.AuthToken;

/**
 * Told of every change of the Gamebase token: a login (with the IdP and the third IdP it went
 * through) and a logout or withdrawal (an empty token, no IdP).
 */
public interface LoginListener {
    void onAuthTokenUpdate(AuthToken authToken, String idPCode, String thirdIdPCode);
}
