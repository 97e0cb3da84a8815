package com.welnetra.mobil

import android.app.Application
import android.content.Context
import android.content.res.Configuration
import android.util.Log
import com.facebook.react.PackageList
import com.facebook.react.ReactApplication
import com.facebook.react.ReactHost
import com.facebook.react.ReactNativeApplicationEntryPoint
import com.facebook.react.common.ReleaseLevel
import com.facebook.react.defaults.DefaultNewArchitectureEntryPoint
import com.facebook.react.internal.featureflags.ReactNativeFeatureFlags
import com.facebook.react.internal.featureflags.ReactNativeFeatureFlagsProvider
import com.facebook.react.internal.featureflags.ReactNativeNewArchitectureFeatureFlagsDefaults
import expo.modules.ApplicationLifecycleDispatcher
import expo.modules.ExpoReactHostFactory

class MainApplication : Application(), ReactApplication {

  /**
   * Built on first access, not while the application is being constructed.
   */
  override val reactHost: ReactHost by lazy {
    ExpoReactHostFactory.getDefaultReactHost(
        context = applicationContext,
        packageList =
            PackageList(this).packages.apply {
              // Packages that cannot be autolinked yet can be added manually here, for
              // example: add(MyReactNativePackage())
            },
    )
  }

  // SABIT: uygulama bağlamını yazı ölçeği ve yoğunluğu sabitlenmiş yapılandırmayla sar
  // (fontScale=1 / fontWeightAdjustment=0 / sabit densityDpi).
  override fun attachBaseContext(base: Context) {
    super.attachBaseContext(SabitEkran.sarmala(base))
  }

  override fun onCreate() {
    super.onCreate()
    // SABIT: uygulama kaynaklarını ve pencere metriklerini sabitle
    SabitEkran.kaynakSabitle(this)
    SabitEkran.metrikSabitle(this)
    DefaultNewArchitectureEntryPoint.releaseLevel =
        try {
          // "STABLE" is a valid name, so the catch branch also yields STABLE.
          ReleaseLevel.valueOf("stable".uppercase())
        } catch (e: IllegalArgumentException) {
          ReleaseLevel.STABLE
        }
    ReactNativeApplicationEntryPoint.loadReactNative(this)
    // Bayrak geçersiz kılma sonucu ve hataları SABIT etiketiyle günlüğe yazılır.
    try {
        // Extends the new-architecture defaults so every other flag keeps its default value.
        val bayraklar: ReactNativeFeatureFlagsProvider =
            object : ReactNativeNewArchitectureFeatureFlagsDefaults() {
                // Yazı ölçeği değişiklikleri yerleşimi güncellemesin.
                override fun enableFontScaleChangesUpdatingLayout(): Boolean = false
            }
        // A non-null result is logged; any exception is caught so startup continues.
        ReactNativeFeatureFlags.dangerouslyForceOverride(bayraklar)?.let {
            Log.w("SABIT", "bayrak: $it")
        }
    } catch (t: Throwable) { Log.w("SABIT", "bayrak hata: $t") }
    ApplicationLifecycleDispatcher.onApplicationCreate(this)
  }

  override fun onConfigurationChanged(newConfig: Configuration) {
    // SABIT: yapılandırma her değiştiğinde sabitlemeyi yeniden uygula.
    SabitEkran.kaynakSabitle(this)
    super.onConfigurationChanged(newConfig)
    // Repeated because super may have put the system configuration back.
    SabitEkran.kaynakSabitle(this)
    SabitEkran.metrikSabitle(this)
    // Dispatched last so Expo listeners receive the already fixed values.
    ApplicationLifecycleDispatcher.onConfigurationChanged(this, newConfig)
  }

}
