/*
 * Entry point that hands out the in-app purchase adapter and names the supported store codes as
 * string constants.
 */
package com.pridalio.android.gamebase.base.purchase;

import com.pridalio.android.gamebase.base.exception.ProviderException;

public class PurchaseProvider {

    /**
     * Delegates to ToastPurchasableFactory, so a ProviderException comes from there when the
     * adapter cannot be loaded.
     */
    public static GamebaseToastPurchasable newToastPurchasable() throws ProviderException {
        return ToastPurchasableFactory.create();
    }

    public static class StoreCode {
        public static final String GOOGLE = "GG";
        public static final String ONESTORE = "ONESTORE";
        public static final String ONEMP = "ONEMP";
        public static final String GALAXY = "GALAXY";
        public static final String AMAZON = "AMAZON";
        public static final String MYCARD = "MYCARD";
        public static final String REDBEANCC = "REDBEANCC";
        public static final String HUAWEI = "HUAWEI";
    }
}
