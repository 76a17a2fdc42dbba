// Stand-in for Expo's Promise: what the JavaScript side hands a function to settle.
package expo.modules.kotlin

interface Promise {
  fun resolve(value: Any?)

  fun reject(code: String, message: String?, cause: Throwable?)
}
