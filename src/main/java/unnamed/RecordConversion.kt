// Record conversion helpers: converters per field type, the descriptors and bindings built for
// Field properties, the setter reference and the reflective property lookup.
package unnamed

import kotlin.jvm.internal.FunctionReference
import kotlin.jvm.internal.FunctionReferenceImpl
import kotlin.reflect.KCallable
import kotlin.reflect.KClass
import kotlin.reflect.KProperty1
import kotlin.reflect.KType

abstract class RecordConversionBase(@JvmField val recordType: TypeInfo)

class IntrospectableConversion(recordType: TypeInfo) : RecordConversionBase(recordType)

/** Hands out one converter per field type. */
open class ConverterProvider {
  private val cache = HashMap<KType, TypeConverter>()

  open fun obtain(type: TypeInfo): TypeConverter = cache.getOrPut(type.type.kType) { TypeConverter(type) }
}

/** Checks a value against its type; null becomes the type's default. */
class TypeConverter(@JvmField val type: TypeInfo) {
  fun convert(value: Any?): Any? = when {
    value == null -> type.defaults.create(type.type)
    type.type.classRef.isInstance(value) -> value
    else -> throw IllegalArgumentException("Cannot convert $value to ${type.type.kType}")
  }
}

class FieldDescriptor(
  @JvmField val name: String,
  @JvmField val type: TypeInfo,
  @JvmField val setter: SetterReference,
  @JvmField val converter: TypeConverter,
  @JvmField val required: Boolean,
)

class PropertyBinding(@JvmField val converter: TypeConverter, @JvmField val key: String, @JvmField val required: Boolean)

/** Bound reference to PropertyData.set (kind 0): invoke(record, value) sets the property. */
class SetterReference(
  arity: Int, receiver: Any?, owner: Class<*>, name: String, signature: String, flags: Int,
  @JvmField val kind: Int,
) : FunctionReferenceImpl(arity, receiver, owner, name, signature, flags), (Any?, Any?) -> Any? {
  override fun invoke(record: Any?, value: Any?): Any? {
    check(kind == 0) { "Unknown setter kind $kind" }
    (boundReceiver as PropertyData).set(record, value)
    return Unit
  }
}

object FunctionChecks {
  /** Fails unless the reference's owner has a public method with its name and arity. */
  @JvmStatic fun verify(reference: FunctionReference) {
    val owner = (reference.owner as KClass<*>).java
    require(owner.methods.any { it.name == reference.name && it.parameterCount == reference.arity }) {
      "${owner.name} has no method ${reference.name} taking ${reference.arity} arguments"
    }
  }
}

object Failures {
  @JvmStatic fun report(message: String): Nothing = Errors.fail(message)
}

object ClassMembers {
  @JvmStatic fun of(type: KClass<*>): Collection<KCallable<*>> = type.members
}

object PropertyFilters {
  @JvmStatic fun properties(members: Collection<KCallable<*>>) =
    members.filterIsInstance<KProperty1<*, *>>().mapTo(ArrayList(), ::PropertyRef)
}

class PropertyRef(@JvmField val property: KProperty1<*, *>) {
  val annotations: List<Annotation> get() = property.annotations
  val returnType: KType get() = property.returnType
  val name: String get() = property.name
}

object StringOps {
  @JvmStatic fun isBlank(text: String) = text.isBlank()
}
