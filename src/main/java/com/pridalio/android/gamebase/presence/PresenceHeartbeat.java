/*
 * Builds the presence heartbeat request on top of the websocket ApiRequest base. Its header and
 * parameters are filled from GamebaseSystemInfo plus the caller's userId, access token, idPCode
 * and thirdIdPCode.
 */
package com.pridalio.android.gamebase.presence;

import com.pridalio.android.gamebase.GamebaseSystemInfo;
import com.pridalio.android.gamebase.base.Validate;
import com.pridalio.android.gamebase.websocket.ApiRequest;

public final class PresenceHeartbeat extends ApiRequest {
    public PresenceHeartbeat(String userId, String accessToken,
                             String idPCode, String thirdIdPCode) {
        super("presence", "heartbeat",
                GamebaseSystemInfo.getInstance().getServerApiVersion(),
                GamebaseSystemInfo.getInstance().getAppId(),
                accessToken, 10);

        // appId is read only after super returns, since Java requires the super call first; it is
        // sent both as a header and as a parameter.
        final String appId = GamebaseSystemInfo.getInstance().getAppId();

        // Checked before any parameter is added; idPCode and thirdIdPCode are passed on without
        // checks and may be null.
        Validate.checkNotNullOrEmpty(userId, "userId");
        Validate.checkNotNullOrEmpty(accessToken, "accessToken");

        putHeader("appId", appId);
        addParameter("appId", appId);
        addParameter("userId", userId);
        addParameter("clientVersion", GamebaseSystemInfo.getInstance().getAppVersion());
        addParameter("osCode", GamebaseSystemInfo.getInstance().getOsCodeForGamebaseServer());
        addParameter("deviceCountryCode", GamebaseSystemInfo.getInstance().getCountryCodeOfDevice());
        addParameter("usimCountryCode", GamebaseSystemInfo.getInstance().getCountryCodeOfUSIM());
        addParameter("storeCode", GamebaseSystemInfo.getInstance().getStoreCode());
        addParameter("deviceModel", GamebaseSystemInfo.getInstance().getDeviceModel());
        addParameter("idPCode", idPCode);
        addParameter("thirdIdPCode", thirdIdPCode);
    }
}
