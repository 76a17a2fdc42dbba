// Stand-in for Expo's Either: an argument that is one of two types.
package expo.modules.kotlin.types

import kotlin.reflect.KClass

@Suppress("UNCHECKED_CAST")
class Either<FirstType : Any, SecondType : Any>(val value: Any) {
  fun `is`(type: KClass<*>): Boolean = type.isInstance(value)

  fun first(): FirstType = value as FirstType

  fun second(): SecondType = value as SecondType
}
