// Stand-in for React Native's feature-flag interop: keeps the installed provider that flags are read from.
package com.facebook.react.internal.featureflags

interface ReactNativeFeatureFlagsProvider {
  fun enableBridgelessArchitecture(): Boolean
}

object ReactNativeFeatureFlagsCxxInterop {
  var provider: ReactNativeFeatureFlagsProvider? = null
    private set

  @JvmStatic
  fun override(provider: ReactNativeFeatureFlagsProvider) {
    this.provider = provider
  }
}
