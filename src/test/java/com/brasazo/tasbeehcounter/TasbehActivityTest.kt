/*
 * Drives TasbehActivity under Robolectric: counting and cycles, reset, moving between entries,
 * what survives recreating the activity, the entry list with adding and picking, the result on
 * leaving, and the User parcel round trip. open waits for the first entry's name, because entries
 * load from the database asynchronously. forgetDatabase clears the static singletons afterwards.
 * The fixture holds five entries, so positions run from 0 to 4 until one is added.
 */
package com.brasazo.tasbeehcounter

import android.app.Activity
import android.os.Parcel
import android.view.View
import android.widget.EditText
import android.widget.ImageButton
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.brasazo.tasbeehcounter.data.UserDatabase
import com.brasazo.tasbeehcounter.model.User
import androidx.lifecycle.ViewModelProvider.AndroidViewModelFactory
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowMediaPlayer
import tj.yoqubjon.gozal_salavotlar.idleUntil
import tj.yoqubjon.gozal_salavotlar.prefs

@RunWith(RobolectricTestRunner::class)
class TasbehActivityTest {
    private val app = RuntimeEnvironment.getApplication()
    private lateinit var controller: ActivityController<TasbehActivity>
    private val activity get() = controller.get()

    init {
        // The device's media player: the click sound plays for 100 ms.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(100, 0) }
    }

    /**
     * Each test begins from the asset database, as a new install does. A process has one
     * application, so the database and the view model factory keep the first; each test has its own.
     */
    @After
    fun forgetDatabase() {
        // Only the database field holds something closable; for the factory the cast yields null,
        // so that field is just cleared. Setting both to null makes the next test build new
        // instances.
        for (field in listOf(UserDatabase::class.java.getDeclaredField("instance"), AndroidViewModelFactory::class.java.getDeclaredField("sInstance"))) {
            field.isAccessible = true
            (field.get(null) as? UserDatabase)?.close()
            field.set(null, null)
        }
    }

    private fun open(): TasbehActivity {
        controller = Robolectric.buildActivity(TasbehActivity::class.java, TasbehActivity.newIntent(app, "unit")).setup()
        idleUntil { text(R.id.tvName).isNotEmpty() }
        return activity
    }

    /**
     * A missing view gives the string "null" rather than throwing, so idleUntil can keep polling
     * while fragments are swapped.
     */
    private fun text(id: Int) = activity.findViewById<TextView>(id)?.text.toString()

    private fun tap(id: Int, times: Int = 1) = repeat(times) { activity.findViewById<View>(id).performClick() }

    /**
     * Returns the resource id that the button's current drawable was made from, which identifies
     * the icon on screen.
     */
    private fun icon(id: Int) = shadowOf(activity.findViewById<ImageButton>(id).drawable).createdFromResId

    private fun list() = activity.findViewById<RecyclerView>(R.id.recyclerview)

    @Test
    fun counterFillsItsCycleWrapsOnTheNextTapAndSwitchesCycles() {
        open()
        assertEquals("Субҳаналлоҳ", text(R.id.tvName))
        assertEquals("0/33", text(R.id.tvProgress))
        // Tapping 33 times fills the cycle. The 34th tap wraps progress to 1, while the total
        // keeps counting to 34.
        tap(R.id.btnCounter, 33)
        assertEquals("33/33", text(R.id.tvProgress))
        tap(R.id.btnCounter)
        assertEquals("1/33", text(R.id.tvProgress))
        assertEquals("34", text(R.id.tvTotal))
        // Switching to the 99 cycle keeps the current count, giving 1/99.
        tap(R.id.btnMaxProgress)
        assertEquals("1/99", text(R.id.tvProgress))
        assertEquals(R.drawable.count99, icon(R.id.btnMaxProgress))
        tap(R.id.btnCounter, 49)
        // After 49 more taps the count is 50, and switching back to 33 gives 50 mod 33 = 17.
        tap(R.id.btnMaxProgress)
        assertEquals("17/33", text(R.id.tvProgress))
        // Each tap moves the sound mode on, in the order vibrate, volume_off, volume_up.
        for (sound in listOf(R.drawable.vibrate, R.drawable.volume_off, R.drawable.volume_up)) {
            tap(R.id.btnSound)
            assertEquals(sound, icon(R.id.btnSound))
        }
    }

