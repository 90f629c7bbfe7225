/*
 * Checks InfoActivity's ad helpers under Robolectric, and each test gets a freshly set-up activity
 * because JUnit makes a new instance for every test method. The first test shows that a banner
 * joins its container only after loading, and only once even when requested twice. The second
 * shows that a native ad dialog's dismiss button closes it silently, while its close button also
 * calls back.
 */
package app.ads

import android.view.View
import android.widget.FrameLayout
import androidx.cardview.widget.CardView
import app.R
import com.yandex.mobile.ads.banner.BannerAdView
import com.yandex.mobile.ads.nativeads.NativeAd
import com.yandex.mobile.ads.nativeads.NativeAdView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import tj.yoqubjon.gozal_salavotlar.InfoActivity
import tj.yoqubjon.gozal_salavotlar.idle

@RunWith(RobolectricTestRunner::class)
class AdsTest {
    private val activity = Robolectric.buildActivity(InfoActivity::class.java).setup().get()

    @Test
    fun bannerJoinsItsContainerOnceLoadedAndOnlyOnce() {
        // The container starts GONE so the test can see the banner make it visible.
        val container = FrameLayout(activity).apply { visibility = View.GONE }
        activity.showBanner("unit", container)
        activity.showBanner("unit", container)
        assertEquals(0, container.childCount)
        idle()
        assertEquals(1, container.childCount)
        assertTrue(container.getChildAt(0) is BannerAdView)
        assertEquals(View.VISIBLE, container.visibility)
    }

    @Test
    fun nativeAdDialogCloseCallsBackAndDismissOnlyDismisses() {
        var ad: NativeAd? = null
        activity.loadNativeAd("unit") { ad = it }
        idle()
        var closed = 0
        activity.showNativeAdDialog(ad!!) { closed++ }
        val first = ShadowDialog.getLatestDialog()
        assertTrue(first.findViewById<CardView>(R.id.ad_container).getChildAt(0) is NativeAdView)
        first.findViewById<View>(R.id.dismiss_button).performClick()
        assertFalse(first.isShowing)
        assertEquals(0, closed)

        // The same ad is shown again in a second dialog, so each button is checked on a dialog of
        // its own.
        activity.showNativeAdDialog(ad!!) { closed++ }
        val second = ShadowDialog.getLatestDialog()
        second.findViewById<View>(R.id.close_button).performClick()
        assertFalse(second.isShowing)
        assertEquals(1, closed)
    }
}
