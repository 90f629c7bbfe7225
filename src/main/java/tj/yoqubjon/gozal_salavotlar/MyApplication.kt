/*
 * Runs once at process start: it keeps the application context in a companion field, applies the
 * saved theme mode before any activity is created, then starts analytics with activity
 * auto-tracking and initializes the ad SDK.
 */
package tj.yoqubjon.gozal_salavotlar

import android.app.Application
import android.content.Context
import android.util.Log
import app.ui.ThemeManager
import com.yandex.metrica.YandexMetrica
import com.yandex.metrica.YandexMetricaConfig
import com.yandex.mobile.ads.common.MobileAds

class MyApplication : Application() {
    companion object {
        /**
         * Assigned at the start of onCreate; reading it before Application.onCreate runs throws
         * UninitializedPropertyAccessException.
         */
        lateinit var appContext: Context
    }

    override fun onCreate() {
        super.onCreate()
        appContext = applicationContext

        val prefs = getSharedPreferences("theme_prefs_key", MODE_PRIVATE)
        // Empty when no mode has been saved yet; it is passed on unchanged, and ThemeManager
        // decides how to treat it.
        val mode = prefs.getString("ui_mode", "") ?: ""
        ThemeManager.applyThemePreference(mode)

        val yandexMetricaConfig: YandexMetricaConfig = YandexMetricaConfig.newConfigBuilder(
            resources.getString(R.string.yandex_app_metrica)
        ).build()
        YandexMetrica.activate(applicationContext, yandexMetricaConfig)
        YandexMetrica.enableActivityAutoTracking(this)
        MobileAds.initialize(this) {
            Log.d("YANDEX_MOBILE_ADS_TAG", "SDK initialized")
        }
    }
}
