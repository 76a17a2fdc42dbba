// Stand-in for Expo's module definition DSL and the runtime part that calls a function by name with
// JavaScript values, converting each to the declared argument type.
package expo.modules.kotlin.modules

import android.app.Activity
import android.os.Handler
import android.os.Looper
import expo.modules.kotlin.Promise
import expo.modules.kotlin.events.OnActivityResultPayload
import expo.modules.kotlin.functions.Queues
import expo.modules.kotlin.types.Either
import kotlin.reflect.KClass
import kotlin.reflect.KType
import kotlin.reflect.typeOf
import kotlinx.coroutines.runBlocking

class FunctionComponent(
  val name: String,
  private val argTypes: List<KType>,
  private val body: (Array<Any?>) -> Any?,
) {
  private var queue = Queues.DEFAULT

  fun runOnQueue(queue: Queues): FunctionComponent = apply { this.queue = queue }

  /** Converts the arguments and runs the body on its queue; the promise settles with the outcome. */
  fun call(args: List<Any?>, promise: Promise) {
    val takesPromise = argTypes.lastOrNull()?.classifier == Promise::class
    val run = Runnable {
      try {
        val types = if (takesPromise) argTypes.dropLast(1) else argTypes
        val values = types.mapIndexed { i, type -> convert(args.getOrNull(i), type) }
        val result = body((if (takesPromise) values + promise else values).toTypedArray())
        if (!takesPromise) promise.resolve(result)
      } catch (e: Throwable) {
        promise.reject("ERR_FUNCTION_CALL", e.message ?: e.toString(), e)
      }
    }
    // Queues.DEFAULT runs the body at once on the calling thread, while Expo's real AsyncFunction
    // runs off the JavaScript thread by default.
    if (queue == Queues.MAIN && Looper.myLooper() != Looper.getMainLooper()) {
      Handler(Looper.getMainLooper()).post(run)
    } else {
      run.run()
    }
  }

  /**
   * Only Either, instances of the declared class, numbers to Int, Long or Double, and null for
   * nullable types convert here; Expo's real converters also take arrays, maps and records.
   */
  private fun convert(value: Any?, type: KType): Any? {
    val kClass = type.classifier as KClass<*>
    return when {
      kClass == Either::class -> {
        val (first, second) = type.arguments.map { it.type!! }
        Either<Any, Any>(runCatching { convert(value, first) }.getOrElse { convert(value, second) }!!)
      }
      kClass.isInstance(value) -> value
      value is Number && kClass == Int::class -> value.toInt()
      value is Number && kClass == Long::class -> value.toLong()
      value is Number && kClass == Double::class -> value.toDouble()
      value == null && type.isMarkedNullable -> null
      else -> throw IllegalArgumentException("Cannot convert '$value' to $type")
    }
  }
}

class ModuleDefinitionData(
  val name: String,
  val functions: Map<String, FunctionComponent>,
  val activityResultListeners: List<(Activity, OnActivityResultPayload) -> Unit>,
)

@Suppress("FunctionName", "UNCHECKED_CAST")
class ModuleDefinitionBuilder {
  private var name = ""
  private val functions = LinkedHashMap<String, FunctionComponent>()
  private val activityResultListeners = ArrayList<(Activity, OnActivityResultPayload) -> Unit>()

  fun Name(name: String) {
    this.name = name
  }

  fun add(function: FunctionComponent): FunctionComponent = function.also { functions[it.name] = it }

  inline fun <reified R> Function(name: String, crossinline body: () -> R) =
    add(FunctionComponent(name, emptyList()) { body() })

  @JvmName("AsyncFunctionWithoutArgs")
  inline fun AsyncFunction(name: String, crossinline body: () -> Any?) =
    add(FunctionComponent(name, emptyList()) { body() })

  inline fun <reified R, reified P0> AsyncFunction(name: String, crossinline body: (P0) -> R) =
    add(FunctionComponent(name, listOf(typeOf<P0>())) { body(it[0] as P0) })

  inline fun <reified R, reified P0, reified P1> AsyncFunction(name: String, crossinline body: (P0, P1) -> R) =
    add(FunctionComponent(name, listOf(typeOf<P0>(), typeOf<P1>())) { body(it[0] as P0, it[1] as P1) })

  inline fun <reified R, reified P0, reified P1, reified P2> AsyncFunction(
    name: String,
    crossinline body: (P0, P1, P2) -> R,
  ) = add(FunctionComponent(name, listOf(typeOf<P0>(), typeOf<P1>(), typeOf<P2>())) { body(it[0] as P0, it[1] as P1, it[2] as P2) })

  fun AsyncFunction(name: String) = AsyncFunctionBuilder(this, name)

  fun OnActivityResult(listener: (Activity, OnActivityResultPayload) -> Unit) {
    activityResultListeners.add(listener)
  }

  fun build() = ModuleDefinitionData(name, functions, activityResultListeners)
}

/** `AsyncFunction(name) Coroutine { ... }`: a suspending body, run to completion for its call. */
@Suppress("FunctionName", "UNCHECKED_CAST")
class AsyncFunctionBuilder(val builder: ModuleDefinitionBuilder, val name: String) {
  /**
   * runBlocking holds the calling thread until the body finishes; Expo runs Coroutine bodies in a
   * coroutine scope without blocking.
   */
  inline infix fun <reified R, reified P0, reified P1> Coroutine(crossinline body: suspend (P0, P1) -> R) =
    builder.add(FunctionComponent(name, listOf(typeOf<P0>(), typeOf<P1>())) { runBlocking { body(it[0] as P0, it[1] as P1) } })
}

@Suppress("FunctionName")
fun Module.ModuleDefinition(block: ModuleDefinitionBuilder.() -> Unit): ModuleDefinitionData =
  ModuleDefinitionBuilder().apply(block).build()
