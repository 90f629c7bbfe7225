/*
 * Prints the toolbar title, the bottom navigation's titles and the home list's laid-out rows of a
 * launched MainActivity, without asserting any of them.
 */
package tj.yoqubjon.gozal_salavotlar

import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomnavigation.BottomNavigationView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The app's start on this machine, run by the README's start command and left out of the test
 * run: Robolectric plays the phone, which has created MyApplication; this creates the manifest's
 * FirebaseInitProvider as Android would, launches MainActivity from the launcher intent and prints
 * what the main screen shows.
 */
@RunWith(RobolectricTestRunner::class)
class Start {
    @Test
    fun start() {
        val activity = launchMain().get()
        // Runs the posted work, such as ad loads and list layout, before the screen is read.
        idle()
        println("Toolbar: " + activity.findViewById<Toolbar>(R.id.toolbar).title)
        val menu = activity.findViewById<BottomNavigationView>(R.id.bottomNav).menu
        println("Bottom navigation: " + (0 until menu.size()).joinToString(" | ") { menu.getItem(it).title })
        val list = activity.findViewById<RecyclerView>(R.id.recyclerView)
        (0 until list.childCount).forEach { println("  " + (list.getChildAt(it) as TextView).text) }
    }
}
