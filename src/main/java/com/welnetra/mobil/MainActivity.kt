package com.welnetra.mobil

import android.content.Context
import android.content.res.Configuration
import android.os.Build
import android.os.Bundle
import com.facebook.react.ReactActivity
import com.facebook.react.ReactActivityDelegate
import com.facebook.react.defaults.DefaultNewArchitectureEntryPoint
import com.facebook.react.defaults.DefaultReactActivityDelegate
import expo.modules.ReactActivityDelegateWrapper
import expo.modules.splashscreen.SplashScreenManager

class MainActivity : ReactActivity() {

  // SABIT: etkinlik bağlamı, yazı ölçeği ve yoğunluğu sabitlenmiş yapılandırmayla sarılır.
  protected override fun attachBaseContext(newBase: Context) {
    // Resources obtained through this wrapped context use font scale 1 and the device's stable
    // density from the start.
    super.attachBaseContext(SabitEkran.sarmala(newBase))
  }

  /**
   * Without this, an override configuration could bring back the system font scale or density on
   * top of the wrapped base context.
   */
  override fun applyOverrideConfiguration(overrideConfiguration: Configuration?) {
    // Gelen yapılandırma da aynı şekilde sabitlenir.
    overrideConfiguration?.let { SabitEkran.sabitle(it) }
    super.applyOverrideConfiguration(overrideConfiguration)
  }

  // SABIT: kaynaklar ve metrikler super.onCreate'ten hem önce hem sonra sabitlenir.
  protected override fun onCreate(savedInstanceState: Bundle?) {
    SplashScreenManager.registerOnActivity(this)
    // Done before super.onCreate so the React views created there read the fixed resources and
    // metrics.
    sabitleHepsi()
    // Kaydedilmiş durum bilerek geri yüklenmez.
    super.onCreate(null)
    // Repeated because super.onCreate may replace the resources or metrics fixed above.
    sabitleHepsi()
  }

  private fun sabitleHepsi() {
    SabitEkran.kaynakSabitle(this)
    // The application's resources are a separate object and are fixed here too.
    SabitEkran.kaynakSabitle(applicationContext)
    SabitEkran.metrikSabitle(this)
  }

  override fun onConfigurationChanged(newConfig: Configuration) {
    // Fixed first so handlers run by super already see the fixed values.
    sabitleHepsi()
    super.onConfigurationChanged(newConfig)
    sabitleHepsi() // ezdiyse geri sabitler
  }

  override fun onResume() {
    super.onResume()
    // Etkinliğe dönüldüğünde yapılandırma değişmiş olabilir.
    sabitleHepsi()
  }

  /**
   * Returns the name of the main component registered from JavaScript. This is used to schedule
   * rendering of the component. e.g. "main"
   */
  override fun getMainComponentName(): String = "main"

  /**
   * Returns the instance of the [ReactActivityDelegate]. We use [DefaultReactActivityDelegate] which
   * allows you to enable New Architecture with a single boolean flag fabricEnabled
   */
  override fun createReactActivityDelegate(): ReactActivityDelegate =
      ReactActivityDelegateWrapper(
          this,
          true,
          object : DefaultReactActivityDelegate(
              this, mainComponentName, DefaultNewArchitectureEntryPoint.fabricEnabled) {})

  /**
   * API 30 ve altında geri tuşu etkinliği kapatmak yerine görevi arka plana alır;
   * bu mümkün olmazsa varsayılan davranışa düşer. Daha yeni sürümlerde varsayılan
   * davranış kullanılır.
   */
  override fun invokeDefaultOnBackPressed() {
    if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.R) {
      // Passing false moves the task even when this activity is not its root; a false result means
      // it did not move.
      if (!moveTaskToBack(false)) {
        // görev arka plana alınamadıysa normal çıkış
        super.invokeDefaultOnBackPressed()
      }
      // Returning here keeps super from also closing the activity once the task has moved.
      return
    }
    super.invokeDefaultOnBackPressed()
  }
}
