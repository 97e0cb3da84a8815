// The app's autolinked packages, as autolinking generates them in a Gradle build.
package com.facebook.react

import android.app.Application
import expo.modules.ExpoModulesPackage

class PackageList(private val application: Application) {
  /**
   * A getter, so every read builds a new list with a fresh ExpoModulesPackage.
   */
  val packages: ArrayList<ReactPackage>
    get() = arrayListOf(ExpoModulesPackage())
}
