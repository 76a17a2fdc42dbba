// Stand-in for React Native's ReactModalHostManager: dispatchRequestClose sends a modal's request-close event.
package com.facebook.react.views.modal

import com.facebook.react.uimanager.events.Event
import com.facebook.react.uimanager.events.EventDispatcher
import unnamed.ModalDialog
import unnamed.ModalView
import unnamed.ThemedContext

object ReactModalHostManager {
  @JvmStatic
  fun dispatchRequestClose(dispatcher: EventDispatcher, context: ThemedContext, view: ModalView, dialog: ModalDialog) {
    dispatcher.dispatchEvent(Event(context.surfaceId, view.viewTag, "topRequestClose"))
  }
}
