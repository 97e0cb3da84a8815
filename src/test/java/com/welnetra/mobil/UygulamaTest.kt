/*
 * Checks that the app runs at a pinned configuration, with font scale 1 and the device's stable
 * density, while Robolectric's system runs at 480 dpi and font scale 1.5. App startup, an
 * application configuration change, MainActivity's creation and reconfiguration, and the
 * SabitEkran helpers are each held to the same rule in sabit. Re-pinned dp sizes are checked
 * against the 480 / r ratio. The startup test also reads what MainApplication left in the React
 * Native and Expo objects: release level, entry point, feature flag provider, lifecycle dispatcher
 * and the host's package list. geriTusu changes Build.VERSION.SDK_INT, a static shared by the
 * whole JVM, and restores it in finally.
 */
package com.welnetra.mobil

import android.content.ContextWrapper
import android.content.res.Configuration
import android.content.res.Resources
import android.os.Build
import android.util.DisplayMetrics
import com.facebook.react.common.ReleaseLevel
import com.facebook.react.defaults.DefaultNewArchitectureEntryPoint
import com.facebook.react.internal.featureflags.ReactNativeFeatureFlags
import com.facebook.react.ReactNativeApplicationEntryPoint
import com.facebook.react.uimanager.DisplayMetricsHolder
import expo.modules.ApplicationLifecycleDispatcher
import expo.modules.ExpoModulesPackage
import expo.modules.ExpoReactHost
import expo.modules.splashscreen.SplashScreenManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDisplay
import org.robolectric.util.ReflectionHelpers

