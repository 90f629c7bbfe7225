/*
 * Runs the main screen: a side drawer, a bottom navigation bar tied to the nav host's controller,
 * a tasbeeh shortcut and ads. Back presses go through a fixed chain: close the open drawer, else
 * show a promo exit dialog built from the "app" preferences that MyFirebaseMessagingService
 * writes, else show the loaded native ad dialog, else do the default back action. The theme sheet
 * saves its choice under "ui_mode" in "theme_prefs_key", which MyApplication reapplies at the next
 * start. After the tasbeeh screen returns, the result decides whether to ask for a review.
 */
package tj.yoqubjon.gozal_salavotlar

import android.app.Activity
import android.app.Dialog
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.net.toUri
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.navigation.NavController
import androidx.navigation.fragment.NavHostFragment
import androidx.navigation.ui.NavigationUI
import app.ads.loadNativeAd
import app.ads.showBanner
import app.ads.showNativeAdDialog
import app.ui.ThemeManager
import app.ui.isReviewDue
import app.ui.requestReview
import app.ui.resolveAttrData
import app.view.applyTouchEffect
import com.google.android.gms.tasks.Task
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.navigation.NavigationView
import com.google.android.material.radiobutton.MaterialRadioButton
import com.google.firebase.messaging.FirebaseMessaging
import com.brasazo.tasbeehcounter.TasbehActivity
import com.yandex.mobile.ads.nativeads.NativeAd

class MainActivity : AppCompatActivity(), NavigationView.OnNavigationItemSelectedListener {
    /**
     * Set only through setNativeAd from the loadNativeAd callback, so it stays null until an ad
     * loads; while it is null, back presses skip the ad dialog.
     */
    private var nativeAd: NativeAd? = null

