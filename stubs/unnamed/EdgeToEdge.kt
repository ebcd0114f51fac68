// Stand-in for AndroidX activity's edge-to-edge: bar styles, the per-SDK system bar stylers and the hidden
// view that restyles the bars on configuration changes.
package unnamed

import android.app.Activity
import android.content.Context
import android.content.res.Configuration
import android.content.res.Resources
import android.graphics.Color
import android.os.Build
import android.view.View
import android.view.Window
import android.view.WindowInsetsController.APPEARANCE_LIGHT_NAVIGATION_BARS
import android.view.WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS
import android.view.WindowManager.LayoutParams as WLP

// Tells from the resources whether the night (dark) theme is on.
class DarkModeCheck(@Suppress("UNUSED_PARAMETER") kind: Int) : (Resources) -> Boolean {
    override fun invoke(res: Resources) =
        res.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK == Configuration.UI_MODE_NIGHT_YES
}

class BarStyle(@JvmField val lightScrim: Int, @JvmField val darkScrim: Int, @JvmField val detectDarkMode: (Resources) -> Boolean) {
    fun scrim(dark: Boolean) = if (dark) darkScrim else lightScrim
}

object EdgeToEdgeDefaults {
    /**
     * These scrims differ from the androidx.activity defaults, which are white at alpha 0xe6 for
     * light bars and 0x1b1b1b at alpha 0x80 for dark ones.
     */
    @JvmField val lightScrim = Color.argb(0xcc, 0xff, 0xff, 0xff)
    @JvmField val darkScrim = Color.argb(0x99, 0, 0, 0)
    @JvmField var styler: SystemBarStylerBase? = null
}

interface SystemBarStyler {
    fun setUp(status: BarStyle, nav: BarStyle, window: Window, view: View, statusDark: Boolean, navDark: Boolean)
    fun applyTo(window: Window)
}

// Below API 30: layout flags on the decor view, scrim colours on the window.
@Suppress("DEPRECATION")
open class SystemBarStylerBase : SystemBarStyler {
    override fun setUp(status: BarStyle, nav: BarStyle, window: Window, view: View, statusDark: Boolean, navDark: Boolean) {
        window.statusBarColor = status.scrim(statusDark)
        window.navigationBarColor = nav.scrim(navDark)
        view.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or
            View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or
            (if (statusDark) 0 else View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR) or
            (if (navDark) 0 else View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR)
    }

    override fun applyTo(window: Window) {
        if (Build.VERSION.SDK_INT >= 28) window.attributes = window.attributes.apply {
            layoutInDisplayCutoutMode = WLP.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
        }
    }
}

@Suppress("DEPRECATION")
open class SystemBarStylerApi30 : SystemBarStylerBase() {
    override fun setUp(status: BarStyle, nav: BarStyle, window: Window, view: View, statusDark: Boolean, navDark: Boolean) {
        window.setDecorFitsSystemWindows(false)
        colors(window, status, nav, statusDark, navDark)
        window.isStatusBarContrastEnforced = false
        window.insetsController?.setSystemBarsAppearance(
            (if (statusDark) 0 else APPEARANCE_LIGHT_STATUS_BARS) or (if (navDark) 0 else APPEARANCE_LIGHT_NAVIGATION_BARS),
            APPEARANCE_LIGHT_STATUS_BARS or APPEARANCE_LIGHT_NAVIGATION_BARS)
    }

    open fun colors(window: Window, status: BarStyle, nav: BarStyle, statusDark: Boolean, navDark: Boolean) {
        window.statusBarColor = status.scrim(statusDark)
        window.navigationBarColor = nav.scrim(navDark)
        window.isNavigationBarContrastEnforced = false
    }

    override fun applyTo(window: Window) {
        window.attributes = window.attributes.apply { layoutInDisplayCutoutMode = WLP.LAYOUT_IN_DISPLAY_CUTOUT_MODE_ALWAYS }
    }
}

// From API 35 the bars are always transparent: the system draws the navigation bar scrim.
class SystemBarStylerApi35 : SystemBarStylerApi30() {
    override fun colors(window: Window, status: BarStyle, nav: BarStyle, statusDark: Boolean, navDark: Boolean) {
        window.isNavigationBarContrastEnforced = true
    }
}

class EdgeToEdgeApplier(
    private val styler: SystemBarStyler, private val status: BarStyle, private val nav: BarStyle,
    private val activity: Activity, private val view: View, @Suppress("UNUSED_PARAMETER") kind: Int
) : Runnable {
    override fun run() = styler.setUp(status, nav, activity.window, view,
        status.detectDarkMode(view.resources), nav.detectDarkMode(view.resources))
}

class StyleRefreshView(private val applier: Runnable, context: Context) : View(context) {
    override fun onConfigurationChanged(newConfig: Configuration?) {
        super.onConfigurationChanged(newConfig)
        applier.run()
    }
}
