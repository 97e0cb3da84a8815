// Stand-in for React Native's DisplayMetricsHolder (react-android runs only on Android's native
// libraries; see README).
package com.facebook.react.uimanager

import android.util.DisplayMetrics

object DisplayMetricsHolder {
  private var window: DisplayMetrics? = null
  private var screen: DisplayMetrics? = null

  fun setWindowDisplayMetrics(metrics: DisplayMetrics) {
    window = metrics
  }

  fun getWindowDisplayMetrics() = window

  fun setScreenDisplayMetrics(metrics: DisplayMetrics) {
    screen = metrics
  }

  fun getScreenDisplayMetrics() = screen
}
