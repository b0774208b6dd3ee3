/*
 * Builds the purchase adapter by reflection from a fixed class name, so this package holds no
 * compile-time reference to the adapter implementation.
 */
package com.pridalio.android.gamebase.base.purchase;

import com.pridalio.android.gamebase.base.common.ClassUtils;
import com.pridalio.android.gamebase.base.exception.ProviderException;

// Loads the IAP adapter by its class name.
class ToastPurchasableFactory {
    public static GamebaseToastPurchasable create() throws ProviderException {
        GamebaseToastPurchasable gamebaseToastPurchasable;

        try {
            String className = "com.pridalio.android.gamebase.purchase.toastiap.PurchaseIAPAdapter";
            gamebaseToastPurchasable = (GamebaseToastPurchasable) ClassUtils.newInstance(className);
        } catch (Exception e) {
            throw new ProviderException("Not supported ToastIap : ", e);
        }

        // A null from ClassUtils.newInstance is rejected here as well, so callers get either an
        // adapter or a ProviderException and never null.
        if (gamebaseToastPurchasable == null) {
            throw new ProviderException("Not supported ToastIap");
        }

        return gamebaseToastPurchasable;
    }
}
