// The app's Expo modules, as autolinking generates them in a Gradle build.
package expo.modules

import com.welnetra.mobil.guncelleyici.ApkGuncelleyiciModule
import com.welnetra.mobil.tarayici.OrbitScannerModule
import expo.modules.kotlin.modules.Module

object ExpoModulesPackageList {
  /**
   * ExpoReactHost creates each class through its no-argument constructor and keys it by its
   * declared name; on a duplicate name the later class wins.
   */
  fun getModulesList(): List<Class<out Module>> =
      listOf(ApkGuncelleyiciModule::class.java, OrbitScannerModule::class.java)
}
