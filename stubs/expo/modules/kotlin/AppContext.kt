// Stand-in for Expo's AppContext (expo-modules-core is served only as source built by Gradle
// against react-android; see README).
package expo.modules.kotlin

import android.app.Activity
import android.content.Context
import com.facebook.react.ReactHost

class AppContext(val reactContext: Context?, private val host: ReactHost) {
  /** The activity last resumed. */
  val currentActivity: Activity?
    get() = host.currentActivity
}
