/*
 * Picks an IdentifierProvider by its string key and converts its identifiers to a Bundle. Null
 * results come from an unknown or null key, or null identifiers.
 */
package com.yandex.metrica.identifiers.impl

import android.content.Context
import android.os.Bundle

internal class IdentifierProviderRegistry(
    private val providers: Map<String, IdentifierProvider> = mapOf(
        "google" to GoogleIdentifierProvider(),
        "huawei" to HuaweiIdentifierProvider(),
        "yandex" to YandexIdentifierProvider()
    )
) {
    fun getBundle(context: Context, provider: String?): Bundle? = providers[provider]?.getIdentifiers(context)?.toBundle()
}
