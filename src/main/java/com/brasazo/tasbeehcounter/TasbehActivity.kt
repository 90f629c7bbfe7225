/*
 * onCreate sets the layout and starts loading the interstitial with the unit id passed through
 * newIntent. The ad is kept in a field so that finish can check its loaded state. The result has
 * to be set before super.finish, because the caller receives the result when the activity
 * finishes.
 */
package com.brasazo.tasbeehcounter

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.yandex.mobile.ads.common.AdRequest
import com.yandex.mobile.ads.interstitial.InterstitialAd

/**
 * Hosts the counter and its list. On finishing it shows the interstitial if one has loaded, and
 * answers RESULT_OK telling whether no ad was shown.
 */
class TasbehActivity : AppCompatActivity() {
    private var interstitialAd: InterstitialAd? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_tasbeh)
        interstitialAd = InterstitialAd(this).apply {
            setAdUnitId(intent.getStringExtra(EXTRA_AD_UNIT_ID) ?: "")
            loadAd(AdRequest.Builder().build())
        }
    }

    override fun finish() {
        // The loaded state is read once and used both to show the ad and to report it, so the
        // extra is true exactly when no ad was shown.
        val adIsShown = interstitialAd?.isLoaded == true
        if (adIsShown) interstitialAd?.show()
        setResult(RESULT_OK, Intent().putExtra("ads_is_not_showed", !adIsShown))
        super.finish()
    }

    companion object {
        private const val EXTRA_AD_UNIT_ID = "ad_unit_id"

        fun newIntent(context: Context, adUnitId: String) =
            Intent(context, TasbehActivity::class.java).putExtra(EXTRA_AD_UNIT_ID, adUnitId)
    }
}
