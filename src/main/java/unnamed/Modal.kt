// Modal host types: the view, its dialog and the handler that asks React to close the modal.
package unnamed

import android.app.Dialog
import android.content.Context
import android.content.ContextWrapper
import com.facebook.react.uimanager.events.EventDispatcher
import com.facebook.react.views.modal.ReactModalHostManager

/** Context of a React surface. */
class ThemedContext(base: Context, @JvmField val surfaceId: Int) : ContextWrapper(base)

class ModalDialog(context: Context) : Dialog(context)

class ModalView(@JvmField val viewTag: Int) {
  @JvmField var requestCloseListener: RequestCloseListener? = null
}

fun interface RequestCloseListener {
  fun onRequestClose(dialog: ModalDialog)
}

class ModalCloseHandler(
  @JvmField val dispatcher: EventDispatcher,
  @JvmField val context: ThemedContext,
  @JvmField val view: ModalView,
) : RequestCloseListener {
  override fun onRequestClose(dialog: ModalDialog) = ReactModalHostManager.dispatchRequestClose(dispatcher, context, view, dialog)
}
