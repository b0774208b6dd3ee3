/*
 * Hands out the push adapter for a given push type, with FCM, ADM and NONE offered as type
 * constants.
 */
package com.pridalio.android.gamebase.base.push;

import com.pridalio.android.gamebase.base.exception.ProviderException;

public class PushProvider {

    /**
     * The type string is passed on to the factory unchecked.
     */
    public static GamebaseToastPushable newToastPushable(String type) throws ProviderException {
        return ToastPushableFactory.create(type);
    }

    public static class Type {
        public static final String FCM = "FCM";
        public static final String ADM = "ADM";
        public static final String NONE = "NONE";
    }
}
