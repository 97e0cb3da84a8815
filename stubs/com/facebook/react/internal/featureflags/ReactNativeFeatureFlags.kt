// Stand-in for React Native's feature flags (react-android runs only on Android's native
// libraries; see README): the one flag the app overrides.
package com.facebook.react.internal.featureflags

interface ReactNativeFeatureFlagsProvider {
  fun enableFontScaleChangesUpdatingLayout(): Boolean
}

open class ReactNativeNewArchitectureFeatureFlagsDefaults : ReactNativeFeatureFlagsProvider {
  override fun enableFontScaleChangesUpdatingLayout() = true
}

object ReactNativeFeatureFlags {
  private var provider: ReactNativeFeatureFlagsProvider = ReactNativeNewArchitectureFeatureFlagsDefaults()

  /** Replaces the provider; returns the flags read before, of which there are none here. */
  fun dangerouslyForceOverride(provider: ReactNativeFeatureFlagsProvider): String? {
    this.provider = provider
    return null
  }

  fun enableFontScaleChangesUpdatingLayout() = provider.enableFontScaleChangesUpdatingLayout()
}
