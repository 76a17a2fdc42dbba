/*
 * What MainApplication needs at start: the release channel and the feature-flag providers it picks,
 * the startup hooks, the lazily built host, and the module packages of this app with their listener
 * cache.
 */
package unnamed

import android.app.Application
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.internal.featureflags.ReactNativeFeatureFlagsProvider
import com.facebook.soloader.SoLoader
import expo.modules.kotlin.AppContext
import expo.modules.kotlin.modules.Module

enum class ReleaseChannel { STABLE, CANARY, EXPERIMENTAL }

object ReleaseChannelState {
  var current: ReleaseChannel = ReleaseChannel.STABLE
}

/** The stable defaults. */
class InitialFeatureFlagProvider(val kind: Int) : ReactNativeFeatureFlagsProvider {
  override fun enableBridgelessArchitecture() = true
}

/** Kind 0 is the canary set, kind 1 the experimental one. */
class FeatureFlagProvider(val kind: Int) : ReactNativeFeatureFlagsProvider {
  override fun enableBridgelessArchitecture() = true
}

object StartupHooks {
  /** Loads the native libraries of the new architecture once SoLoader is set up. */
  @JvmStatic
  fun run() {
    SoLoader.loadLibrary("react_newarchdefaults")
    SoLoader.loadLibrary("appmodules")
  }
}

/** Computes its value on the first read and keeps it. */
class LazyValue(initializer: Producer) {
  val value: Any? by lazy { initializer.invoke() }
}

class LazyInitializer(private val kind: Int, private val owner: Any) : Producer {
  override fun invoke(): Any = when (kind) {
    // The host of this application: its React context and the Expo modules of every package.
    13 -> AppContext(ReactApplicationContext(owner as Application), ModulePackageList.load().flatMap { it.createModules() })
    else -> MissingBranch.fail()
  }
}

class ModulePackage(private val moduleClasses: List<Class<out Module>>) {
  /** The packages of this app register no application lifecycle listeners. */
  fun lifecycleListeners(): List<Any> = emptyList()

  fun createModules(): List<Module> = moduleClasses.map { it.getDeclaredConstructor().newInstance() }
}

object ModulePackageList {
  @JvmStatic
  fun load(): List<ModulePackage> =
    listOf(ModulePackage(listOf(WhatsappStickersModule::class.java, ImageFileModule::class.java)))
}

object LifecycleListenerCache {
  var listeners: List<Any>? = null
}

object SharedHelpers {
  @JvmStatic
  fun unexpectedElement(iterator: Iterator<*>): Throwable =
    IllegalStateException("Unexpected lifecycle listener: ${iterator.next()}")
}
