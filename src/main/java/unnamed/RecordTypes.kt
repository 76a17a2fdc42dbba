// Type descriptions for record conversion: resolved Kotlin types, their property introspection
// data and the defaults a missing field falls back to.
package unnamed

import kotlin.reflect.KClass
import kotlin.reflect.KMutableProperty1
import kotlin.reflect.KProperty1
import kotlin.reflect.KType
import kotlin.reflect.full.memberProperties
import kotlin.reflect.jvm.javaField

/** Marks a record property that must be present. */
@Retention(AnnotationRetention.RUNTIME)
@Target(AnnotationTarget.PROPERTY)
annotation class RequiredFlag

class ResolvedType(@JvmField val kType: KType) {
  val classRef: KClass<*> get() = kType.classifier as KClass<*>

  /** Properties read from the Kotlin class metadata; null for a class without it (Java). */
  val introspection: IntrospectionData?
    get() {
      if (!classRef.java.isAnnotationPresent(Metadata::class.java)) return null
      return IntrospectionData(classRef.memberProperties.map { p ->
        PropertyData(p.annotations.map(::AnnotationData).toTypedArray(), p.name, p.returnType, p)
      }.toTypedArray())
    }
}

object TypeRefs {
  @JvmStatic fun resolve(type: KType) = ResolvedType(type)
}

object TypeInfos {
  @JvmStatic fun of(type: KType) = TypeInfo(ResolvedType(type), DefaultFactory(11))
}

class TypeInfo(@JvmField val type: ResolvedType, @JvmField val defaults: DefaultFactory)

/** Default for a missing value; flags: 1 = null if nullable, 2 = zero or false, 8 = empty text. */
class DefaultFactory(@JvmField val flags: Int) {
  fun create(type: ResolvedType): Any? = when {
    type.kType.isMarkedNullable && flags and 1 != 0 -> null
    flags and 2 != 0 && type.classRef in ZEROS -> ZEROS[type.classRef]
    flags and 8 != 0 && type.classRef == String::class -> ""
    else -> throw IllegalArgumentException("No default value for ${type.kType}")
  }

  private companion object {
    val ZEROS = mapOf(Int::class to 0, Long::class to 0L, Double::class to 0.0, Float::class to 0f, Boolean::class to false)
  }
}

class IntrospectionData(@JvmField val properties: Array<PropertyData>)

class PropertyData(
  @JvmField val annotations: Array<AnnotationData>,
  @JvmField val name: String,
  @JvmField val type: KType,
  private val property: KProperty1<*, *>,
) {
  /** Sets this property on a record, through its setter if it has one, else its backing field. */
  @Suppress("UNCHECKED_CAST")
  fun set(record: Any?, value: Any?) {
    val mutable = property as? KMutableProperty1<Any?, Any?>
    if (mutable != null) return mutable.set(record, value)
    val field = property.javaField ?: throw IllegalStateException("Property $name has no backing field")
    field.isAccessible = true
    field.set(record, value)
  }
}

/** An annotation's class and its arguments by name. */
class AnnotationData(annotation: Annotation) {
  @JvmField val annotationClass: Class<*> = annotation.annotationClass.java
  @JvmField val arguments: Map<String, Any?> = annotationClass.declaredMethods.associate { it.name to it.invoke(annotation) }
}
