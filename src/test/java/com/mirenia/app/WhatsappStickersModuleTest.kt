// The WhatsappStickers functions as JavaScript calls them, with and without WhatsApp installed.
package com.mirenia.app

import android.content.pm.PackageInfo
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
class WhatsappStickersModuleTest {
  private lateinit var shell: Shell
  private lateinit var dir: File

  @Before fun start() {
    shell = Shell()
    dir = shell.application.cacheDir
    val stickers = File(shell.application.filesDir, "stickers").apply { mkdirs() }
    // packs.json names only pack1, so pack1 is known to addToWhatsApp and "nope" is not.
    File(stickers, "packs.json").writeText("""{"packs": [{"identifier": "pack1", "name": "One"}]}""")
  }

  @Test fun authority() =
    assertEquals("com.mirenia.app.stickercontentprovider", shell.run("call WhatsappStickers.authority []"))

  @Test fun notifyChangedNotifiesTheProviderRoot() {
    shell.run("call WhatsappStickers.notifyChanged []")
    // The notified URI is the provider root with no path, unlike dispatcher kind 6, which notifies
    // /metadata.
    assertEquals(listOf(Uri.parse("content://com.mirenia.app.stickercontentprovider")),
      shadowOf(shell.application.contentResolver).notifiedUris.map { it.uri })
  }

  @Test fun withoutWhatsAppNothingIsAddedOrStarted() {
    assertEquals("[]", shell.run("call WhatsappStickers.whatsAppTargets []"))
    assertEquals("false", shell.run("call WhatsappStickers.isPackAdded [\"pack1\"]"))
    // No activity resolves the enable intent. Because Shell turns on checkActivities, starting it
    // throws and the promise rejects with a message naming the action.
    assertEquals("rejected: com.whatsapp.intent.action.ENABLE_STICKER_PACK",
      shell.run("call WhatsappStickers.addToWhatsApp [\"pack1\",\"One\"]"))
  }

  @Test fun addToWhatsAppAnswersThroughActivityResult() {
    shell.run("whatsapp com.whatsapp")
    shell.run("whatsapp com.whatsapp.w4b")
    // Targets are listed in install order.
    assertEquals("[\"com.whatsapp\",\"com.whatsapp.w4b\"]", shell.run("call WhatsappStickers.whatsAppTargets []"))
    assertEquals("false", shell.run("call WhatsappStickers.isPackAdded [\"pack1\"]"))
    // addToWhatsApp starts the enable activity for result, and Shell answers it through
    // EnableStickerPackActivity. The promise resolves true from that result, and the next
    // isPackAdded query then gives true.
    assertEquals("true", shell.run("call WhatsappStickers.addToWhatsApp [\"pack1\",\"One\"]"))
    assertEquals("true", shell.run("call WhatsappStickers.isPackAdded [\"pack1\"]"))
  }

  @Test fun unknownPackIsCancelled() {
    shell.run("whatsapp com.whatsapp")
    // A pack missing from packs.json resolves false rather than rejecting, and it stays not added.
    assertEquals("false", shell.run("call WhatsappStickers.addToWhatsApp [\"nope\",\"Nope\"]"))
    assertEquals("false", shell.run("call WhatsappStickers.isPackAdded [\"nope\"]"))
  }

  @Test fun whatsAppWithoutWhitelistProviderHasNothingAdded() {
    // Only the package is installed, with no enable activity or whitelist provider. It is still
    // listed as a target, but isPackAdded answers false.
    shadowOf(shell.application.packageManager).installPackage(PackageInfo().apply { packageName = "com.whatsapp" })
    assertEquals("[\"com.whatsapp\"]", shell.run("call WhatsappStickers.whatsAppTargets []"))
    assertEquals("false", shell.run("call WhatsappStickers.isPackAdded [\"pack1\"]"))
  }

  @Test fun imageFunctionsWriteTheirFiles() {
    val source = TestImages.shape(File(dir, "shape.png")).path
    // makeTray resolves with no value and keeps the source's 300x200 size, unlike dispatcher kind
    // 2, which gives 96x96.
    assertEquals("null", shell.run("call WhatsappStickers.makeTray [\"$source\",\"$dir/tray.png\"]"))
    assertEquals("300x200 image/png", TestImages.describe("$dir/tray.png"))
    val webp = File(dir, "s.webp")
    // encodeStatic takes a file URI. Its result map ends with a size equal to the written file's
    // length.
    val encoded = shell.run("call WhatsappStickers.encodeStatic [\"file://$source\",\"$webp\"]")
    assertTrue(encoded, encoded.endsWith("\"size\":${webp.length()}}"))
    assertEquals("300x200 image/webp", TestImages.describe(webp.path))
    // cutout resolves with the output's file URI and its 64x64 size. The slashes appear as \/
    // because Shell formats maps as JSON text with that escaping.
    assertEquals("{\"uri\":\"file:\\/\\/${dir.path.replace("/", "\\/")}\\/cut.png\",\"width\":64,\"height\":64}",
      shell.run("call WhatsappStickers.cutout [\"$source\",\"$dir/cut.png\",64]"))
    assertEquals("64x64 image/png", TestImages.describe("$dir/cut.png"))
  }
}
