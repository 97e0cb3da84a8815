// Stand-in for React Native's host types (react-android runs only on Android's native libraries;
// see README): the host records the JS component it is asked to start and the resumed activity.
package com.facebook.react

import android.app.Activity
import android.content.Context
import android.os.Bundle

interface ReactPackage

interface ReactApplication {
  val reactHost: ReactHost
}

open class ReactHost {
  var startedComponent: String? = null
    private set
  var currentActivity: Activity? = null
    private set

  fun start(component: String) {
    startedComponent = component
  }

  fun onHostResume(activity: Activity) {
    currentActivity = activity
  }

  fun onHostDestroy(activity: Activity) {
    if (currentActivity === activity) currentActivity = null
  }

  open fun destroy() {}
}

open class ReactActivityDelegate(protected val activity: Activity, val mainComponentName: String?) {
  private val host: ReactHost
    get() = (activity.application as ReactApplication).reactHost

  open fun onCreate(savedInstanceState: Bundle?) {
    // Only records the name, whereas React Native's delegate renders it in a root view.
    mainComponentName?.let { host.start(it) }
  }

  open fun onResume() = host.onHostResume(activity)

  open fun onDestroy() = host.onHostDestroy(activity)

  /** True when JS handled the back press; no JS runs here. */
  open fun onBackPressed(): Boolean = false
}

object ReactNativeApplicationEntryPoint {
  var loaded = false
    private set

  /**
   * Only sets loaded, whereas React Native loads its native libraries here.
   */
  fun loadReactNative(context: Context) {
    loaded = true
  }
}
