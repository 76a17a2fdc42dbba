/*
 * The splash screen: install() puts a plain splash view over the window, which stays while
 * SplashScreenController.keepOnScreen holds. The React marker for appeared content lets it go; the
 * content's pre-draw listener then holds no longer draws and hands the splash view to the exit listener.
 */
package unnamed

import android.app.Activity
import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver

import com.facebook.react.bridge.ReactMarker

object SplashScreenController {
  @Volatile
  var keepOnScreen = false
  var splashView: View? = null
  var exitListener: ExitAnimationCallback? = null

  val markerListener = ReactMarker.MarkerListener { name ->
    if (name == "CONTENT_APPEARED") keepOnScreen = false
  }
}

/** Below API 31 the app draws the splash view itself. */
open class SplashScreenCompat(private val activity: Activity) {
  fun install() {
    val view = View(activity).apply { setBackgroundColor(Color.rgb(0x25, 0xD3, 0x66)) }
    (activity.window.decorView as ViewGroup).addView(view)
    SplashScreenController.splashView = view
    SplashScreenController.keepOnScreen = true
  }

  fun setExitListener(listener: ExitAnimationCallback) {
    SplashScreenController.exitListener = listener
  }
}

/** From API 31 the system starts with its own splash window; the view here keeps it until content appears. */
class SplashScreenApi31(activity: Activity) : SplashScreenCompat(activity)

class ContentPreDrawListener(private val kind: Int, private val view: View) : ViewTreeObserver.OnPreDrawListener {
  override fun onPreDraw(): Boolean {
    if (SplashScreenController.keepOnScreen) return false
    view.viewTreeObserver.removeOnPreDrawListener(this)
    SplashScreenController.splashView?.let { SplashScreenController.exitListener?.onSplashScreenExit(it) }
    SplashScreenController.splashView = null
    return true
  }
}

/** Fades the splash view out over SplashState.duration and removes it. */
class ExitAnimationCallback(private val kind: Int) {
  fun onSplashScreenExit(view: View) {
    view.animate().alpha(0f).setDuration(SplashState.duration).withEndAction {
      (view.parent as? ViewGroup)?.removeView(view)
    }
  }
}
