/*
 * The lookup blocks while it runs. Any exception it throws, whether because Play services are
 * missing or because it was called on the main thread, becomes null.
 */
package com.yandex.metrica.identifiers.impl

import android.content.Context
import com.google.android.gms.ads.identifier.AdvertisingIdClient

/** The Google advertising id, through Google Play services; null where they are absent. */
internal class GoogleIdentifierProvider : IdentifierProvider {
    override fun getIdentifiers(context: Context) = try {
        val info = AdvertisingIdClient.getAdvertisingIdInfo(context)
        AdvIdentifiers("google", info.id, info.isLimitAdTrackingEnabled)
    } catch (e: Exception) {
        null
    }
}