/** The system runs at 480 dpi with font scale 1.5; the device's stable density is 160. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "xxhdpi", fontScale = 1.5f)
class UygulamaTest {
    /**
     * A getter, so each read returns the application Robolectric created for the running test, not
     * one cached from an earlier test.
     */
    private val app get() = RuntimeEnvironment.getApplication() as MainApplication
    /**
     * Read once per instance; the expected density and the divisor of every dp ratio below, so at
     * 160 each re-pinned size is multiplied by 480 / 160 = 3.
     */
    private val r = DisplayMetrics.DENSITY_DEVICE_STABLE

    /**
     * Holds every pinned Configuration to the rule: font scale exactly 1 and the density at r
     * rather than the system's 480.
     */
    private fun sabit(cfg: Configuration) {
        assertEquals(1f, cfg.fontScale)
        assertEquals(r, cfg.densityDpi)
    }

    @Test
    fun uygulamaSabitlenmisBaslar() {
        // Confirms the xxhdpi qualifier took effect, so the pinned values checked next really
        // differ from the system's.
        assertEquals(480, Resources.getSystem().configuration.densityDpi)
        sabit(app.resources.configuration)
        // A 320 dp smallest width at 480 dpi is 960 px; at r = 160 those pixels span 320 * 480 /
        // 160 = 960 dp.
        assertEquals(320 * 480 / r, app.resources.configuration.smallestScreenWidthDp)
        assertEquals(ReleaseLevel.STABLE, DefaultNewArchitectureEntryPoint.releaseLevel)
        assertTrue(ReactNativeApplicationEntryPoint.loaded)
        // The default provider answers true, so false shows the app installed a provider of its
        // own.
        assertFalse(ReactNativeFeatureFlags.enableFontScaleChangesUpdatingLayout())
        assertSame(app, ApplicationLifecycleDispatcher.application)
        // single() also fails when the host was given more than one package.
        assertTrue((app.reactHost as ExpoReactHost).packages.single() is ExpoModulesPackage)
    }

    @Test
    fun yapilandirmaDegisinceYenidenSabitlenir() {
        // A copy of the system configuration, so it carries 480 dpi as well as the new font scale
        // 2.
        val yeni = Configuration(Resources.getSystem().configuration).apply { fontScale = 2f }
        // Pushes the unpinned values into the app's resources first, so the check below requires
        // onConfigurationChanged to pin them again.
        app.resources.updateConfiguration(yeni, app.resources.displayMetrics)
        app.onConfigurationChanged(yeni)
        sabit(app.resources.configuration)
        // assertSame: the dispatcher must receive the very object passed in, not a pinned copy.
        assertSame(yeni, ApplicationLifecycleDispatcher.configuration)
    }

    @Test
    fun anaEkranMainBileseniniBaslatir() {
        // setup() runs create, start and resume, so the host has recorded the started component
        // and the resumed activity before the checks.
        val kontrol = Robolectric.buildActivity(MainActivity::class.java).setup()
        val etkinlik = kontrol.get()
        val host = app.reactHost as ExpoReactHost
        assertSame(etkinlik, SplashScreenManager.activity)
        assertEquals("main", host.startedComponent)
        assertSame(etkinlik, host.currentActivity)
        sabit(etkinlik.resources.configuration)
        kontrol.configurationChange(Configuration(Resources.getSystem().configuration).apply { fontScale = 2f })
        sabit(etkinlik.resources.configuration)
        // The window metrics handed to React Native must carry the pinned density as well, not
        // 480.
        assertEquals(r, DisplayMetricsHolder.getWindowDisplayMetrics()!!.densityDpi)
    }

    @Test
    fun geriTusu() {
        val etkinlik = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        etkinlik.onBackPressed()
        // The delegate reports that JS did not handle the press, so at this SDK level the press
        // must finish the activity.
        assertTrue(etkinlik.isFinishing)
        // Only the SDK_INT field changes; the framework Robolectric loaded stays the same, so just
        // code that reads SDK_INT sees API 30.
        ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", 30)
        try {
            val eski = Robolectric.buildActivity(MainActivity::class.java).setup().get()
            eski.onBackPressed()
            // At API 30 the same press must leave the activity running.
            assertFalse(eski.isFinishing)
        } finally {
            // Puts SDK_INT back to 35 even when the assertion above fails, so the value does not
            // carry into later tests.
            ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", 35)
        }
    }

    @Test
    fun dpBoyutlariYogunlukOraniylaOlceklenir() {
        // 480 dpi and font scale 1.3 as the system would report them, with 360 x 640 dp sizes.
        val cfg = Configuration().apply {
            densityDpi = 480; fontScale = 1.3f; screenWidthDp = 360; screenHeightDp = 640; smallestScreenWidthDp = 360
        }
        SabitEkran.sabitle(cfg)
        sabit(cfg)
        // Each dp size is scaled by 480 / r: with r = 160, 360 becomes 1080 and 640 becomes 1920.
        assertEquals(listOf(360 * 480 / r, 640 * 480 / r, 360 * 480 / r),
            listOf(cfg.screenWidthDp, cfg.screenHeightDp, cfg.smallestScreenWidthDp))
        // Zaten sabit yoğunlukta dp boyutları değişmez.
        SabitEkran.sabitle(cfg.apply { screenWidthDp = 360 })
        // The density is now r, so the ratio is r / r = 1 and the restored 360 stays 360.
        assertEquals(360, cfg.screenWidthDp)
    }

    @Test
    fun sabitKaynaklarGuncellenmez() {
        // Counts updateConfiguration calls on the Resources that baglam builds.
        var guncelleme = 0
        // Builds a context whose Resources copy the app's pinned configuration but with the given
        // font scale, counting every update.
        fun baglam(fontScale: Float): ContextWrapper {
            val cfg = Configuration(app.resources.configuration).also { it.fontScale = fontScale }
            @Suppress("DEPRECATION")
            val res = object : Resources(app.assets, app.resources.displayMetrics, cfg) {
                @Deprecated("")
                override fun updateConfiguration(config: Configuration?, metrics: DisplayMetrics?) {
                    guncelleme++
                    super.updateConfiguration(config, metrics)
                }
            }
            return object : ContextWrapper(app) {
                override fun getResources() = res
            }
        }
        // Already at font scale 1, so kaynakSabitle must leave these resources untouched.
        SabitEkran.kaynakSabitle(baglam(1f))
        assertEquals(0, guncelleme)
        val degisen = baglam(1.3f)
        SabitEkran.kaynakSabitle(degisen)
        // Font scale 1.3 breaks the rule, so exactly one update is expected, after which the
        // configuration must pass sabit.
        assertEquals(1, guncelleme)
        sabit(degisen.resources.configuration)
    }

    @Test
    fun metriklerSabitYogunlukVeGercekPiksellerle() {
        // Real display pixels, chosen to differ from the window size the app's resources report.
        shadowOf(ShadowDisplay.getDefaultDisplay()).apply { setRealWidth(1234); setRealHeight(2345) }
        SabitEkran.metrikSabitle(app)
        val pencere = DisplayMetricsHolder.getWindowDisplayMetrics()!!
        val ekran = DisplayMetricsHolder.getScreenDisplayMetrics()!!
        for (m in listOf(pencere, ekran)) {
            // The density is r / 160, 1.0 when r is 160; scaledDensity equal to it means fonts are
            // not scaled.
            assertEquals(r / 160f, m.density)
            assertEquals(r / 160f, m.scaledDensity)
            assertEquals(r, m.densityDpi)
        }
        // The window metrics take the app's resource width, while the screen metrics take the
        // display's real pixels.
        assertEquals(app.resources.displayMetrics.widthPixels, pencere.widthPixels)
        assertEquals(listOf(1234, 2345), listOf(ekran.widthPixels, ekran.heightPixels))
    }
}
