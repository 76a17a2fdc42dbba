// The app's start: MainApplication, MainActivity and the React host that creates the modules.
package com.mirenia.app

import com.facebook.react.internal.featureflags.ReactNativeFeatureFlagsCxxInterop
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import unnamed.InitialFeatureFlagProvider
import unnamed.LifecycleListenerCache

@RunWith(RobolectricTestRunner::class)
class AppStartTest {
  private val application get() = RuntimeEnvironment.getApplication() as MainApplication

  /**
   * Expects the activity's app context to hold modules under the names WhatsappStickers and
   * ImageFile and to report that activity as its throwingActivity. It must also be the very object
   * the application's lazy host returns, and the feature-flag provider must be an
   * InitialFeatureFlagProvider.
   */
  @Test fun startCreatesModulesForTheActivity() {
    val shell = Shell()
    val appContext = shell.activity.appContext
    assertEquals(setOf("WhatsappStickers", "ImageFile"), appContext.registry.keys)
    assertSame(shell.activity, appContext.throwingActivity)
    assertSame(appContext, application.reactNativeHost.value)
    assertTrue(ReactNativeFeatureFlagsCxxInterop.provider is InitialFeatureFlagProvider)
  }

  @Test fun configurationChangeReusesGatheredListeners() {
    // Clearing the cache makes the first configuration change gather the listeners. The second
    // change must leave that same list instance in place.
    LifecycleListenerCache.listeners = null
    application.onConfigurationChanged(application.resources.configuration)
    val gathered = LifecycleListenerCache.listeners!!
    application.onConfigurationChanged(application.resources.configuration)
    assertSame(gathered, LifecycleListenerCache.listeners)
  }

  @Test fun packageListenerMakesOnCreateThrow() {
    // A non-empty cache must make onCreate fail with the message SharedHelpers.unexpectedElement
    // builds from the first entry. The finally block clears the cache again for later tests.
    LifecycleListenerCache.listeners = listOf("listener")
    try {
      val error = assertThrows(IllegalStateException::class.java) { application.onCreate() }
      assertEquals("Unexpected lifecycle listener: listener", error.message)
    } finally {
      LifecycleListenerCache.listeners = null
    }
  }

  @Test fun backFinishesOnSdk35() = assertEquals("finishing=true", Shell().run("back"))
}
