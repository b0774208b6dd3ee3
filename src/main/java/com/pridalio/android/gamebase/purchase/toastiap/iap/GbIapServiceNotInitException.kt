/*
 * Thrown by IapServiceRegistry.getModule when no module is held for the requested store code.
 */
package com.pridalio.android.gamebase.purchase.toastiap.iap

class GbIapServiceNotInitException(message: String) : Exception(message)
