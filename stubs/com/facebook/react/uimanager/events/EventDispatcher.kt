// Stand-in for React Native's EventDispatcher: keeps every dispatched event in order.
package com.facebook.react.uimanager.events

open class Event(val surfaceId: Int, val viewTag: Int, val eventName: String)

class EventDispatcher {
  val dispatched = ArrayList<Event>()

  fun dispatchEvent(event: Event) {
    dispatched += event
  }
}
