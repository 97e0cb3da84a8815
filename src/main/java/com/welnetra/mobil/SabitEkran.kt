package com.welnetra.mobil

import android.content.Context
import android.content.res.Configuration
import android.os.Build
import android.util.DisplayMetrics
import android.util.Log
import android.view.WindowManager
import com.facebook.react.uimanager.DisplayMetricsHolder

/**
 * Yazı ölçeğini, yazı kalınlığı ayarını ve ekran yoğunluğunu sabitler: fontScale,
 * fontWeightAdjustment, densityDpi ve screenWidthDp / screenHeightDp /
 * smallestScreenWidthDp. Böylece uygulama sistemin yazı ve ekran yakınlaştırma
 * ayarlarından bağımsız görünür.
 */
object SabitEkran {

    fun sabitle(cfg: Configuration) {
        // Read before densityDpi is overwritten, because the dp scaling below needs the old value.
        val eskiDpi = cfg.densityDpi
        val sabitDpi = DisplayMetrics.DENSITY_DEVICE_STABLE
        cfg.fontScale = 1.0f
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) cfg.fontWeightAdjustment = 0
        // eskiDpi of 0 means the density is undefined and the dp fields stay as they are.
        // Example: eskiDpi=480, sabitDpi=420 gives width 360*480/420 = 411, because integer
        // division truncates 411.4.
        if (eskiDpi > 0 && eskiDpi != sabitDpi) {
            // Yoğunluk sabitDpi'ye çekildiği için dp alanları eskiDpi/sabitDpi oranıyla ölçeklenir.
            cfg.screenWidthDp = cfg.screenWidthDp * eskiDpi / sabitDpi
            cfg.screenHeightDp = cfg.screenHeightDp * eskiDpi / sabitDpi
            cfg.smallestScreenWidthDp = cfg.smallestScreenWidthDp * eskiDpi / sabitDpi
        }
        cfg.densityDpi = sabitDpi  // cihazın sabit yoğunluğu
    }

    fun kaynakSabitle(c: Context) {
        val res = c.resources
        // A copy is changed, so the live configuration changes only through updateConfiguration.
        val cfg = Configuration(res.configuration)
        val wAdj = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) cfg.fontWeightAdjustment else 0
        val fs = cfg.fontScale
        val dpi = cfg.densityDpi
        // If the values are already fixed, no update is made.
        if (wAdj != 0 || fs != 1.0f || dpi != DisplayMetrics.DENSITY_DEVICE_STABLE) {
            sabitle(cfg)
            res.updateConfiguration(cfg, res.displayMetrics)
        }
    }

    /**
     * Pencere ve ekran metriklerini cihazın sabit yoğunluğuyla DisplayMetricsHolder'a
     * yazar (density = scaledDensity = sabitDpi / 160, densityDpi = sabitDpi). Ekran metrikleri
     * ayrıca, okunabilirse ekranın gerçek piksel boyutlarını ve dpi değerlerini taşır.
     */
    fun metrikSabitle(c: Context) {
        try {
            val sabitDpi = DisplayMetrics.DENSITY_DEVICE_STABLE
            // Example: sabitDpi=420 gives 2.625.
            val base = sabitDpi.toFloat() / DisplayMetrics.DENSITY_DEFAULT
            val app = c.applicationContext
            val win = DisplayMetrics().apply {
                // Pixel sizes come from the application's metrics and only the density fields are
                // replaced.
                setTo(app.resources.displayMetrics)
                density = base
                scaledDensity = base
                densityDpi = sabitDpi
            }
            val scr = DisplayMetrics().apply {
                setTo(win)
                // Ekran boyutları Display'in gerçek metriklerinden alınır (okunabilirse).
                try {
                    val raw = DisplayMetrics()
                    @Suppress("DEPRECATION")
                    (c.getSystemService(Context.WINDOW_SERVICE) as WindowManager)
                        .defaultDisplay.getRealMetrics(raw)
                    widthPixels = raw.widthPixels; heightPixels = raw.heightPixels
                    xdpi = raw.xdpi; ydpi = raw.ydpi
                } catch (_: Throwable) {}
            }
            DisplayMetricsHolder.setWindowDisplayMetrics(win)
            DisplayMetricsHolder.setScreenDisplayMetrics(scr)
        } catch (t: Throwable) {
            Log.w("SABIT", "metrikSabitle: $t")
        }
    }

    fun sarmala(base: Context): Context {
        val cfg = Configuration(base.resources.configuration)
        sabitle(cfg)
        return base.createConfigurationContext(cfg)
    }
}
