/*
 * Binds the service by its action and package, then reads the OAID and its limit flag over the
 * binder. The result is null whenever readBoundService gives up.
 */
package com.yandex.metrica.identifiers.impl

import android.content.Context
import android.content.Intent

/** The OAID of the device's Huawei identifier service. */
internal class HuaweiIdentifierProvider : IdentifierProvider {
    override fun getIdentifiers(context: Context) = context.readBoundService(
        Intent("com.uodis.opendevice.OPENIDS_SERVICE").setPackage("com.huawei.hwid")
    ) { binder ->
        val service = OpenDeviceIdConverter(binder)
        AdvIdentifiers("huawei", service.getOaid(), service.isOaidTrackLimited())
    }
}
