/*
 * Drives MainActivity and its service through Robolectric, asserting what the user sees and what
 * is written to shared preferences. Each test launches the activity through the shared launchMain
 * helper, acts on views, menus, dialogs or the back button, and then reads Robolectric's record of
 * started activities, the latest dialog, notifications or preference files. Dialog and drawer work
 * is posted to the main looper, so tests call idle or isOpenAfterSliding before asserting.
 * Preferences are written before the launch wherever the activity reads them at start.
 */
package tj.yoqubjon.gozal_salavotlar

import android.app.Activity
import android.app.Notification
import android.app.NotificationManager
import android.content.Intent
import android.content.pm.ResolveInfo
import android.net.Uri
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatDelegate
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.recyclerview.widget.RecyclerView
import app.ui.isReviewDue
import app.ui.requestReview
import com.brasazo.tasbeehcounter.TasbehActivity
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.navigation.NavigationView
import com.google.android.material.radiobutton.MaterialRadioButton
import com.google.firebase.messaging.RemoteMessage
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    private val app = RuntimeEnvironment.getApplication()
    private val store = "https://play.google.com/store/apps/details?id=tj.yoqubjon.gozal_salavotlar"
    /**
     * One day in milliseconds, 86,400,000.
     */
    private val day = 24 * 60 * 60 * 1000L

    /**
     * Calls the drawer's selection handler with the menu item directly, as a tap on that row
     * would.
     */
    private fun MainActivity.select(id: Int) =
        onNavigationItemSelected(findViewById<NavigationView>(R.id.nav_view).menu.findItem(id))

    /** Lets the drawer's slide run its course, which a phone does while drawing frames. */
    private fun DrawerLayout.isOpenAfterSliding(): Boolean {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        // computeScroll advances the drawer's settle animation, which a device drives from frame
        // drawing, and idle then runs the callbacks it posts.
        computeScroll()
        idle()
        return isDrawerOpen(GravityCompat.START)
    }

    private fun MainActivity.nextStarted() = shadowOf(this).nextStartedActivity

    @Test
    fun startAppliesTheSavedModeAndShowsTheMainScreen() {
        // The mode is saved before MyApplication.onCreate runs again, so the application must read
        // it and map "Dark" to MODE_NIGHT_YES.
        prefs("theme_prefs_key").edit().putString("ui_mode", "Dark").commit()
        (app as MyApplication).onCreate()
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode())
        val activity = launchMain().get()
        idle()
        assertEquals(app.getString(R.string.app_name), activity.supportActionBar!!.title)
        val bottomNav = activity.findViewById<BottomNavigationView>(R.id.bottomNav)
        assertEquals(R.id.homeFragment, bottomNav.selectedItemId)
        assertEquals(2, bottomNav.menu.size())
        val list = activity.findViewById<RecyclerView>(R.id.recyclerView)
        assertEquals("Салавот 1", (list.getChildAt(0) as TextView).text)
        // The subscription's task does not complete without Play services, so nothing is stored.
        assertFalse(prefs("auth").getBoolean("subscribed", false))
    }

    @Test
    fun darkModeSheetChecksTheCurrentModeAndEachRowAppliesItsMode() {
        val activity = launchMain().get()
        val rows = listOf(
            Triple(R.id.llDarkMode, "Dark", AppCompatDelegate.MODE_NIGHT_YES),
            Triple(R.id.llDayMode, "Light", AppCompatDelegate.MODE_NIGHT_NO),
            Triple(R.id.llSystemMode, "System", AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM)
        )
        // Maps the last chosen mode to the radio expected to be checked; "" means nothing is saved
        // yet, which shows System.
        val checked = mapOf("" to R.id.rbtnSystemMode, "Dark" to R.id.rbtnDarkMode, "Light" to R.id.rbtnLightMode)
        var current = ""
        // Every pass reopens the sheet and checks the radio of the previous pass's mode, so the
        // second pass expects Dark checked after the Dark row was clicked.
        for ((row, mode, nightMode) in rows) {
            activity.select(R.id.nav_dark_mode)
            val sheet = ShadowDialog.getLatestDialog()
            val radio = sheet.findViewById<MaterialRadioButton>(checked.getValue(current))
            assertTrue(radio.isChecked)
            assertEquals(0xFFFB8C00.toInt(), radio.buttonTintList!!.defaultColor)
            sheet.findViewById<View>(row).performClick()
            assertFalse(sheet.isShowing)
            assertEquals(mode, prefs("theme_prefs_key").getString("ui_mode", null))
            assertEquals(nightMode, AppCompatDelegate.getDefaultNightMode())
            current = mode
        }
    }

    @Test
    fun drawerItemsOpenInfoRateAndShareAndCloseTheDrawer() {
        val activity = launchMain().get()
        val drawer = activity.findViewById<DrawerLayout>(R.id.drawer_layout)
        // Opening without animation makes the drawer open at once, while the close that the
        // selection starts slides, hence isOpenAfterSliding.
        drawer.openDrawer(GravityCompat.START, false)
        activity.select(R.id.infodastur)
        assertFalse(drawer.isOpenAfterSliding())
        assertEquals(InfoActivity::class.java.name, activity.nextStarted().component!!.className)
        // The toolbar's settings item opens InfoActivity as well.
        shadowOf(activity).clickMenuItem(R.id.action_settings)
        assertEquals(InfoActivity::class.java.name, activity.nextStarted().component!!.className)

        activity.select(R.id.baho)
        // Activity checks are off by default, so the market link is recorded even though no store
        // app is installed.
        assertEquals("market://details?id=tj.yoqubjon.gozal_salavotlar", activity.nextStarted().dataString)
        // Without a store app the market link resolves to nothing, and the web page opens.
        shadowOf(app).checkActivities(true)
        // With checks on, only the web store link resolves, so starting the market link fails and
        // the rate item falls back to the web page.
        shadowOf(app.packageManager).addResolveInfoForIntent(Intent(Intent.ACTION_VIEW, Uri.parse(store)), ResolveInfo())
        activity.select(R.id.baho)
        assertEquals(store, activity.nextStarted().dataString)
        // Turns checks off again so the share chooser below is recorded without resolution.
        shadowOf(app).checkActivities(false)

        activity.select(R.id.tavsiya)
        val chooser = activity.nextStarted()
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        // The chooser wraps a send intent whose text is the store's web link.
        assertEquals(store, chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getStringExtra(Intent.EXTRA_TEXT))
    }

    @Test
    fun backClosesTheDrawerThenShowsTheLoadedNativeAdWhoseCloseExits() {
        val activity = launchMain().get()
        // Lets the native ad's posted load finish, since the second back below shows that ad.
        idle()
        val drawer = activity.findViewById<DrawerLayout>(R.id.drawer_layout)
        drawer.openDrawer(GravityCompat.START, false)
        activity.onBackPressed()
        assertFalse(drawer.isOpenAfterSliding())
        // The second back shows the ad dialog instead of finishing the activity, and only its
        // close button finishes it.
        activity.onBackPressed()
        assertFalse(activity.isFinishing)
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.close_button).performClick()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun exitDialogOpensWhatThePushedMessageNames() {
        // Maps each pushed type to the data that OK should open; the empty type maps to null,
        // which means MainActivity itself is restarted.
        val expected = mapOf(
            "package" to "market://details?id=com.example.app",
            "url" to "https://example.com",
            "" to null
        )
        for ((type, data) in expected) {
            prefs("app").edit().putString("title", "T").putString("message", "M").putString("bottom_title", "B")
                .putString("type", type).putString("app_url", if (type == "url") data else "com.example.app").commit()
            val activity = launchMain().get()
            activity.onBackPressed()
            val dialog = ShadowDialog.getLatestDialog()
            assertEquals("T", dialog.findViewById<TextView>(R.id.tvAppNameExitDialog).text)
            assertEquals("M", dialog.findViewById<TextView>(R.id.tvAppDescExitDialog).text)
            assertEquals("B", dialog.findViewById<TextView>(R.id.bottom_title).text)
            dialog.findViewById<View>(R.id.btnOK).performClick()
            // After OK the stored title is emptied, so the message is shown once.
            assertEquals("", prefs("app").getString("title", null))
            val opened = shadowOf(activity).nextStartedActivity
            if (data == null) assertEquals(MainActivity::class.java.name, opened.component!!.className)
            else assertEquals(data, opened.dataString)
        }
        // A link that nothing on the phone opens leaves the app running.
        shadowOf(app).checkActivities(true)
        // Checks stay on from the line above, so an empty link resolves to nothing and OK must not
        // finish the activity.
        prefs("app").edit().putString("title", "T").putString("type", "url").putString("app_url", "").commit()
        val unopened = launchMain().get()
        unopened.onBackPressed()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btnOK).performClick()
        assertFalse(unopened.isFinishing)
        prefs("app").edit().putString("title", "T").commit()
        val activity = launchMain().get()
        activity.onBackPressed()
        // Cancel on the exit dialog finishes the activity whatever message is stored.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btnCancel).performClick()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun tasbeehResultWithNoAdShownAsksWhetherAReviewIsDue() {
        val activity = launchMain().get()
        activity.findViewById<View>(R.id.clTasbeeh).performClick()
        val tasbeeh = activity.nextStarted()
        assertEquals(TasbehActivity::class.java.name, tasbeeh.component!!.className)
        // The tasbeeh screen is started for a result and given its interstitial's ad unit id.
        assertEquals("demo-interstitial-tasbeh", tasbeeh.getStringExtra("ad_unit_id"))
        val reviewPrefs = prefs("in_app_review_key")
        // When an ad was shown, no review check runs, so no review time is stored.
        shadowOf(activity).receiveResult(tasbeeh, Activity.RESULT_OK, Intent().putExtra("ads_is_not_showed", false))
        assertFalse(reviewPrefs.contains("in_app_review_showed_time"))
        // When no ad was shown, isReviewDue runs, and its first call stores the current time, as
        // the last test shows.
        shadowOf(activity).receiveResult(tasbeeh, Activity.RESULT_OK, Intent().putExtra("ads_is_not_showed", true))
        assertTrue(reviewPrefs.contains("in_app_review_showed_time"))
    }

    @Test
    fun pushedMessageIsStoredAndNotified() {
        val service = Robolectric.buildService(MyFirebaseMessagingService::class.java).create().get()
        // The data keys that the service copies into the "app" preferences file, the empty image
        // included.
        val data = mapOf("type" to "package", "title" to "T", "message" to "M", "app_url" to "com.example.app", "image" to "", "bottom_title" to "B")
        service.onMessageReceived(RemoteMessage.Builder("to").setData(data).build())
        data.forEach { (key, value) -> assertEquals(value, prefs("app").getString(key, null)) }
        val notifications = shadowOf(app.getSystemService(NotificationManager::class.java))
        // The service creates exactly one channel with this id.
        assertEquals("salavotlar", notifications.notificationChannels.single().id)
        val notification = notifications.allNotifications.single()
        // The notification's tap opens the market link built from app_url.
        assertEquals("market://details?id=com.example.app", shadowOf(notification.contentIntent).savedIntent.dataString)

        service.onMessageReceived(RemoteMessage.Builder("to").setData(data + ("type" to "")).build())
        // A push whose type is empty leaves the stored title empty.
        assertEquals("", prefs("app").getString("title", null))
        // A push that leaves out keys is still shown.
        service.onMessageReceived(RemoteMessage.Builder("to").setData(mapOf("title" to "T2", "message" to "M2")).build())
        // After three pushes only one notification remains, and it carries the latest title, so
        // each push replaces the one before.
        assertEquals("T2", notifications.allNotifications.single().extras.getCharSequence(Notification.EXTRA_TITLE).toString())
        service.onNewToken("token-1")
        // New tokens are logged under the "fcm" tag.
        assertTrue(ShadowLog.getLogsForTag("fcm").any { "token-1" in it.msg })
    }

    @Test
    fun reviewIsDueTwoDaysAfterTheFirstAskAndStoredOnlyWhenTheFlowIsGiven() {
        val activity = launchMain().get()
        val reviewPrefs = prefs("in_app_review_key")
        // The first check finds no stored time, answers false and stores the current time.
        assertFalse(activity.isReviewDue())
        assertTrue(reviewPrefs.getLong("in_app_review_showed_time", 0) > 0)
        assertFalse(activity.isReviewDue())
        // The time two days back, 172,800,000 ms before now; one minute later than that is not yet
        // due, while exactly that is due.
        val due = System.currentTimeMillis() - 2 * day
        reviewPrefs.edit().putLong("in_app_review_showed_time", due + 60_000).commit()
        assertFalse(activity.isReviewDue())
        reviewPrefs.edit().putLong("in_app_review_showed_time", due).commit()
        assertTrue(activity.isReviewDue())
        activity.requestReview()
        idle()
        // No review flow is given under Robolectric, so the stored time stays at due.
        assertEquals(due, reviewPrefs.getLong("in_app_review_showed_time", 0))
    }
}
