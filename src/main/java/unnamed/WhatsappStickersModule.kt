/*
 * Exposes a WhatsApp sticker module to JavaScript. It finds which of the two WhatsApp packages are
 * installed and asks each one's whitelist provider whether a pack identifier is already added. It
 * launches WhatsApp's enable-sticker-pack screen and turns the activity result into a boolean. It
 * also writes image files as PNG or WebP. The add flow depends on pendingPromise, which
 * addToWhatsApp sets and OnActivityResult clears, so a second call made before a result arrives
 * replaces the stored promise and rejects the earlier one. The provider authority
 * "<packageName>.stickercontentprovider" is built in several places, and every copy must stay identical.
 */
package unnamed

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri

import com.facebook.react.bridge.ReactApplicationContext

import expo.modules.kotlin.Promise
import expo.modules.kotlin.functions.Queues
import expo.modules.kotlin.modules.Module
import expo.modules.kotlin.modules.ModuleDefinition

import java.io.File

class WhatsappStickersModule : Module() {

  /**
   * Holds the promise of the addToWhatsApp call that is waiting for its activity result, and is
   * null otherwise.
   */
  private var pendingPromise: Promise? = null

  companion object {
    @JvmStatic
    fun findWhatsAppPackages(module: WhatsappStickersModule): ArrayList<String> =
      ArrayList(module.installedWhatsAppPackages())

    @JvmStatic
    fun isStickerWhitelisted(module: WhatsappStickersModule, whatsAppPackage: String, identifier: String): Boolean =
      module.isWhitelisted(whatsAppPackage, identifier)
  }

  fun getReactContext(): ReactApplicationContext =
    appContext.hostingRuntimeContext.reactContext
      ?: throw IllegalStateException("No context")

  /**
   * getPackageInfo throws NameNotFoundException for an absent package, which maps to false. For
   * example, with only the consumer app installed the result is ["com.whatsapp"].
   */
  private fun installedWhatsAppPackages(): List<String> =
    listOf("com.whatsapp", "com.whatsapp.w4b").filter {
      try {
        getReactContext().packageManager.getPackageInfo(
          it, 0
        ); true
      } catch (e: PackageManager.NameNotFoundException) {
        false
      }
    }

  // Asks the given WhatsApp app whether it already has the pack with this identifier.
  private fun isWhitelisted(whatsAppPackage: String, identifier: String): Boolean {
    // This must match the authority sent in addToWhatsApp, so that WhatsApp checks the same
    // provider it was given.
    val ownAuthority = getReactContext().packageName + ".stickercontentprovider"

    val uri =
      Uri.Builder()
        .scheme("content")
        .authority(whatsAppPackage + ".provider.sticker_whitelist_check")
        .appendPath("is_whitelisted")
        .appendQueryParameter("authority", ownAuthority)
        .appendQueryParameter("identifier", identifier)
        .build()

    // Any exception, such as a missing provider or a missing "result" column, counts as not
    // whitelisted, and a null cursor also gives false.
    return try {
      getReactContext().contentResolver.query(
        uri,
        null,
        null,
        null,
        null
      )?.use {
        // An empty cursor gives false, and only a result of exactly 1 counts as whitelisted.
        it.moveToFirst() &&
          it.getInt(it.getColumnIndexOrThrow("result")) == 1
      } ?: false
    } catch (e: Exception) {
      false
    }
  }

  override fun definition() = ModuleDefinition {
    Name("WhatsappStickers")

    Function("authority") {
      getReactContext().packageName + ".stickercontentprovider"
    }

    AsyncFunction("whatsAppTargets") {
      installedWhatsAppPackages()
    }

    // With no WhatsApp installed, any on the empty list returns false.
    AsyncFunction("isPackAdded") { identifier: String ->
      installedWhatsAppPackages().any { isWhitelisted(it, identifier) }
    }

    AsyncFunction("addToWhatsApp") { identifier: String, name: String, promise: Promise ->
      pendingPromise?.reject("ERR_SUPERSEDED", "Another addToWhatsApp call replaced this one", null)
      pendingPromise = promise
      val intent = Intent("com.whatsapp.intent.action.ENABLE_STICKER_PACK")
        .putExtra("sticker_pack_id", identifier)
        .putExtra("sticker_pack_authority", getReactContext().packageName + ".stickercontentprovider")
        .putExtra("sticker_pack_name", name)
      // This runs on the main queue because it launches an activity. OnActivityResult does not
      // check request code 200, so any activity result resolves the pending promise.
      appContext.throwingActivity.startActivityForResult(intent, 200)
    }.runOnQueue(Queues.MAIN)

    OnActivityResult { _, payload ->
      val promise = pendingPromise ?: return@OnActivityResult
      pendingPromise = null
      promise.resolve(payload.resultCode == Activity.RESULT_OK)
    }

    AsyncFunction("makeTray") { source: String, destination: String ->
      val bitmap = BitmapFactory.decodeFile(Uri.parse(source).path ?: source)
      File(Uri.parse(destination).path ?: destination).outputStream().use { out ->
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out)
        out.flush()
      }
    }

    // The legacy WEBP constant is deprecated, so the warning is suppressed. The call resolves with
    // the file URI and its byte size.
    AsyncFunction("encodeStatic") { source: String, destination: String ->
      val bitmap = BitmapFactory.decodeFile(Uri.parse(source).path ?: source)
      val output = File(Uri.parse(destination).path ?: destination)
      output.outputStream().use { out ->
        @Suppress("DEPRECATION")
        bitmap.compress(Bitmap.CompressFormat.WEBP, 100, out)
      }
      mapOf("uri" to Uri.fromFile(output).toString(), "size" to output.length())
    }

    AsyncFunction("cutout") { source: String, destination: String, size: Int ->
      val bitmap = BitmapFactory.decodeFile(Uri.parse(source).path ?: source)
      // The image is scaled to a size by size square without keeping its aspect ratio. For
      // example, 800×600 with size 512 gives 512×512.
      val scaled = Bitmap.createScaledBitmap(bitmap, size, size, true)
      val output = File(Uri.parse(destination).path ?: destination)
      output.outputStream().use { out ->
        scaled.compress(Bitmap.CompressFormat.PNG, 100, out)
      }
      mapOf("uri" to Uri.fromFile(output).toString(), "width" to scaled.width, "height" to scaled.height)
    }

    Function("notifyChanged") {
      val authority = getReactContext().packageName + ".stickercontentprovider"
      // Notifies observers of the provider's root URI so that readers query it again.
      getReactContext().contentResolver.notifyChange(Uri.parse("content://$authority"), null)
    }
  }
}
