/*
 * The activity that hosts the React root view: it gives the app's host its current activity, shows the
 * root view, hands activity results to the Expo modules and lets a back press reach
 * handleDefaultBackPress.
 */
package unnamed

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.FrameLayout

import com.facebook.react.bridge.ReactMarker
import com.mirenia.app.MainApplication

import expo.modules.kotlin.AppContext

open class BaseReactActivity : Activity() {

  val appContext: AppContext
    get() = (application as MainApplication).reactNativeHost.value as AppContext

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    appContext.hostingRuntimeContext.reactContext?.currentActivity = this
    setContentView(FrameLayout(this))
    ReactMarker.logMarker("CONTENT_APPEARED")
  }

  @Deprecated("Deprecated in Java")
  override fun onBackPressed() {
    handleDefaultBackPress()
  }

  open fun handleDefaultBackPress() {
    @Suppress("DEPRECATION")
    super.onBackPressed()
  }

  @Deprecated("Deprecated in Java")
  override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
    @Suppress("DEPRECATION")
    super.onActivityResult(requestCode, resultCode, data)
    appContext.onActivityResult(this, requestCode, resultCode, data)
  }
}
