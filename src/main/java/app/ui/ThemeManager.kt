/*
 * Maps a theme preference label to an AppCompat night mode and applies it across the whole app.
 */
package app.ui

import androidx.appcompat.app.AppCompatDelegate

object ThemeManager {
    fun applyThemePreference(themePreference: String){
        // Labels must match exactly, including case; any other string returns early and leaves the
        // current mode unchanged.
        val mode = when (themePreference) {
            "Auto-battery" -> {
                AppCompatDelegate.MODE_NIGHT_AUTO_BATTERY
            }
            "System" -> {
                AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM
            }
            "Light" -> {
                AppCompatDelegate.MODE_NIGHT_NO
            }
            "Dark" -> {
                AppCompatDelegate.MODE_NIGHT_YES
            }
            else -> return
        }
        AppCompatDelegate.setDefaultNightMode(mode)
    }
}
