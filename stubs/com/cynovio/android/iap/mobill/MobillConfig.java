// Stand-in for the maker's IAP SDK server settings (com.cynovio.android.iap.mobill.MobillConfig),
// which is absent: only the members this SDK calls. It keeps the forced server URL.
package com.cynovio.android.iap.mobill;

import java.net.MalformedURLException;
import java.net.URL;

public final class MobillConfig {
    private static volatile String forcedUrl;

    private MobillConfig() {
    }

    public static void setForcedUrl(String url) throws MalformedURLException {
        if (url != null) {
            new URL(url);
        }
        forcedUrl = url;
    }

}
