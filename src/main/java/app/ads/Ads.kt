/*
 * Extension functions that load and show ads through the Yandex Mobile Ads SDK. A banner is
 * created, sized and requested, and is put into the given container only once it has loaded. A
 * native ad is fetched with `loadNativeAd`, which hands it to the caller's callback. The caller
 * then passes it to `showNativeAdDialog`, which binds it to an inflated layout and shows it in a
 * dialog with a close button and a dismiss button. Failed loads are ignored silently; only a
 * `NativeAdException` thrown while binding is logged.
 */
package app.ads

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.util.DisplayMetrics
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.view.Window
import androidx.cardview.widget.CardView
import app.R
import com.yandex.mobile.ads.banner.AdSize
import com.yandex.mobile.ads.banner.BannerAdEventListener
import com.yandex.mobile.ads.banner.BannerAdView
import com.yandex.mobile.ads.common.AdRequest
import com.yandex.mobile.ads.common.AdRequestError
import com.yandex.mobile.ads.common.ImpressionData
import com.yandex.mobile.ads.nativeads.NativeAd
import com.yandex.mobile.ads.nativeads.NativeAdException
import com.yandex.mobile.ads.nativeads.NativeAdLoadListener
import com.yandex.mobile.ads.nativeads.NativeAdLoader
import com.yandex.mobile.ads.nativeads.NativeAdRequestConfiguration
import com.yandex.mobile.ads.nativeads.NativeAdView
import com.yandex.mobile.ads.nativeads.NativeAdViewBinder

/**
 * Nothing happens when a load fails, so the container keeps whatever contents and visibility it
 * already had.
 */
fun Activity.showBanner(unitID: String, frameLayout: ViewGroup) {
    val bannerAdView = BannerAdView(this).apply {
        setAdUnitId(unitID)
        val displayMetrics = DisplayMetrics()
        // Width in dp is `widthPixels / density`, truncated. For example, 1080 px at density 2.625
        // gives 411.43, which becomes 411.
        windowManager.defaultDisplay.getMetrics(displayMetrics)
        // Sticky size takes the screen width in dp and lets the ad SDK choose the matching height.
        setAdSize(AdSize.stickySize((displayMetrics.widthPixels / displayMetrics.density).toInt()))
        loadAd(AdRequest.Builder().build())
    }

    bannerAdView.setBannerAdEventListener(object : BannerAdEventListener {
        override fun onAdLoaded() {
            // Removing all views first also detaches this same banner if it is already a child.
            // That keeps only one banner in the container, and a repeated load event does not
            // re-add an attached view.
            frameLayout.removeAllViews()
            frameLayout.addView(bannerAdView)
            frameLayout.visibility = View.VISIBLE
        }

        // Failure is ignored, so the container is left untouched.
        override fun onAdFailedToLoad(adRequestError: AdRequestError) {
        }

        override fun onAdClicked() {
        }

        override fun onLeftApplication() {

        }

        override fun onReturnedToApplication() {
        }

        override fun onImpression(impressionData: ImpressionData?) {
        }
    })
}

/**
 * Builds a request for the unit id and forwards only successful loads. On failure the callback is
 * never invoked, so callers get no signal.
 */
fun Context.loadNativeAd(unitID: String, onNativeAdLoaded: (NativeAd) -> Unit) {
    val nativeAdLoader = NativeAdLoader(this)
    val adRequestConfiguration = NativeAdRequestConfiguration.Builder(unitID)
    nativeAdLoader.setNativeAdLoadListener(object : NativeAdLoadListener {
        override fun onAdLoaded(nativeAd: NativeAd) {
            onNativeAdLoaded(nativeAd)
        }

        override fun onAdFailedToLoad(adRequestError: AdRequestError) {
        }
    })
    nativeAdLoader.loadAd(adRequestConfiguration.build())
}

/**
 * Binds the ad to the `native_ad` layout, then places that view inside a dialog that has no title
 * and a transparent background.
 */
fun Activity.showNativeAdDialog(yandexNativeAd: NativeAd, onDialogClosed: () -> Unit) {
    val nativeAdView =
        layoutInflater.inflate(R.layout.native_ad, null) as NativeAdView
    // Every binder slot is looked up by id in the freshly inflated ad view.
    val nativeAdViewBinder: NativeAdViewBinder = NativeAdViewBinder.Builder(nativeAdView)
        .setAgeView(nativeAdView.findViewById(R.id.age))
        .setBodyView(nativeAdView.findViewById(R.id.body))
        .setCallToActionView(nativeAdView.findViewById(R.id.call_to_action))
        .setDomainView(nativeAdView.findViewById(R.id.domain))
        .setFaviconView(nativeAdView.findViewById(R.id.favicon))
        .setFeedbackView(nativeAdView.findViewById(R.id.feedback))
        .setIconView(nativeAdView.findViewById(R.id.icon))
        .setMediaView(nativeAdView.findViewById(R.id.media))
        .setPriceView(nativeAdView.findViewById(R.id.price))
        .setRatingView(nativeAdView.findViewById(R.id.rating))
        .setReviewCountView(nativeAdView.findViewById(R.id.review_count))
        .setSponsoredView(nativeAdView.findViewById(R.id.sponsored))
        .setTitleView(nativeAdView.findViewById(R.id.title))
        .setWarningView(nativeAdView.findViewById(R.id.warning))
        .build()
    // If binding throws `NativeAdException`, the dialog is never built or shown, and
    // `onDialogClosed` is never called.
    try {
        yandexNativeAd.bindNativeAd(nativeAdViewBinder)
        nativeAdView.visibility = View.VISIBLE

        val dialog = Dialog(this).apply {
            requestWindowFeature(Window.FEATURE_NO_TITLE)
            window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        }
        // The content view must be set before the `findViewById` lookups below, or they would find
        // nothing.
        dialog.setContentView(R.layout.dialog_native_ad)
        // Only the close button runs `onDialogClosed`. The dismiss button, and a back press that
        // cancels the dialog, just close it without running the callback.
        dialog.findViewById<View>(R.id.close_button).setOnClickListener { dialog.onDialogCloseClicked(onDialogClosed, it) }
        dialog.findViewById<View>(R.id.dismiss_button).setOnClickListener(dialog::onDialogDismissClicked)
        dialog.findViewById<CardView>(R.id.ad_container).addView(nativeAdView)
        dialog.show()
    } catch (e: NativeAdException) {
        Log.d("TAGTAG", "exception: ${e.message}")
    }
}

/**
 * Dismisses first, so the dialog is already gone when the callback runs.
 */
private fun Dialog.onDialogCloseClicked(onDialogClosed: () -> Unit, view: View) {
    dismiss()
    onDialogClosed()
}

/**
 * The `view` parameter exists only so this matches the click-listener signature for the method
 * reference.
 */
private fun Dialog.onDialogDismissClicked(view: View) {
    dismiss()
}
