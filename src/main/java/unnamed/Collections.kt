// Small holders and helpers for DeferredTask: weak bindings, a class registry, map suppliers,
// keyed listeners and list/map operations callable from Java.
package unnamed

import java.lang.ref.WeakReference

/** Something that hands out weak references to what it owns. */
interface ReferenceOwner

/** Ties a weak reference to its owner. */
class WeakBinding(@JvmField val owner: ReferenceOwner, @JvmField val reference: WeakReference<*>)

class ClassRegistry {
  @JvmField val entries = LinkedHashMap<Class<*>, Any>()
}

class MapSupplier(@JvmField val factory: () -> Map<*, *>)

object MapOps {
  @JvmStatic fun plus(left: Map<Any?, Any?>, right: Map<Any?, Any?>) = left + right
  @JvmStatic fun toMap(pairs: List<Pair<Any?, Any?>>) = pairs.toMap()
}

open class KeyedEvent(@JvmField val key: Any)

/** Listeners per event key, each under its own id; lock the registry while changing it. */
class ListenerRegistry {
  @JvmField val listenersByKey = HashMap<Any, MutableMap<Any, (KeyedEvent) -> Unit>>()
}

object CollectionOps {
  @JvmStatic fun <T> toList(items: Iterable<T>) = items.toList()
}

object EmptyListHolder {
  @JvmField val instance: List<Any?> = emptyList()
}
