/*
 * Sets up process-wide state when the application starts. It resolves a release channel,
 * initialises SoLoader, installs a feature-flag provider chosen by that channel, runs startup
 * hooks and turns edge-to-edge on. Listeners from every module package are gathered lazily into
 * LifecycleListenerCache, which onCreate and onConfigurationChanged share. Whichever of the two
 * runs first fills the cache. Both then require the gathered list to be empty.
 */
package com.mirenia.app

import android.app.Application
import android.content.res.Configuration

import com.facebook.react.internal.featureflags.ReactNativeFeatureFlagsCxxInterop
import com.facebook.react.soloader.OpenSourceMergedSoMapping
import com.facebook.react.views.view.setEdgeToEdgeFeatureFlagOn
import com.facebook.soloader.SoLoader

import java.io.IOException
import java.util.Locale

import unnamed.Errors
import unnamed.FeatureFlagProvider
import unnamed.InitialFeatureFlagProvider
import unnamed.LazyInitializer
import unnamed.LazyValue
import unnamed.LifecycleListenerCache
import unnamed.MissingBranch
import unnamed.ModulePackageList
import unnamed.ReleaseChannel
import unnamed.ReleaseChannelState
import unnamed.SharedHelpers
import unnamed.StartupHooks

class MainApplication : Application() {

  companion object {
    @JvmField
    val DEFAULT_STATE: Int = 0
  }

  /**
   * The initializer is given this application instance and wrapped in a LazyValue.
   */
  val reactNativeHost: LazyValue = LazyValue(LazyInitializer(13, this))

  override fun onCreate() {
    super.onCreate()
    // "stable".uppercase(Locale.ROOT) gives "STABLE" for valueOf; if no constant has that name,
    // the IllegalArgumentException falls back to ReleaseChannel.STABLE.
    val releaseChannel =
        try {
          ReleaseChannel.valueOf("stable".uppercase(Locale.ROOT))
        } catch (e: IllegalArgumentException) {
          ReleaseChannel.STABLE
        }
    // The when block below reads the channel back from this shared state, so it must be stored
    // first.
    ReleaseChannelState.current = releaseChannel
    try {
      // The merged library mapping is assigned under the SoLoader class lock, before SoLoader.init
      // is called.
      synchronized(SoLoader::class.java) {
        SoLoader.externalSoMapping = OpenSourceMergedSoMapping
      }
      SoLoader.init(this, 0)
    } catch (e: IOException) {
      // On an IOException the error is reported and onCreate returns, skipping the flag override,
      // the startup hooks, edge-to-edge and the listener check.
      Errors.report(e)
      return
    }
    // Ordinal 0 installs InitialFeatureFlagProvider(0), 1 installs FeatureFlagProvider(0) and 2
    // installs FeatureFlagProvider(1); any other ordinal calls MissingBranch.fail and returns.
    when (ReleaseChannelState.current.ordinal) {
        0 -> {
            ReactNativeFeatureFlagsCxxInterop.override(
                InitialFeatureFlagProvider(0)
            )
        }
        1 -> {
            ReactNativeFeatureFlagsCxxInterop.override(
                FeatureFlagProvider(0)
            )
        }
        2 -> {
            ReactNativeFeatureFlagsCxxInterop.override(
                FeatureFlagProvider(1)
            )
        }
        else -> {
          MissingBranch.fail()
          return
        }
    }

    StartupHooks.run()
    setEdgeToEdgeFeatureFlagOn()

    // Listeners are collected once from all module packages and cached.
    var listeners = LifecycleListenerCache.listeners
    // Null means nothing has been gathered yet; once a list is stored, even an empty one, it is
    // reused.
    if (listeners == null) {
      val collected =
          ModulePackageList.load().flatMap { it.lifecycleListeners() }
      LifecycleListenerCache.listeners = collected
      listeners = collected
    }
    val iterator = listeners.iterator()
    // If any element is present, SharedHelpers.unexpectedElement builds an exception from the
    // iterator and it is thrown, so onCreate finishes only when no package contributes a listener.
    if (iterator.hasNext()) {
      throw SharedHelpers.unexpectedElement(iterator)
    }
  }

  override fun onConfigurationChanged(newConfig: Configuration) {
    super.onConfigurationChanged(newConfig)
    // Same lazy gathering as in onCreate, filling the cache if this call comes first.
    var listeners = LifecycleListenerCache.listeners
    if (listeners == null) {
      val collected =
          ModulePackageList.load().flatMap { it.lifecycleListeners() }
      LifecycleListenerCache.listeners = collected
      listeners = collected
    }
    val iterator = listeners.iterator()
    if (iterator.hasNext()) {
      throw SharedHelpers.unexpectedElement(iterator)
    }
  }
}
