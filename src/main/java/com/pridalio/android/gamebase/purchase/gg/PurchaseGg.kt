/*
 * Reports the adapter version string for this purchase adapter.
 */
package com.pridalio.android.gamebase.purchase.gg

import com.pridalio.android.gamebase.base.purchase.Purchasable

object PurchaseGg : Purchasable {
    override fun getAdapterVersion(): String = "2.56.1"
}
