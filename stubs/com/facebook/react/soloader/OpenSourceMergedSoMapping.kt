// Stand-in for React Native's merged native-library mapping: maps a library name to the merged library that holds it.
package com.facebook.react.soloader

object OpenSourceMergedSoMapping {
  fun mapLibName(name: String): String = if (name.startsWith("react")) "reactnative" else name
}
