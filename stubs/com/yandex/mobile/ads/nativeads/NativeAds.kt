// Stand-in for the Yandex Mobile Ads SDK's native ads: a load always gives a blank ad, and binding
// it fills no view.
package com.yandex.mobile.ads.nativeads

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import com.yandex.mobile.ads.common.AdRequestError
import com.yandex.mobile.ads.common.postToMain

class NativeAd internal constructor() {
    fun bindNativeAd(binder: NativeAdViewBinder) {}
}

class NativeAdException(message: String) : Exception(message)

interface NativeAdLoadListener {
    fun onAdLoaded(nativeAd: NativeAd)
    fun onAdFailedToLoad(adRequestError: AdRequestError)
}

class NativeAdLoader(context: Context) {
    private var listener: NativeAdLoadListener? = null

    fun setNativeAdLoadListener(listener: NativeAdLoadListener) {
        this.listener = listener
    }

    fun loadAd(configuration: NativeAdRequestConfiguration) = postToMain { listener?.onAdLoaded(NativeAd()) }
}

class NativeAdRequestConfiguration private constructor(val adUnitId: String) {
    class Builder(private val adUnitId: String) {
        fun build() = NativeAdRequestConfiguration(adUnitId)
    }
}

class NativeAdView(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs)

class NativeAdViewBinder private constructor() {
    class Builder(nativeAdView: NativeAdView) {
        /**
         * Every setter drops its view and the built binder holds none, unlike the SDK's builder,
         * which keeps each view so binding can fill it.
         */
        fun setAgeView(view: View?) = this
        fun setBodyView(view: View?) = this
        fun setCallToActionView(view: View?) = this
        fun setDomainView(view: View?) = this
        fun setFaviconView(view: View?) = this
        fun setFeedbackView(view: View?) = this
        fun setIconView(view: View?) = this
        fun setMediaView(view: View?) = this
        fun setPriceView(view: View?) = this
        fun setRatingView(view: View?) = this
        fun setReviewCountView(view: View?) = this
        fun setSponsoredView(view: View?) = this
        fun setTitleView(view: View?) = this
        fun setWarningView(view: View?) = this
        fun build() = NativeAdViewBinder()
    }
}
