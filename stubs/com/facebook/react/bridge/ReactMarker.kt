// Stand-in for React Native's ReactMarker: named performance markers handed to the registered listeners.
package com.facebook.react.bridge

import java.util.concurrent.CopyOnWriteArrayList

object ReactMarker {
  fun interface MarkerListener {
    fun logMarker(name: String)
  }

  private val listeners = CopyOnWriteArrayList<MarkerListener>()

  @JvmStatic
  fun addListener(listener: MarkerListener) {
    listeners.addIfAbsent(listener)
  }

  @JvmStatic
  fun logMarker(name: String) {
    listeners.forEach { it.logMarker(name) }
  }
}
