/*
 * A computation run on demand; AppContextProvider is what hands out the Expo app context.
 */
package unnamed

import expo.modules.kotlin.AppContext

fun interface Producer {
  fun invoke(): Any?
}

interface AppContextProvider {
  val appContext: AppContext
}
