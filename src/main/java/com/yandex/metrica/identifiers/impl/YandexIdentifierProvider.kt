/*
 * Binds the Yandex advertising id service by its action and package and reads its id and tracking
 * limit over the binder. The result is null whenever binding or reading fails.
 */
package com.yandex.metrica.identifiers.impl

import android.content.Context
import android.content.Intent

/** The id of the device's Yandex advertising id service. */
internal class YandexIdentifierProvider : IdentifierProvider {
    override fun getIdentifiers(context: Context) = context.readBoundService(
        Intent("com.yandex.android.advid.IDENTIFIER_SERVICE").setPackage("com.yandex.android.advid")
    ) { binder ->
        val service = YandexAdvIdConverter(binder)
        AdvIdentifiers("yandex", service.getAdvId(), service.isAdvIdTrackingLimited())
    }
}
