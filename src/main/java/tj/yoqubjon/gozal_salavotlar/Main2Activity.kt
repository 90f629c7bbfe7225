/*
 * Shows one text entry passed in through intent extras, with share, copy and font-size menu
 * actions, and puts an interstitial ad or a review request in the way of leaving the screen.
 * onCreate reads the extras and renders them as HTML only when opened_from_duo is true. It then
 * applies the saved font size from theme_prefs_key and loads an interstitial only if more than
 * five minutes have passed since the last one was shown. Both the toolbar's navigation button and
 * ad dismissal go through the overridden finish(). That method shows a loaded ad first, otherwise
 * may ask for a review, and only then really closes.
 */
package tj.yoqubjon.gozal_salavotlar

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.Build
import android.os.Bundle
import android.text.Html
import android.util.Log
import android.util.TypedValue
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.lifecycleScope
import app.ads.showBanner
import app.ui.isReviewDue
import app.ui.requestReview
import com.yandex.mobile.ads.common.AdRequest
import com.yandex.mobile.ads.common.AdRequestError
import com.yandex.mobile.ads.common.ImpressionData
import com.yandex.mobile.ads.interstitial.InterstitialAd
import com.yandex.mobile.ads.interstitial.InterstitialAdEventListener
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class Main2Activity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main2)

        // This flag decides both whether the open counter is incremented and whether title and
        // text are parsed as HTML.
        openedFromDuo = intent.getBooleanExtra("opened_from_duo", false)

        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        toolbar.title = intent.getStringExtra("toolbar_title")
        toolbar.setNavigationOnClickListener { onNavigationClicked(it) }
        titleView = findViewById(R.id.tv_text)
        descView = findViewById(R.id.tv_desc)
        // Missing extras fall back to empty strings, so Html.fromHtml and setText never receive
        // null.
        titleText = intent.getStringExtra("title") ?: ""
        body = intent.getStringExtra("text") ?: ""
        if (openedFromDuo) {
            // Count how many times this screen was opened from the duo list
            lifecycleScope.launch(Dispatchers.IO) {
                // Read, increment and write run on the IO dispatcher; a stored 5 becomes 6, which
                // is enough to pass the "> 5" check in finish().
                val prefs = getSharedPreferences("in_app_review_key", Context.MODE_PRIVATE)
                val duoScreenOpenedCount = prefs.getInt("duo_screen_opened_count", 0) + 1

                prefs.edit().putInt("duo_screen_opened_count", duoScreenOpenedCount).apply()
            }

            // API 24 and later use the flags overload; older devices fall back to the deprecated
            // single-argument form.
            titleView?.text = when {
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.N -> {
                    Html.fromHtml(titleText, Html.FROM_HTML_MODE_COMPACT)
                }
                else -> {
                    @Suppress("DEPRECATION") Html.fromHtml(titleText)
                }
            }

            descView?.text = when {
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.N -> {
                    Html.fromHtml(body, Html.FROM_HTML_MODE_COMPACT)
                }
                else -> {
                    @Suppress("DEPRECATION") Html.fromHtml(body)
                }
            }
        } else {
            // Outside the duo path the strings are shown as they are, so any markup appears
            // literally.
            titleView?.text = titleText
            descView?.text = body
        }


        // Get prefs for text size
        prefs = getSharedPreferences("theme_prefs_key", Context.MODE_PRIVATE)
        // Set the text size
        fontSize = prefs.getFloat("text_font_size", 18f)
        // With nothing saved the size is 18 sp; the zoom actions only move it one step at a time
        // between 12 and 24.
        titleView?.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize)
        descView?.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize)

        // Check TIme for last ad show is more than 5 min or not
        val interstitialShownTime = prefs.getLong("interstitial_showed_time", 0L)
        val sysNow = System.currentTimeMillis()
        // 300000 ms is five minutes: if the ad was last shown at time t and the screen opens at t
        // + 200000, no ad is created; a stored 0 (never shown) always passes.
        if (sysNow - interstitialShownTime > 300000) {
            // When this branch is skipped, interstitialAd stays null and finish() goes straight to
            // the review check.
            interstitialAd = InterstitialAd(this)
            interstitialAd?.apply {
                setAdUnitId(getString(R.string.yandex_mezh_id))
                setInterstitialAdEventListener(object : InterstitialAdEventListener {
                    override fun onAdLoaded() {
                        Log.d("TAGTAG", "onAdLoaded")
                    }

                    override fun onAdFailedToLoad(p0: AdRequestError) {
                        Log.d("TAGTAG", "onAdFailedToLoad")
                    }

                    override fun onAdShown() {
                        // Recording the show time here is what throttles loading in later onCreate
                        // calls.
                        prefs.edit()
                            .putLong("interstitial_showed_time", System.currentTimeMillis())
                            .apply()
                    }

                    override fun onAdDismissed() {
                        // Closing the ad calls finish() again, so the exit that triggered the ad
                        // carries on.
                        finish()
                    }

                    override fun onAdClicked() {
                        // Called when a click is recorded.
                    }

                    override fun onLeftApplication() {
                        // Called when user is about to leave application.
                    }

                    override fun onReturnedToApplication() {
                        // Called when user returned to application.
                    }

                    override fun onImpression(impressionData: ImpressionData?) {
                        // Get information about the impression.
                    }
                })
                loadAd(AdRequest.Builder().build())
            }
        }
        // The banner is requested on every open, regardless of the interstitial's time window.
        showBanner(getString(R.string.yandex_ban_2_id), findViewById<FrameLayout>(R.id.frameLayout))
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu2, menu)

        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // A local copy is changed and then written back to the field, so the prefs and both views
        // all get the same value.
        var fontSize = this.fontSize
        when (item.itemId) {
            R.id.share2 -> {
                val shareIntent = Intent(Intent.ACTION_SEND)
                val appPackageName = packageName

                shareIntent.type = "text/plain"
                shareIntent.putExtra(
                    Intent.EXTRA_SUBJECT,
                    resources.getString(R.string.app_name)
                )
                // The shared text is the title, a blank line, the body, a blank line and a store
                // link built from this app's own package name.
                shareIntent.putExtra(
                    Intent.EXTRA_TEXT,
                    """
     ${titleView?.text}
     
     ${descView?.text}
     
     https://play.google.com/store/apps/details?id=$appPackageName
     """.trimIndent()
                )
                // The chooser lets the user pick any app that accepts text/plain.
                startActivity(Intent.createChooser(shareIntent, "Share via"))
            }
            R.id.copy -> {
                val text = """
                    ${titleView?.text}
     
                        ${descView?.text}
            """.trimIndent()

                val clipboard = getSystemService(CLIPBOARD_SERVICE) as ClipboardManager
                val clip = ClipData.newPlainText("copied text", text)
                // The copied text is the title and body only, without the store link.
                clipboard.setPrimaryClip(clip)
                Toast.makeText(this@Main2Activity, "Нусха олинди!", Toast.LENGTH_SHORT).show()
            }
            // Example: 23 becomes 24 and is saved; at 24 the tap does nothing.
            R.id.zoomIncrease -> if (fontSize < 24) {
                fontSize += 1f
                this.fontSize = fontSize
                prefs.edit().putFloat("text_font_size", fontSize).apply()
                titleView?.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize)
                descView?.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize)
            }
            // Example: 13 becomes 12; at 12 the tap does nothing.
            R.id.zoomDecrease -> if (fontSize > 12) {
                fontSize -= 1f
                this.fontSize = fontSize
                prefs.edit().putFloat("text_font_size", fontSize).apply()
                titleView?.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize)
                descView?.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize)
            }
        }

        // Handled items still fall through to the superclass, which still handles the home button.
        return super.onOptionsItemSelected(item)
    }

    private fun onNavigationClicked(view: View) {
        finish()
    }

    /**
     * Order matters: a loaded ad wins, then a due review, and only otherwise does the activity
     * really close.
     */
    override fun finish() {
        if (interstitialAd?.isLoaded == true) {
            interstitialAd?.show()  //show advertisement
        } else {
            val sharedPref = getSharedPreferences("in_app_review_key", Context.MODE_PRIVATE)

            // A review needs more than five duo opens (6 or more) and isReviewDue(); in that
            // branch super.finish() is not called here.
            if (sharedPref.getInt("duo_screen_opened_count", 0) > 5 && isReviewDue()) {
                requestReview()
            } else {
                super.finish()
            }
        }
    }

    /**
     * Stays null unless onCreate found the five-minute window elapsed.
     */
    private var interstitialAd: InterstitialAd? = null

    private var titleView: TextView? = null
    private var descView: TextView? = null
    private var fontSize = 18f
    private var titleText: String = ""
    private var body: String = ""
    /**
     * Assigned in onCreate before the ad listener or menu can use it.
     */
    private lateinit var prefs: SharedPreferences
    private var openedFromDuo = false
}
