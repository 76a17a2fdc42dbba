// Splash screen settings shared between the splash coroutine and the splash view.
package unnamed

object SplashState {
  /** Fade-out duration of the splash screen in milliseconds. */
  @JvmField @Volatile var duration = 400L
}
