package tj.yoqubjon.gozal_salavotlar

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.text.Html
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity

class InfoActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_info)

        // Set app information text
        val htmlAsString = getString(R.string.app_info)
        findViewById<TextView>(R.id.tvAppInfo).text = when {
            // The two-argument fromHtml exists only from API 24, and compact mode separates block
            // elements with single line breaks. Older releases fall back to the deprecated
            // one-argument form.
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.N -> {
                Html.fromHtml(htmlAsString, Html.FROM_HTML_MODE_COMPACT)
            }
            else -> {
                @Suppress("DEPRECATION") Html.fromHtml(htmlAsString)
            }
        }

        // Set click listeners for different apps
        findViewById<RelativeLayout>(R.id.ruuzPhrases).setOnClickListener { openPhrasebookApp(it) }
        findViewById<RelativeLayout>(R.id.ruUzDict).setOnClickListener { openRuuzDictApp(it) }
        findViewById<RelativeLayout>(R.id.hadis1001).setOnClickListener { openHadisApp(it) }
        findViewById<RelativeLayout>(R.id.oiladsFarzand).setOnClickListener { openOiladFarzandApp(it) }
        findViewById<RelativeLayout>(R.id.ilmOlishSirlari).setOnClickListener { openIlmOlishApp(it) }
        findViewById<RelativeLayout>(R.id.muhammadsav_bolaligi).setOnClickListener { openMuhammadsavApp(it) }
    }

    // Open the RusUzPhrasebook app on Google Play
    private fun openPhrasebookApp(view: View) {
        openStorePage(PACKAGE_NAME_PHRASEBOOK)
    }

    // Open the RuUzDict app on Google Play
    private fun openRuuzDictApp(view: View) {
        openStorePage(PACKAGE_NAME_RUUZ_DICT)
    }

    // Open the 1001 hadis app on Google Play
    private fun openHadisApp(view: View) {
        openStorePage(PACKAGE_NAME_HADIS_1001)
    }

    // Open the oilada farzand tarbiyasi app on Google Play
    private fun openOiladFarzandApp(view: View) {
        openStorePage(PACKAGE_NAME_OILA_FARZAND)
    }

    // Open the ilm olish sirlari app on Google Play
    private fun openIlmOlishApp(view: View) {
        openStorePage(PACKAGE_NAME_ILM_OLISH_SIRLARI)
    }

    // Open the muhammadsav bolaligi app on Google Play
    private fun openMuhammadsavApp(view: View) {
        openStorePage(PACKAGE_NAME_MUHAMMADSAV_BOLALIGI)
    }

    // Function to open the app page on Google Play in the market app
    // If that app isn't available it opens the app page on Google Play website
    private fun openStorePage(packageName: String) {
        // The market scheme is handled only when a store app is installed. Without one,
        // startActivity throws ActivityNotFoundException and the same package page is opened over
        // https instead.
        try {
            startActivity(
                Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=$packageName")
                )
            ) // Open the page in market app
        } catch (e: ActivityNotFoundException) {
            startActivity(
                Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=$packageName")
                )
            ) // Open the page in the web browser if possible (if there is no market app)
        }
    }

    /**
     * These ids go straight into the details?id= query, so each must equal the published package
     * name for the store page to resolve.
     */
    companion object {
        private const val PACKAGE_NAME_PHRASEBOOK = "tj.yoqubjon.rusuzphrasebook"
        private const val PACKAGE_NAME_RUUZ_DICT = "tj.yoqub.ruuzdict"
        private const val PACKAGE_NAME_HADIS_1001 = "tj.yoqubjon.hadis1001"
        private const val PACKAGE_NAME_OILA_FARZAND = "bek.tj.oilada_farzand_tarbiyasi"
        private const val PACKAGE_NAME_ILM_OLISH_SIRLARI = "tj.infoapps.ilmolishsirlari"
        private const val PACKAGE_NAME_MUHAMMADSAV_BOLALIGI = "tj.infoapp.muhammadsav_bolaligi"
    }
}
