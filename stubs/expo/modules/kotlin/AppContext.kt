// Stand-in for Expo's AppContext: the React context, the app's modules by name and the legacy module registry.
package expo.modules.kotlin

import android.app.Activity
import android.content.Intent
import com.facebook.react.bridge.ReactApplicationContext
import expo.modules.core.ModuleRegistry
import expo.modules.interfaces.imageloader.ImageLoader
import expo.modules.interfaces.imageloader.ImageLoaderInterface
import expo.modules.kotlin.events.OnActivityResultPayload
import expo.modules.kotlin.modules.Module
import expo.modules.kotlin.modules.ModuleDefinitionData

class RuntimeContext(reactContext: ReactApplicationContext) {
  var reactContext: ReactApplicationContext? = reactContext
    internal set
}

class ModuleHolder(val module: Module, val definition: ModuleDefinitionData)

class AppContext(reactContext: ReactApplicationContext, modules: List<Module>) {
  val hostingRuntimeContext = RuntimeContext(reactContext)

  @JvmField
  val legacyModules = ModuleRegistry().apply { registry[ImageLoaderInterface::class.java] = ImageLoader() }

  val registry: Map<String, ModuleHolder> = modules.associate { module ->
    module.appContext = this
    val definition = module.definition()
    definition.name to ModuleHolder(module, definition)
  }

  /**
   * When the activity is gone, this stub throws a plain IllegalStateException, where Expo throws
   * its own Exceptions.MissingActivity.
   */
  val throwingActivity: Activity
    get() = hostingRuntimeContext.reactContext?.currentActivity
      ?: throw IllegalStateException("The current activity is no longer available")

  fun onActivityResult(activity: Activity, requestCode: Int, resultCode: Int, data: Intent?) {
    val payload = OnActivityResultPayload(requestCode, resultCode, data)
    registry.values.forEach { holder -> holder.definition.activityResultListeners.forEach { it(activity, payload) } }
  }

  /** The React context is gone once the host is torn down. */
  fun onDestroy() {
    hostingRuntimeContext.reactContext = null
  }
}
