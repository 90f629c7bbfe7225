/*
 * Covers the text screen, Main2Activity, the duo list and InfoActivity. Most tests build
 * Main2Activity straight from an intent with title and text extras, or from the intent that a list
 * row started, then read its views, its menu actions, its preferences and the next started
 * activity. Ad and review timing is set up through stored timestamps and counts before the screen
 * is opened, and the result is read from isFinishing or from the stored values. The duo list is
 * filled off the main thread, so those tests wait with idleUntil.
 */
package tj.yoqubjon.gozal_salavotlar

import android.content.ClipboardManager
import android.content.Intent
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomnavigation.BottomNavigationView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class TextScreensTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * TextView.textSize is in pixels, so sp values are multiplied by this factor to compare.
     */
    private val density = app.resources.displayMetrics.scaledDensity

    private fun openText(intent: Intent) = Robolectric.buildActivity(Main2Activity::class.java, intent).setup().get()

    private fun textOf(intent: Intent) = Intent(app, Main2Activity::class.java).putExtras(intent)

    private fun RecyclerView.row(position: Int): View {
        val adapter = adapter!!
        // Creates and binds a holder directly, so rows that the list has not laid out can still be
        // read.
        return adapter.createViewHolder(this, adapter.getItemViewType(position)).also { adapter.bindViewHolder(it, position) }.itemView
    }

    @Test
    fun homeRowOpensItsTextAsLiteralText() {
        val main = launchMain().get()
        val list = main.findViewById<RecyclerView>(R.id.recyclerView)
        assertEquals(3, list.adapter!!.itemCount)
        list.getChildAt(0).performClick()
        val intent = shadowOf(main).nextStartedActivity
        assertEquals("Салавот 1", intent.getStringExtra("toolbar_title"))
        // Home rows leave out opened_from_duo, so the text is shown without parsing markup, as the
        // asserts below show.
        assertFalse(intent.hasExtra("opened_from_duo"))
        val text = openText(intent.putExtra("text", "<b>Матн</b>"))
        assertEquals("Салавот 1", text.findViewById<TextView>(R.id.tv_text).text.toString())
        assertEquals("<b>Матн</b>", text.findViewById<TextView>(R.id.tv_desc).text.toString())
    }

    @Test
    fun duoListShowsFiveSectionsAndOpensADuoAsHtml() {
        val main = launchMain().get()
        main.findViewById<BottomNavigationView>(R.id.bottomNav).selectedItemId = R.id.duoListFragment
        idle()
        val host = main.supportFragmentManager.findFragmentById(R.id.nav_host_fragment)!!
        // The current destination of the nav host is its child manager's primary navigation
        // fragment, and that fragment's root view is the list.
        val list = host.childFragmentManager.primaryNavigationFragment!!.requireView() as RecyclerView
        // The list fills in the background; this waits until all 155 rows are present.
        idleUntil { list.adapter?.itemCount == 155 }
        // Each header is followed by its items: 0 plus 1 plus 29 gives 30, then 30+1+26 gives 57,
        // 57+1+4 gives 62, 62+1+14 gives 77, and 77+1+77 gives 155 rows.
        val headers = listOf(0 to "Тонгги зикрлар 29", 30 to "Тунги зикрлар 26", 57 to "Масжиддаги зикрлар 4",
            62 to "Намоздаги зикрлар 14", 77 to "Кундалик зикрлар 77")
        for ((position, header) in headers) {
            val row = list.row(position)
            assertEquals(header, "${row.findViewById<TextView>(R.id.header).text} ${row.findViewById<TextView>(R.id.count).text}")
        }
        assertEquals(155, list.adapter!!.itemCount)
        // Row 1 is the first duo under the first header.
        list.row(1).performClick()
        val intent = shadowOf(main).nextStartedActivity
        assertTrue(intent.getBooleanExtra("opened_from_duo", false))
        val text = openText(intent)
        assertEquals("Тонгги 1", text.findViewById<TextView>(R.id.tv_text).text.toString())
        // The duo's body is shown as rendered HTML, starting with its first line.
        assertTrue(text.findViewById<TextView>(R.id.tv_desc).text.startsWith("Зикр 1."))
        // The opening count is written after the screen starts, so the test waits for it.
        idleUntil { prefs("in_app_review_key").getInt("duo_screen_opened_count", 0) == 1 }
        assertEquals(1, prefs("in_app_review_key").getInt("duo_screen_opened_count", 0))
    }

    @Test
    fun zoomStaysWithin12And24SpAndIsKept() {
        val intent = Intent(app, Main2Activity::class.java).putExtra("title", "T").putExtra("text", "B")
        val text = openText(intent)
        // Eight steps up are more than enough to reach 24 sp, so the assert shows the size is
        // clamped there and saved.
        repeat(8) { shadowOf(text).clickMenuItem(R.id.zoomIncrease) }
        assertEquals(24 * density, text.findViewById<TextView>(R.id.tv_desc).textSize)
        assertEquals(24f, prefs("theme_prefs_key").getFloat("text_font_size", 0f))
        // Fourteen steps down likewise stop at 12 sp.
        repeat(14) { shadowOf(text).clickMenuItem(R.id.zoomDecrease) }
        assertEquals(12 * density, text.findViewById<TextView>(R.id.tv_text).textSize)
        // A new screen reads the saved size, so it starts at 12 sp.
        assertEquals(12 * density, openText(intent).findViewById<TextView>(R.id.tv_desc).textSize)
    }

    @Test
    fun shareAndCopyCarryTitleAndBody() {
        val text = openText(Intent(app, Main2Activity::class.java).putExtra("title", "T").putExtra("text", "B"))
        shadowOf(text).clickMenuItem(R.id.share2)
        val shared = shadowOf(text).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        // The shared text is title, a blank line, body, a blank line and the store's web link.
        assertEquals("T\n\nB\n\nhttps://play.google.com/store/apps/details?id=tj.yoqubjon.gozal_salavotlar",
            shared.getStringExtra(Intent.EXTRA_TEXT))
        shadowOf(text).clickMenuItem(R.id.copy)
        val clip = app.getSystemService(ClipboardManager::class.java).primaryClip!!.getItemAt(0).text.toString()
        assertTrue(clip.startsWith("T") && clip.endsWith("B"))
        assertEquals("Нусха олинди!", ShadowToast.getTextOfLatestToast())

        // A duo's markup is shared and copied as the text that is shown.
        val duo = openText(Intent(app, Main2Activity::class.java).putExtra("opened_from_duo", true).putExtra("title", "<b>T</b>").putExtra("text", "<i>B</i>"))
        shadowOf(duo).clickMenuItem(R.id.share2)
        assertEquals(shared.getStringExtra(Intent.EXTRA_TEXT),
            shadowOf(duo).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getStringExtra(Intent.EXTRA_TEXT))
        shadowOf(duo).clickMenuItem(R.id.copy)
        assertEquals(clip, app.getSystemService(ClipboardManager::class.java).primaryClip!!.getItemAt(0).text.toString())
    }

    @Test
    fun interstitialLoadsFiveMinutesAfterTheLastOneAndShowsOnLeaving() {
        val prefs = prefs("theme_prefs_key")
        // Four minutes ago, under the five-minute gap, so no interstitial is loaded.
        val recent = System.currentTimeMillis() - 4 * 60_000
        prefs.edit().putLong("interstitial_showed_time", recent).commit()
        val soon = openText(Intent())
        assertTrue(soon.findViewById<FrameLayout>(R.id.frameLayout).childCount == 1)
        soon.finish()
        assertTrue(soon.isFinishing)
        // No interstitial was shown on leaving, so the stored time is unchanged.
        assertEquals(recent, prefs.getLong("interstitial_showed_time", 0))

        // Moves the last showing to five minutes and one millisecond ago, so this screen loads an
        // interstitial and shows it on finish.
        prefs.edit().putLong("interstitial_showed_time", recent - 60_001).commit()
        val later = openText(Intent())
        later.finish()
        assertTrue(later.isFinishing)
        // Showing stores a new, later time.
        assertTrue(prefs.getLong("interstitial_showed_time", 0) > recent)
    }

    @Test
    fun leavingAfterMoreThanFiveDuoOpeningsAsksForADueReview() {
        // The interstitial was just shown, so leaving shows none and only the review rule acts.
        prefs("theme_prefs_key").edit().putLong("interstitial_showed_time", System.currentTimeMillis()).commit()
        val reviewPrefs = prefs("in_app_review_key")
        // A review time of 1 ms after the epoch is long past, so a review is due.
        reviewPrefs.edit().putInt("duo_screen_opened_count", 5).putLong("in_app_review_showed_time", 1).commit()
        val fifth = openText(Intent())
        fifth.finish()
        // Five openings are not more than five, so the screen finishes.
        assertTrue(fifth.isFinishing)
        reviewPrefs.edit().putInt("duo_screen_opened_count", 6).commit()
        val sixth = openText(Intent())
        sixth.finish()
        // With six openings leaving asks for the review instead, and the activity is not
        // finishing.
        assertFalse(sixth.isFinishing)
    }

    @Test
    fun infoShowsTheAppInfoAndOpensEachAppsStorePage() {
        val info = Robolectric.buildActivity(InfoActivity::class.java).setup().get()
        assertTrue(info.findViewById<TextView>(R.id.tvAppInfo).text.startsWith("Гўзал салавотлар"))
        val rows = mapOf(
            R.id.ruuzPhrases to "tj.yoqubjon.rusuzphrasebook", R.id.ruUzDict to "tj.yoqub.ruuzdict",
            R.id.hadis1001 to "tj.yoqubjon.hadis1001", R.id.oiladsFarzand to "bek.tj.oilada_farzand_tarbiyasi",
            R.id.ilmOlishSirlari to "tj.infoapps.ilmolishsirlari", R.id.muhammadsav_bolaligi to "tj.infoapp.muhammadsav_bolaligi"
        )
        for ((row, pkg) in rows) {
            info.findViewById<View>(row).performClick()
            // Each row opens the market page of its app's package.
            assertEquals("market://details?id=$pkg", shadowOf(info).nextStartedActivity.dataString)
        }
    }
}
