// Stand-in for SoLoader: no native library loads here; it records the mapping, the init and the libraries asked for.
package com.facebook.soloader

import android.content.Context
import com.facebook.react.soloader.OpenSourceMergedSoMapping
import java.io.IOException

object SoLoader {
  @JvmField var externalSoMapping: OpenSourceMergedSoMapping? = null
  var initFlags: Int? = null
    private set
  val loadedLibraries = LinkedHashSet<String>()

  @JvmStatic
  @Throws(IOException::class)
  fun init(context: Context, flags: Int) {
    initFlags = flags
  }

  @JvmStatic
  fun loadLibrary(name: String): Boolean {
    checkNotNull(initFlags) { "SoLoader.init() not yet called" }
    return loadedLibraries.add(externalSoMapping?.mapLibName(name) ?: name)
  }
}
