// Stand-in for the Yandex Mobile Ads SDK's interstitial: loaded from its load until show(), which
// reports the ad as shown and then dismissed.
package com.yandex.mobile.ads.interstitial

import android.content.Context
import com.yandex.mobile.ads.common.AdRequest
import com.yandex.mobile.ads.common.AdRequestError
import com.yandex.mobile.ads.common.ImpressionData
import com.yandex.mobile.ads.common.postToMain

interface InterstitialAdEventListener {
    fun onAdLoaded()
    fun onAdFailedToLoad(p0: AdRequestError)
    fun onAdShown()
    fun onAdDismissed()
    fun onAdClicked()
    fun onLeftApplication()
    fun onReturnedToApplication()
    fun onImpression(impressionData: ImpressionData?)
}

class InterstitialAd(context: Context) {
    private var listener: InterstitialAdEventListener? = null
    var isLoaded = false
        private set

    /**
     * The ad unit id is ignored here, unlike the Yandex Mobile Ads SDK, which loads ads for that
     * unit.
     */
    fun setAdUnitId(adUnitId: String) {}

    fun setInterstitialAdEventListener(listener: InterstitialAdEventListener) {
        this.listener = listener
    }

    fun loadAd(adRequest: AdRequest) = postToMain {
        isLoaded = true
        listener?.onAdLoaded()
    }

    fun show() {
        if (!isLoaded) return
        isLoaded = false
        listener?.onAdShown()
        listener?.onAdDismissed()
    }
}