    @Test
    fun resetAsksThenZeroesTheEntry() {
        open()
        tap(R.id.btnCounter, 5)
        tap(R.id.btnReset)
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btnDialogConfirm).performClick()
        assertEquals("0/33", text(R.id.tvProgress))
        // The total on screen comes back from the stored entry.
        idleUntil { text(R.id.tvTotal) == "0" }
        assertEquals("0", text(R.id.tvTotal))
    }

    @Test
    fun nextAndPreviousSaveTheEntryAndStopAtTheEnds() {
        open()
        assertFalse(activity.findViewById<View>(R.id.btnPrevious).isEnabled)
        tap(R.id.btnCounter, 3)
        tap(R.id.btnNext)
        assertEquals("Алҳамдулиллаҳ", text(R.id.tvName))
        tap(R.id.btnPrevious)
        // Going back shows 3 from storage, which proves Next saved the count before moving.
        idleUntil { text(R.id.tvTotal) == "3" }
        assertEquals("Субҳаналлоҳ 3", text(R.id.tvName) + " " + text(R.id.tvTotal))
        // Four taps from position 0 reach position 4, the last entry, where Next is disabled.
        tap(R.id.btnNext, 4)
        assertEquals("Астағфируллоҳ", text(R.id.tvName))
        assertFalse(activity.findViewById<View>(R.id.btnNext).isEnabled)
    }

    @Test
    fun countsCycleSoundAndPlaceSurviveLeavingAndAStalePlaceFallsBack() {
        open()
        tap(R.id.btnNext)
        tap(R.id.btnMaxProgress)
        tap(R.id.btnSound)
        tap(R.id.btnCounter, 40)
        // After destroying and reopening, the second entry, its 40 taps, the 99 cycle and the
        // vibrate mode must all come back.
        controller.pause().stop().destroy()
        open()
        idleUntil { text(R.id.tvTotal) == "40" }
        assertEquals("Алҳамдулиллаҳ 40 40/99", "${text(R.id.tvName)} ${text(R.id.tvTotal)} ${text(R.id.tvProgress)}")
        assertEquals(R.drawable.vibrate, icon(R.id.btnSound))
        controller.pause().stop().destroy()
        // A stored position of 9 lies past the five entries, so opening falls back to the first
        // entry.
        prefs("Counter").edit().putInt("listPosition", 9).commit()
        open()
        assertEquals("Субҳаналлоҳ", text(R.id.tvName))
    }

    @Test
    fun listAddsNamedEntriesAndOpensThePickedOne() {
        open()
        tap(R.id.btnMenu)
        idleUntil { list()?.adapter?.itemCount == 5 }
        tap(R.id.addButton)
        val dialog = ShadowDialog.getLatestDialog()
        // Saving with an empty name keeps the dialog open; only a named entry closes it.
        dialog.findViewById<View>(R.id.save).performClick()
        assertTrue(dialog.isShowing)
        dialog.findViewById<EditText>(R.id.name).setText("Салавот")
        dialog.findViewById<View>(R.id.save).performClick()
        assertFalse(dialog.isShowing)
        idleUntil { list().adapter!!.itemCount == 6 }
        assertEquals(6, list().adapter!!.itemCount)
        // Giving the list a 320 by 2000 size lays out its rows, so the sixth row, at position 5,
        // exists to be clicked.
        list().layout(0, 0, 320, 2000)
        list().getChildAt(5).performClick()
        idleUntil { text(R.id.tvName) == "Салавот" }
        // Picking the row stores its position as the current one.
        assertEquals(5, prefs("Counter").getInt("listPosition", 0))
        assertEquals("Салавот", text(R.id.tvName))
        tap(R.id.btnMenu)
        idleUntil { list() != null }
        tap(R.id.backButton)
        idleUntil { activity.findViewById<View>(R.id.btnCounter) != null }
        assertEquals("Салавот", text(R.id.tvName))
        // Coming to it from a labelled entry leaves its own empty label in its row.
        tap(R.id.btnPrevious)
        tap(R.id.btnNext)
        tap(R.id.btnCounter)
        tap(R.id.btnMenu)
        // Lays out the list on every poll, so the sixth row exists as soon as the rows arrive.
        fun row() = list()?.run { layout(0, 0, 320, 2000); getChildAt(5) }
        idleUntil { row()?.findViewById<TextView>(R.id.count)?.text == "1" }
        assertEquals("", row()!!.findViewById<TextView>(R.id.label).text.toString())
    }

    @Test
    fun backButtonFinishesWithOkTellingWhetherNoAdWasShown() {
        open()
        // The expected extra is false, meaning finish found the interstitial loaded and showed it.
        tap(R.id.btnBack)
        assertTrue(activity.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        assertEquals(false, shadowOf(activity).resultIntent.getBooleanExtra("ads_is_not_showed", true))
    }

    @Test
    fun userSurvivesAParcel() {
        val user = User(7, "Зикр", "ذكر", 12)
        val parcel = Parcel.obtain()
        user.writeToParcel(parcel, 0)
        // Rewinding to position 0 lets createFromParcel read what writeToParcel wrote.
        parcel.setDataPosition(0)
        assertEquals(user, User.createFromParcel(parcel))
    }
}
