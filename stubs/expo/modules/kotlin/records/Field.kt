// Stand-in for Expo's records Field annotation: marks a record property, optionally under another key.
package expo.modules.kotlin.records

@Retention(AnnotationRetention.RUNTIME)
@Target(AnnotationTarget.PROPERTY)
annotation class Field(val key: String = "")
