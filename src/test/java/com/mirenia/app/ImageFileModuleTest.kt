// ImageFile.convert: a path or an expo-image Image to a new file in the cache.
package com.mirenia.app

import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ImageFileModuleTest {
  private lateinit var shell: Shell
  private lateinit var source: File

  @Before fun start() {
    shell = Shell()
    // The source lives in filesDir rather than cacheDir, so the cache listing in
    // imageBecomesPngAndTemporaryFileGoes can hold nothing but the conversion's output.
    source = TestImages.shape(File(shell.application.filesDir, "shape.png"))
  }

  /**
   * The image text is spliced in as it stands: a quoted path reaches the function as a String, and
   * an object {"image": path} becomes an Image through Shell's argument parsing.
   */
  private fun convert(image: String, format: String) = shell.run("call ImageFile.convert [$image,\"$format\"]")

  @Test fun pathBecomesJpegInCache() {
    val uri = convert("\"${source.path}\"", "jpeg")
    assertTrue(uri, uri.startsWith("file://${shell.application.cacheDir}/") && uri.endsWith(".jpeg"))
    assertEquals("300x200 image/jpeg", TestImages.describe(uri.removePrefix("file://")))
    assertTrue(source.isFile)
  }

  @Test fun imageBecomesPngAndTemporaryFileGoes() {
    val uri = convert("{\"image\":\"${source.path}\"}", "png")
    assertEquals("300x200 image/png", TestImages.describe(uri.removePrefix("file://")))
    // The cache holds exactly one name, the output's, so any temporary file written while
    // converting the Image has been deleted.
    assertEquals(listOf(uri.substringAfterLast('/')), shell.application.cacheDir.list()!!.toList())
  }

  @Test fun lostContextRejects() {
    shell.activity.appContext.onDestroy()
    // After onDestroy the promise rejects, and Shell prints that as "rejected: " plus the message.
    assertEquals("rejected: The app context has been lost", convert("\"${source.path}\"", "png"))
  }
}
