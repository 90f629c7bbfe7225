// Stand-in for the Yandex Mobile Ads SDK's banner: a plain view whose load succeeds once it has a width.
package com.yandex.mobile.ads.banner

import android.content.Context
import android.view.View
import com.yandex.mobile.ads.common.AdRequest
import com.yandex.mobile.ads.common.AdRequestError
import com.yandex.mobile.ads.common.ImpressionData
import com.yandex.mobile.ads.common.postToMain

class AdSize private constructor(val width: Int) {
    companion object {
        val FULL_SCREEN = AdSize(-1)

        fun stickySize(width: Int) = AdSize(width)
    }
}

interface BannerAdEventListener {
    fun onAdLoaded()
    fun onAdFailedToLoad(adRequestError: AdRequestError)
    fun onAdClicked()
    fun onLeftApplication()
    fun onReturnedToApplication()
    fun onImpression(impressionData: ImpressionData?)
}

class BannerAdView(context: Context) : View(context) {
    private var listener: BannerAdEventListener? = null
    private var adSize: AdSize? = null

    /**
     * The ad unit id is ignored in this stub, unlike the Yandex Mobile Ads SDK, which requests ads
     * for that unit.
     */
    fun setAdUnitId(adUnitId: String) {}

    fun setAdSize(adSize: AdSize) {
        this.adSize = adSize
    }

    fun setBannerAdEventListener(listener: BannerAdEventListener) {
        this.listener = listener
    }

    /** A sticky size needs a width in dp; without one the request fails, as the ad server's does. */
    fun loadAd(adRequest: AdRequest) = postToMain {
        if ((adSize?.width ?: 0) > 0) listener?.onAdLoaded() else listener?.onAdFailedToLoad(AdRequestError())
    }

    /** A blank banner, 50 dp high. */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) =
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), (50 * resources.displayMetrics.density).toInt())
}
