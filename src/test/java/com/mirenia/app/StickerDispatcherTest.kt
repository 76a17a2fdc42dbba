// StickerDispatcher kinds 0 to 6, run with the app's own WhatsappStickers module.
package com.mirenia.app

import android.graphics.BitmapFactory
import android.graphics.Color
import android.net.Uri
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class StickerDispatcherTest {
  private lateinit var shell: Shell
  private lateinit var dir: File

  @Before fun start() {
    shell = Shell()
    // Sources and outputs all go to the cache directory, which each new Shell starts empty.
    dir = shell.application.cacheDir
  }

  @Test fun kind0CropsSubjectAndOutlinesIt() {
    val source = TestImages.shape(File(dir, "shape.png"))
    // The arguments are the source URI, the output path and an outline width of 4. {"ok":true}
    // reports that a subject was found.
    assertEquals("{\"ok\":true}", shell.run("dispatch 0 [\"${Uri.fromFile(source)}\",\"$dir/cut.png\",4]"))
    val cut = BitmapFactory.decodeFile("$dir/cut.png")
    // The disc spans 99 pixels; the outline adds 4 on each side.
    assertEquals(107 to 107, cut.width to cut.height)
    // The output is 107 pixels wide, so 53 is its middle, inside the disc, which stays red.
    assertEquals(Color.RED, cut.getPixel(53, 53))
    // (53, 2) lies in the 4-pixel band above the disc's top edge, which is drawn white.
    assertEquals(Color.WHITE, cut.getPixel(53, 2))
    // The corner is outside both the disc and its outline, so the white background has become
    // fully transparent.
    assertEquals(0, Color.alpha(cut.getPixel(0, 0)))
  }

  @Test fun kind0WithoutSubjectKeepsTheImage() {
    val source = TestImages.write(File(dir, "plain.png"), 40, 30) { _, _ -> Color.BLUE }
    // A uniform blue image has no subject. ok is false and the output keeps the source's 40x30
    // size as a PNG.
    assertEquals("{\"ok\":false}", shell.run("dispatch 0 [\"$source\",\"$dir/cut.png\",4]"))
    assertEquals("40x30 image/png", TestImages.describe("$dir/cut.png"))
  }

  @Test fun kind1AndKind4SeeInstalledWhatsApp() {
    // Kind 4 lists the installed WhatsApp packages, which is empty before any install.
    assertEquals("[]", shell.run("dispatch 4 []"))
    shell.run("whatsapp com.whatsapp.w4b")
    assertEquals("[\"com.whatsapp.w4b\"]", shell.run("dispatch 4 []"))
    // With the package and its whitelist provider installed, pack1 still reads as not added.
    assertEquals("false", shell.run("dispatch 1 [\"pack1\"]"))
  }

  @Test fun kind2MakesTrayIcon() {
    val source = TestImages.shape(File(dir, "shape.png"))
    assertEquals("null", shell.run("dispatch 2 [\"$source\",\"$dir/tray.png\"]"))
    // The tray comes out 96x96 whatever the source size, here from 300x200.
    assertEquals("96x96 image/png", TestImages.describe("$dir/tray.png"))
  }

  @Test fun kind3FitsStickerIn100KB() {
    // Opaque noise at 1200x900 compresses under the limit once scaled. The reported byte count
    // must equal the written file's length.
    val source = TestImages.noise(File(dir, "photo.png"), 1200, 900)
    val result = shell.run("dispatch 3 [\"$source\",\"$dir/s.webp\"]")
    val bytes = File(dir, "s.webp").length()
    assertEquals("{\"bytes\":$bytes}", result)
    // 102400 is 100 × 1024, the 100 KB limit.
    assertTrue(bytes in 1..102400)
    assertEquals("512x512 image/webp", TestImages.describe("$dir/s.webp"))
  }

  @Test fun kind3FailsWhenStillOver100KB() {
    // Noise with random alpha stays over 100 KB even at 480x480. The failure leaves no output file
    // behind.
    val source = TestImages.noise(File(dir, "noise.png"), 480, 480, alpha = true)
    assertEquals("error: Sticker is still over 100 KB", shell.run("dispatch 3 [\"$source\",\"$dir/s.webp\"]"))
    assertEquals(false, File(dir, "s.webp").exists())
  }

  @Test fun kind5AndKind6UseTheAuthority() {
    assertEquals("com.mirenia.app.stickercontentprovider", shell.run("dispatch 5 []"))
    // Kind 6 returns nothing and notifies the /metadata URI, unlike notifyChanged, which notifies
    // the provider root.
    assertEquals("null", shell.run("dispatch 6 []"))
    assertEquals(listOf(Uri.parse("content://com.mirenia.app.stickercontentprovider/metadata")),
      shadowOf(shell.application.contentResolver).notifiedUris.map { it.uri })
  }
}
