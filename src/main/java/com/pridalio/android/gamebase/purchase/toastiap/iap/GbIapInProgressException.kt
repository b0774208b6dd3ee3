/*
 * An exception that PurchaseIAPAdapter.run reports as error 4001 instead of the general 4999.
 */
package com.pridalio.android.gamebase.purchase.toastiap.iap

class GbIapInProgressException(message: String) : Exception(message)
