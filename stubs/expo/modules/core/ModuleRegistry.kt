// Stand-in for Expo's legacy module registry: implementations keyed by the interface they provide.
package expo.modules.core

class ModuleRegistry {
  @JvmField val registry = LinkedHashMap<Class<*>, Any>()
}
