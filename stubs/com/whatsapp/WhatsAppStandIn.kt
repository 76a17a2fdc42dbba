// Stand-in for the WhatsApp app (another app on the device): its sticker whitelist-check provider and its
// enable-sticker-pack screen, which reads the pack from the sender's provider and answers from the packs
// each WhatsApp package was given.
package com.whatsapp

import android.app.Activity
import android.content.ContentProvider
import android.content.ContentValues
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import android.os.Bundle
import java.util.concurrent.ConcurrentHashMap

object WhatsAppStandIn {
  const val ACTION_ENABLE_STICKER_PACK = "com.whatsapp.intent.action.ENABLE_STICKER_PACK"
  const val WHITELIST_SUFFIX = ".provider.sticker_whitelist_check"

  /** Per WhatsApp package, the "<authority>/<identifier>" of every pack added to it. */
  val addedPacks = ConcurrentHashMap<String, MutableSet<String>>()
}

class StickerWhitelistCheckProvider : ContentProvider() {
  override fun onCreate() = true

  override fun query(uri: Uri, projection: Array<out String>?, selection: String?, args: Array<out String>?, order: String?): Cursor {
    val whatsAppPackage = uri.authority!!.removeSuffix(WhatsAppStandIn.WHITELIST_SUFFIX)
    val key = "${uri.getQueryParameter("authority")}/${uri.getQueryParameter("identifier")}"
    val added = WhatsAppStandIn.addedPacks[whatsAppPackage].orEmpty()
    return MatrixCursor(arrayOf("result")).apply { addRow(arrayOf(if (key in added) 1 else 0)) }
  }

  override fun getType(uri: Uri): String? = null

  override fun insert(uri: Uri, values: ContentValues?): Uri? = throw UnsupportedOperationException()

  override fun delete(uri: Uri, selection: String?, args: Array<out String>?): Int = throw UnsupportedOperationException()

  override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<out String>?): Int =
    throw UnsupportedOperationException()
}

class EnableStickerPackActivity : Activity() {
  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    val authority = intent.getStringExtra("sticker_pack_authority")
    val identifier = intent.getStringExtra("sticker_pack_id")
    val found = contentResolver.query(Uri.parse("content://$authority/metadata/$identifier"), null, null, null, null)
      ?.use { it.moveToFirst() } == true
    if (found) {
      WhatsAppStandIn.addedPacks.getOrPut(intent.component!!.packageName) { ConcurrentHashMap.newKeySet() }
        .add("$authority/$identifier")
    }
    setResult(if (found) RESULT_OK else RESULT_CANCELED)
    finish()
  }
}
