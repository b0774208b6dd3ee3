/*
 * Maps upper-cased store codes to store modules. create builds a registry holding exactly one
 * IapModuleImpl for the configured store.
 */
package com.pridalio.android.gamebase.purchase.toastiap.module

import com.pridalio.android.gamebase.base.purchase.GamebaseToastIapConfiguration
import com.pridalio.android.gamebase.purchase.toastiap.iap.GbIapServiceNotInitException

/**
 * The store modules of one configuration, by store code.
 */
class IapServiceRegistry private constructor(private val moduleMap: Map<String, IapModule>) {
    val modules: Iterable<IapModule> get() = moduleMap.values

    @Throws(GbIapServiceNotInitException::class)
    fun getModule(storeCode: String): IapModule {
        // The argument is upper-cased before the lookup, so xyz finds the module stored under XYZ;
        // an unknown code throws instead of returning null.
        return moduleMap[storeCode.uppercase()]
            ?: throw GbIapServiceNotInitException("No in-app purchase service for the store code '$storeCode'.")
    }

    companion object {
        @JvmStatic
        fun create(configuration: GamebaseToastIapConfiguration): IapServiceRegistry {
            val storeCode = configuration.storeCode.uppercase()
            val module = IapModuleImpl(configuration.context, configuration.appKey, storeCode, configuration.zoneType)
            return IapServiceRegistry(mapOf(storeCode to module))
        }
    }
}
