// Stand-in for Expo's splash screen (expo-modules-core is served only as source built by Gradle
// against react-android; see README): records the activity it is registered on.
package expo.modules.splashscreen

import android.app.Activity

object SplashScreenManager {
  var activity: Activity? = null
    private set

  /**
   * Only records the activity, whereas Expo installs the splash screen.
   */
  fun registerOnActivity(activity: Activity) {
    this.activity = activity
  }
}
