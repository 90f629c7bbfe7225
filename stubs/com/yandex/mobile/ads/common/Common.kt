// Stand-in for the Yandex Mobile Ads SDK, which no registry here serves: every load (a banner's once
// it has a width) succeeds with a blank ad, reported on the main thread after the load call
// returns. No ad server is reached.
package com.yandex.mobile.ads.common

import android.content.Context
import android.os.Handler
import android.os.Looper

class AdRequest private constructor() {
    class Builder {
        fun build() = AdRequest()
    }
}

class AdRequestError

class ImpressionData

fun interface InitializationListener {
    fun onInitializationCompleted()
}

object MobileAds {
    /**
     * The context goes unused; the SDK initializes itself with it.
     */
    fun initialize(context: Context, listener: InitializationListener) = postToMain(listener::onInitializationCompleted)
}

internal fun postToMain(block: () -> Unit) {
    Handler(Looper.getMainLooper()).post(block)
}
