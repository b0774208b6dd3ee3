package com.pridalio.android.gamebase.presence;

import com.pridalio.android.gamebase.GamebaseSystemInfo;
import com.pridalio.android.gamebase.base.Validate;
import com.pridalio.android.gamebase.websocket.ApiRequest;

/**
 * Heartbeat request for the presence API. It carries the user, device and store details below as
 * parameters.
 */
public final class PresenceHeartbeat extends ApiRequest {
    public PresenceHeartbeat(String userId, String accessToken,
                             String idPCode, String thirdIdPCode) {
        // Java requires the super call first, so the argument checks below run only after the base
        // request is built.
        super("presence", "heartbeat",
                GamebaseSystemInfo.getInstance().getServerApiVersion(),
                GamebaseSystemInfo.getInstance().getAppId(),
                accessToken, 10);

        final String appId = GamebaseSystemInfo.getInstance().getAppId();

        Validate.checkNotNullOrEmpty(userId, "userId");
        Validate.checkNotNullOrEmpty(accessToken, "accessToken");

        // appId is sent twice, once as a header and once as a parameter. idPCode and thirdIdPCode
        // are put as given, without any check.
        putHeader("appId", appId);
        putParameter("appId", appId);
        putParameter("userId", userId);
        putParameter("clientVersion", GamebaseSystemInfo.getInstance().getAppVersion());
        putParameter("osCode", GamebaseSystemInfo.getInstance().getOsCodeForGamebaseServer());
        putParameter("deviceCountryCode", GamebaseSystemInfo.getInstance().getCountryCodeOfDevice());
        putParameter("usimCountryCode", GamebaseSystemInfo.getInstance().getCountryCodeOfUSIM());
        putParameter("storeCode", GamebaseSystemInfo.getInstance().getStoreCode());
        putParameter("deviceModel", GamebaseSystemInfo.getInstance().getDeviceModel());
        putParameter("idPCode", idPCode);
        putParameter("thirdIdPCode", thirdIdPCode);
    }
}