    /**
     * Each back press takes the first branch that applies, so the exit dialog and the ad dialog
     * never show on the same press.
     */
    public override fun onBackPressed() {
        val drawerLayout: DrawerLayout = findViewById(R.id.drawer_layout)
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START)
        } else {
            val sharedPreferences = getSharedPreferences("app", Context.MODE_PRIVATE)
            val title = sharedPreferences.getString("title", "")
            // The title is non-empty only while a pushed message's title is stored; OK clears it,
            // but Cancel leaves it, so the dialog shows again on a later back press.
            if (title!!.isNotEmpty()) {
                val dialog = Dialog(this)
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
                // A transparent window background lets the exit_dialog layout's own shape show
                // instead of the default dialog frame.
                dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                dialog.setContentView(R.layout.exit_dialog)
                val tvAppName = dialog.findViewById<TextView>(R.id.tvAppNameExitDialog)
                tvAppName.text = sharedPreferences.getString("title", "")
                val tvAppDesc = dialog.findViewById<TextView>(R.id.tvAppDescExitDialog)
                tvAppDesc.text = sharedPreferences.getString("message", "")
                val bottomTitle = dialog.findViewById<TextView>(R.id.bottom_title)
                bottomTitle.text = sharedPreferences.getString("bottom_title", "")
                // The title is cleared and saved before anything is opened, so the promo does not
                // come back even if no app can open the target.
                dialog.findViewById<ImageView>(R.id.btnOK).setOnClickListener { v ->
                    val editor = sharedPreferences.edit()
                    editor.putString("title", "")
                    editor.apply()
                    dialog.dismiss()
                    val appUrl = sharedPreferences.getString("app_url", "")
                    val type = sharedPreferences.getString("type", "")
                    val intent: Intent = if (type == "package") {
                        Intent(
                            Intent.ACTION_VIEW,
                            "market://details?id=$appUrl".toUri()
                        )
                    } else if (type == "url") {
                        Intent(Intent.ACTION_VIEW).setData(appUrl?.toUri())
                    } else {
                        Intent(this@MainActivity, MainActivity::class.java)
                    }
                    try {
                        startActivity(intent)
                    } catch (e: ActivityNotFoundException) {
                        // Nothing on the phone opens this link; the app stays as it is.
                    }
                }
                dialog.findViewById<ImageView>(R.id.btnCancel).setOnClickListener { v ->
                    dialog.dismiss()
                    // Cancel closes the dialog and runs the default back action directly, so the
                    // native ad dialog is skipped on this press.
                    super.onBackPressed()
                }
                dialog.show()
            } else {
                // When an ad is loaded, its dialog is shown and the return skips the default back
                // action; the activity finishes only when the ad dialog's callback runs.
                nativeAd?.also {
                    showNativeAdDialog(it) {
                        finish()
                    }
                    return
                }
                super.onBackPressed()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // The theme is set before super.onCreate so the views inflated next use it.
        setTheme(R.style.Theme_EnUzPhraseBook_NoActionBar)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        val drawer = findViewById<DrawerLayout>(R.id.drawer_layout)
        // The toggle links the toolbar's drawer icon to the drawer; adding it as a listener and
        // calling syncState keeps the icon matching the drawer's open or closed state.
        val toggle =
            ActionBarDrawerToggle(
                this,
                drawer,
                toolbar,
                R.string.navigation_drawer_open,
                R.string.navigation_drawer_close
            )
        drawer.addDrawerListener(toggle)
        toggle.syncState()
        val navigationView: NavigationView = findViewById(R.id.nav_view)
        navigationView.setNavigationItemSelectedListener(this)
        val navHostFragment =
            supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment
        val navController: NavController = navHostFragment.navController

        // Bottom bar items select destinations through the nav host's controller, and the bar's
        // selected item follows navigation.
        NavigationUI.setupWithNavController(
            findViewById<BottomNavigationView>(R.id.bottomNav),
            navController
        )
        //subscribing
        FirebaseMessaging.getInstance().isAutoInitEnabled = true
        val sharedPreferences = getSharedPreferences("auth", Context.MODE_PRIVATE)
        val isSubscribed = sharedPreferences.getBoolean("subscribed", false)
        // The flag in "auth" is set only when the topic subscription succeeds, so a failed attempt
        // is tried again on the next onCreate.
        if (!isSubscribed) {
            FirebaseMessaging.getInstance().subscribeToTopic("salavotlar")
                .addOnCompleteListener { task: Task<Void?> ->
                    if (task.isSuccessful) {
                        val editor = sharedPreferences.edit()
                        editor.putBoolean("subscribed", true)
                        editor.apply()
                    }
                }
        }
        // The Activity Result API needs the launcher registered before the activity is started,
        // which is why this happens in onCreate and not in the click listener. A review is
        // requested only when all three hold: the result is RESULT_OK, the extra is true, and
        // isReviewDue returns true.
        val launcher =
            registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result: ActivityResult ->
                if (result.resultCode == Activity.RESULT_OK) {
                    val data = result.data
                    // A missing result intent or a missing extra both count as false, so no review
                    // is requested.
                    val adIsNotShown = data?.getBooleanExtra("ads_is_not_showed", false) ?: false
                    if (adIsNotShown) {
                        if (isReviewDue()) {
                            requestReview()
                        }
                    }
                }
            }
        findViewById<View>(R.id.clTasbeeh).applyTouchEffect()
        findViewById<View>(R.id.clTasbeeh).setOnClickListener {
            // The tasbeeh screen gets the ad unit id string through its newIntent factory.
            launcher.launch(TasbehActivity.newIntent(this, getString(R.string.yandex_mezh_tasbeh_id)))
        }
        // Only stores the loaded ad; it is first used on a later back press.
        loadNativeAd(resources.getString(R.string.yandex_native_id),
            onNativeAdLoaded = {
                setNativeAd(it)
            })
        showBanner(resources.getString(R.string.yandex_ban_main_id),
            frameLayout = findViewById<ViewGroup>(R.id.frameLayout)
        )
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.main, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The settings item opens InfoActivity, and the call to super still runs, so its result is
        // returned either way.
        if (item.itemId == R.id.action_settings) {
            startActivity(Intent(this@MainActivity, InfoActivity::class.java))
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Every branch falls through to closing the drawer, and returning true marks the tapped item
     * as selected.
     */
    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.nav_dark_mode -> {
                val bottomDialog = BottomSheetDialog(this, R.style.AppBottomSheetDialogTheme)
                bottomDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
                bottomDialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                bottomDialog.setContentView(R.layout.bottom_sheet_dark_mode)
                val sharedPreferences = getSharedPreferences("theme_prefs_key", MODE_PRIVATE)
                val uiMode = sharedPreferences.getString("ui_mode", "") ?: ""
                // "Dark" and "Light" check their own buttons; anything else, including "System" or
                // an empty value when nothing is saved, checks the system option. Only the checked
                // button gets the orange tint.
                when (uiMode) {
                    "Dark" -> {
                        bottomDialog.findViewById<MaterialRadioButton>(R.id.rbtnDarkMode)?.isChecked =
                            true
                        bottomDialog.findViewById<MaterialRadioButton>(R.id.rbtnDarkMode)?.buttonTintList =
                            ColorStateList.valueOf(resolveAttrData(R.attr.orange600))
                    }

                    "Light" -> {
                        bottomDialog.findViewById<MaterialRadioButton>(R.id.rbtnLightMode)?.isChecked =
                            true
                        bottomDialog.findViewById<MaterialRadioButton>(R.id.rbtnLightMode)?.buttonTintList =
                            ColorStateList.valueOf(resolveAttrData(R.attr.orange600))
                    }

                    else -> {
                        bottomDialog.findViewById<MaterialRadioButton>(R.id.rbtnSystemMode)?.isChecked =
                            true
                        bottomDialog.findViewById<MaterialRadioButton>(R.id.rbtnSystemMode)?.buttonTintList =
                            ColorStateList.valueOf(resolveAttrData(R.attr.orange600))
                    }
                }
                // One listener serves all three rows and maps the tapped row's id to a mode, with
                // "System" for any other id. The mode is applied at once and then saved, so
                // MyApplication applies the same mode on the next launch.
                val listener = View.OnClickListener { view ->
                    bottomDialog.dismiss()
                    val mode = when (view.id) {
                        R.id.llSystemMode -> {
                            "System"
                        }

                        R.id.llDarkMode -> {
                            "Dark"
                        }

                        R.id.llDayMode -> {
                            "Light"
                        }

                        else -> {
                            "System"
                        }
                    }
                    ThemeManager.applyThemePreference(mode)
                    val prefs = getSharedPreferences("theme_prefs_key", MODE_PRIVATE)
                    val editor = prefs.edit()
                    editor.putString("ui_mode", mode)
                    editor.apply()
                }
                bottomDialog.findViewById<View>(R.id.llSystemMode)?.setOnClickListener(listener)
                bottomDialog.findViewById<View>(R.id.llDarkMode)?.setOnClickListener(listener)
                bottomDialog.findViewById<View>(R.id.llDayMode)?.setOnClickListener(listener)
                bottomDialog.show()
            }

            R.id.infodastur -> {
                val intent = Intent(this@MainActivity, InfoActivity::class.java)
                startActivity(intent)
            }

            // Opens the market URI for this package first, and falls back to the web store page
            // when no app can handle market links.
            R.id.baho -> {
                val appName = packageName
                try {
                    val marketIntent = Intent(
                        Intent.ACTION_VIEW,
                        "market://details?id=$appName".toUri()
                    )
                    startActivity(marketIntent)
                } catch (e: ActivityNotFoundException) {
                    startActivity(
                        Intent(
                            Intent.ACTION_VIEW,
                            "https://play.google.com/store/apps/details?id=$appName".toUri()
                        )
                    )
                }
            }

            R.id.tavsiya -> {
                // Shares a plain-text store link for this package, with the app name as subject,
                // through a system chooser.
                val shareIntent = Intent(Intent.ACTION_SEND)
                val appName = packageName
                shareIntent.type = "text/plain"
                shareIntent.putExtra(
                    Intent.EXTRA_SUBJECT,
                    resources.getString(R.string.app_name)
                )
                shareIntent.putExtra(
                    Intent.EXTRA_TEXT,
                    "https://play.google.com/store/apps/details?id=$appName"
                )
                val chooser = Intent.createChooser(shareIntent, "Поделиться")
                startActivity(chooser)
            }
        }

        findViewById<DrawerLayout>(R.id.drawer_layout).closeDrawer(GravityCompat.START)
        return true
    }

    /**
     * Called from the native ad load callback in onCreate; a later load replaces the stored ad.
     */
    fun setNativeAd(nativeAd: NativeAd) {
        this.nativeAd = nativeAd
    }
}
