// Stand-in for Expo's Module: a native module that the app context creates and hands itself to.
package expo.modules.kotlin.modules

import expo.modules.kotlin.AppContext
import unnamed.AppContextProvider

abstract class Module : AppContextProvider {
  override lateinit var appContext: AppContext
    internal set

  abstract fun definition(): ModuleDefinitionData
}
