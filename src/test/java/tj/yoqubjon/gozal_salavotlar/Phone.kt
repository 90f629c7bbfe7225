/*
 * Test helpers that stand in for the phone: they create the app's Firebase provider and launch
 * MainActivity as the launcher does, run the main looper, and open preference files.
 */
package tj.yoqubjon.gozal_salavotlar

import android.content.Intent
import android.content.SharedPreferences
import android.os.Looper
import com.google.firebase.provider.FirebaseInitProvider
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

// The phone's part that Robolectric leaves to the test: the manifest's content provider, the
// launcher's intent, and running what the main looper has queued.

fun launchMain(): ActivityController<MainActivity> {
    // Creates the provider under the manifest's authority and runs its onCreate before the
    // activity starts.
    Robolectric.setupContentProvider(FirebaseInitProvider::class.java, "tj.yoqubjon.gozal_salavotlar.firebaseinitprovider")
    val launcher = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage("tj.yoqubjon.gozal_salavotlar")
    // setup takes the activity through create, start, postCreate, resume and visible.
    return Robolectric.buildActivity(MainActivity::class.java, launcher).setup()
}

fun idle() = shadowOf(Looper.getMainLooper()).idle()

/** Runs the main looper until condition holds, for work that background threads post to it. */
fun idleUntil(condition: () -> Boolean) {
    // Waits at most ten seconds, so a condition that never holds ends the wait instead of hanging
    // the test.
    val end = System.currentTimeMillis() + 10_000
    while (!condition() && System.currentTimeMillis() < end) {
        idle()
        Thread.sleep(10)
    }
    // Runs whatever was posted after the condition came true.
    idle()
}

/**
 * Mode 0 is Context.MODE_PRIVATE, and the same name always gives the same file within a test.
 */
fun prefs(name: String): SharedPreferences = RuntimeEnvironment.getApplication().getSharedPreferences(name, 0)
