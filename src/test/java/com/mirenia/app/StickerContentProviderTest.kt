// What WhatsApp reads from the sticker provider, resolved by authority as Android does.
package com.mirenia.app

import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class StickerContentProviderTest {
  /**
   * Queries go through the content resolver, so this authority must resolve to the app's provider
   * as it would for WhatsApp.
   */
  private val base = "content://com.mirenia.app.stickercontentprovider"
  private lateinit var shell: Shell

  /**
   * Each test gets a fresh Shell and writes packs.json with two packs. Only s1.webp exists on
   * disk, so s2.webp is listed in pack1 but absent, which missingFileOpensNothing relies on.
   */
  @Before fun writePacks() {
    shell = Shell()
    val stickers = File(shell.application.filesDir, "stickers")
    File(stickers, "pack1").mkdirs()
    File(stickers, "pack1/s1.webp").writeBytes(ByteArray(321))
    File(stickers, "packs.json").writeText(
      """{"packs": [
        {"identifier": "pack1", "name": "One", "publisher": "Me", "tray_image_file": "tray.png",
         "stickers": [{"image_file": "s1.webp", "emojis": ["😀", "🎉"]}, {"image_file": "s2.webp"}]},
        {"identifier": "pack2", "name": "Two", "publisher": "Me", "tray_image_file": "t.png", "animated_sticker_pack": true}]}"""
    )
  }

  /**
   * The identifier is each row's first column, so cutting at the first comma leaves one identifier
   * per row.
   */
  private fun ids(rows: String) = rows.lines().map { it.substringBefore(',') }

  @Test fun metadataListsEveryPack() {
    val rows = shell.run("query $base/metadata")
    assertEquals(listOf("sticker_pack_identifier=pack1", "sticker_pack_identifier=pack2"), ids(rows))
    // pack2 sets animated_sticker_pack true, which appears as 1 in its row's last column.
    assertEquals(true, rows.lines()[1].endsWith("animated_sticker_pack=1"))
  }

  @Test fun metadataOfOnePack() {
    val rows = shell.run("query $base/metadata/pack2")
    assertEquals(listOf("sticker_pack_identifier=pack2"), ids(rows))
    assertEquals(true, rows.contains("sticker_pack_name=Two, sticker_pack_publisher=Me, sticker_pack_icon=t.png"))
  }

  /**
   * Emojis are joined with commas, a sticker with no emojis gets an empty value, and the
   * accessibility text is empty because none is given.
   */
  @Test fun stickersOfAPack() = assertEquals(
    "sticker_file_name=s1.webp, sticker_emoji=😀,🎉, sticker_accessibility_text=\n" +
      "sticker_file_name=s2.webp, sticker_emoji=, sticker_accessibility_text=",
    shell.run("query $base/stickers/pack1"),
  )

  /**
   * 321 is the byte count written in writePacks, so the asset is the file's raw bytes.
   */
  @Test fun assetIsTheFile() = assertEquals("321 bytes", shell.run("open $base/stickers_asset/pack1/s1.webp"))

  @Test fun unknownPackHasNoRows() {
    // An unknown identifier gives an empty cursor, not a null one.
    assertEquals("0 rows", shell.run("query $base/metadata/nope"))
    assertEquals("0 rows", shell.run("query $base/stickers/nope"))
  }

  /**
   * The file is listed in packs.json but missing from disk. openAssetFileDescriptor returns null
   * here rather than throwing, since a throw would print as an error.
   */
  @Test fun missingFileOpensNothing() = assertEquals("null", shell.run("open $base/stickers_asset/pack1/s2.webp"))
}
