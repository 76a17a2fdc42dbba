// Pieces of common module set-up: a small fixed map, module options, the registered context,
// the shared state, the background task executor with its tasks and the optional module loader.
package unnamed

import android.content.Context
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.Executors
import java.util.concurrent.atomic.AtomicInteger

/** Fixed map over alternating keys and values; get gives fallback for a missing key. */
class CompactMap private constructor(private val entries: Array<Any?>, private val fallback: Any?) {
  fun containsKey(key: Any?) = index(key) >= 0

  fun get(key: Any?): Any? = index(key).let { if (it >= 0) entries[it + 1] else fallback }

  private fun index(key: Any?) = (entries.indices step 2).firstOrNull { entries[it] == key } ?: -1

  companion object {
    @JvmStatic fun of(size: Int, keysAndValues: Array<Any?>, fallback: Any?): CompactMap {
      val entries = keysAndValues.copyOf(2 * size)
      require((entries.indices step 2).map { entries[it] }.toSet().size == size) { "Duplicate or missing keys" }
      return CompactMap(entries, fallback)
    }
  }
}

class ModuleOptions(@JvmField val values: Map<String, Any>)

object ContextRegistry {
  @Volatile var context: Context? = null
    private set

  @JvmStatic fun register(context: Context) {
    this.context = context.applicationContext ?: context
  }
}

/** State shared by all initializers: options applied so far and the modules that are ready. */
class SharedState(version: Int) {
  val optionsVersion = AtomicInteger(version)
  val options = ConcurrentHashMap<String, Any>()
  val readyModules = CopyOnWriteArrayList<String>()

  companion object {
    @JvmField @Volatile var instance: SharedState? = null
  }
}

/** Runs tasks one after another on a background thread. */
object TaskExecutor {
  private val executor = Executors.newSingleThreadExecutor { Thread(it, "module-tasks").apply { isDaemon = true } }

  @JvmStatic fun execute(task: Runnable) = executor.execute(task)
}

private fun sharedState() = checkNotNull(SharedState.instance) { "SharedState is not created" }

/** Kind 2: marks the initializer's module as ready. */
class CallbackTask(@JvmField val kind: Int, @JvmField val initializer: CommonModuleInitializer) : Runnable {
  override fun run() {
    check(kind == 2) { "Unknown callback kind $kind" }
    sharedState().readyModules += initializer.moduleName
  }
}

/** Applies options to the shared state: kind 0 replaces them, any other kind merges. */
class OptionsTask(@JvmField val options: ModuleOptions, @JvmField val kind: Int) : Runnable {
  override fun run() {
    val state = sharedState()
    synchronized(state) {
      if (kind == 0) state.options.clear()
      state.options.putAll(options.values)
      state.optionsVersion.incrementAndGet()
    }
  }
}

object ModuleLoader {
  /** Loads the named class with the context's class loader; a missing one fails only if required. */
  @JvmStatic fun load(context: Context, className: String, required: Boolean): Boolean = try {
    Class.forName(className, true, context.classLoader)
    true
  } catch (e: ClassNotFoundException) {
    if (required) throw IllegalStateException("Module $className is not available", e)
    false
  }
}
