/*
 * Error reporting shared by the app: report logs a caught error, reportMessage logs a problem that is
 * not an exception, and fail ends the current call with an IllegalStateException.
 */
package unnamed

import android.util.Log

object Errors {
  private const val TAG = "Mirenia"

  @JvmStatic
  fun report(error: Throwable) {
    Log.e(TAG, error.message, error)
  }

  @JvmStatic
  fun reportMessage(message: String) {
    Log.w(TAG, message)
  }

  @JvmStatic
  fun fail(message: String): Nothing = throw IllegalStateException(message)
}

/** A `when` reached a value it has no branch for. */
object MissingBranch {
  @JvmStatic
  fun fail(): Nothing = throw NoWhenBranchMatchedException()
}
