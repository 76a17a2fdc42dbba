/*
 * The host's part of a run under Robolectric: Android has created MainApplication from the manifest;
 * Shell launches MainActivity and then does for each command what JavaScript, WhatsApp or the user
 * would do, printing the result.
 */
package com.mirenia.app

import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.content.pm.ProviderInfo
import android.graphics.BitmapFactory
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.os.Looper
import com.whatsapp.EnableStickerPackActivity
import com.whatsapp.StickerWhitelistCheckProvider
import com.whatsapp.WhatsAppStandIn
import expo.modules.image.Image
import expo.modules.kotlin.Promise
import java.util.concurrent.CompletableFuture
import java.util.concurrent.ExecutionException
import java.util.concurrent.TimeUnit
import org.json.JSONArray
import org.json.JSONObject
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import unnamed.StickerDispatcher
import unnamed.WhatsappStickersModule

class Shell {
  val application = RuntimeEnvironment.getApplication()
  /**
   * setup() takes the activity through create, start and resume; every call and dispatch reads its
   * module registry from this activity's appContext.
   */
  val activity: MainActivity = Robolectric.buildActivity(MainActivity::class.java).setup().get()

  init {
    // As on a device, starting an activity that nothing resolves throws ActivityNotFoundException.
    shadowOf(application).checkActivities(true)
  }

  fun run(line: String): String = try {
    // The line splits into at most two parts, the command word and the untouched rest. For
    // example, "call ImageFile.convert [\"a\",\"png\"]" gives "call" and "ImageFile.convert
    // [\"a\",\"png\"]". call then splits the rest at its first space, and a target with no space
    // gets the arguments "[]".
    val parts = line.trim().split(Regex("\\s+"), 2)
    val rest = parts.getOrElse(1) { "" }
    // Any exception from a command, including a bad JSON array or an unknown module name, is
    // caught below and printed as "error: " plus its message instead of ending the run.
    when (parts[0]) {
      "call" -> call(rest.substringBefore(' '), rest.substringAfter(' ', "[]"))
      "query" -> query(Uri.parse(rest))
      "open" -> application.contentResolver.openAssetFileDescriptor(Uri.parse(rest), "r")
        ?.use { "${it.createInputStream().readBytes().size} bytes" } ?: "null"
      "whatsapp" -> installWhatsApp(rest)
      "dispatch" -> format(StickerDispatcher(module("WhatsappStickers") as WhatsappStickersModule, rest.substringBefore(' ').toInt())
        .invoke(arguments(rest.substringAfter(' ', "[]")).toTypedArray()))
      "back" -> {
        // onBackPressed is deprecated but still runs the activity's back handling, and isFinishing
        // reports whether that closed it.
        @Suppress("DEPRECATION")
        activity.onBackPressed()
        "finishing=${activity.isFinishing}"
      }
      else -> "unknown command: ${parts[0]}"
    }
  } catch (e: Exception) {
    "error: ${e.message ?: e}"
  }

  /**
   * getValue throws for an unregistered name, which run reports as an error line.
   */
  private fun module(name: String) = activity.appContext.registry.getValue(name).module

  /** Calls a module function by name as JavaScript would and waits for its promise. */
  private fun call(target: String, json: String): String {
    val holder = activity.appContext.registry[target.substringBefore('.')] ?: return "error: no module $target"
    val function = holder.definition.functions[target.substringAfter('.')] ?: return "error: no function $target"
    val result = CompletableFuture<Any?>()
    // The promise completes the future. A rejection without a cause is wrapped in
    // IllegalStateException, so the printed text is still the rejection message.
    function.call(arguments(json), object : Promise {
      override fun resolve(value: Any?) {
        result.complete(value)
      }

      override fun reject(code: String, message: String?, cause: Throwable?) {
        result.completeExceptionally(cause ?: IllegalStateException(message))
      }
    })
    // Tasks posted to the main looper run only when it is idled. This runs whatever the function
    // queued before the result is awaited.
    shadowOf(Looper.getMainLooper()).idle()
    // An activity started for result is answered before the wait, so a promise that depends on
    // onActivityResult can still resolve.
    answerStartedActivity()
    return try {
      // A timeout raises TimeoutException rather than ExecutionException, so it falls through to
      // run's catch and prints as "error: ...".
      format(result.get(30, TimeUnit.SECONDS))
    } catch (e: ExecutionException) {
      "rejected: ${e.cause?.message ?: e.cause}"
    }
  }

  /** JSON values; an object {"image": path} becomes an expo-image Image of that file. */
  private fun arguments(json: String): List<Any?> {
    val array = JSONArray(json)
    return (0 until array.length()).map { i ->
      when (val value = array.get(i)) {
        // JSON null becomes Kotlin null. Strings, numbers and booleans pass through unchanged.
        JSONObject.NULL -> null
        is JSONObject -> Image(BitmapDrawable(application.resources, BitmapFactory.decodeFile(value.getString("image"))))
        else -> value
      }
    }
  }

  /** The activity that the call started, resolved as Android would, answers through onActivityResult. */
  private fun answerStartedActivity() {
    // Nothing started for result means there is nothing to answer.
    val started = shadowOf(activity).nextStartedActivityForResult ?: return
    val target = application.packageManager.queryIntentActivities(started.intent, 0).firstOrNull() ?: return
    // The intent is copied with the resolved package and class, as Android would deliver it. The
    // handler is always built as EnableStickerPackActivity because installWhatsApp registers that
    // class under every installed package.
    val intent = Intent(started.intent).setClassName(target.activityInfo.packageName, target.activityInfo.name)
    // create() runs the handler's onCreate, and the result code and intent it set are read back
    // through its shadow.
    val handler = shadowOf(Robolectric.buildActivity(EnableStickerPackActivity::class.java, intent).create().get())
    // The result is matched to the original intent. The second idle delivers anything
    // onActivityResult posts to the main thread.
    shadowOf(activity).receiveResult(started.intent, handler.resultCode, handler.resultIntent)
    shadowOf(Looper.getMainLooper()).idle()
  }

  private fun installWhatsApp(packageName: String): String {
    val packageManager = shadowOf(application.packageManager)
    packageManager.installPackage(PackageInfo().apply {
      this.packageName = packageName
      applicationInfo = ApplicationInfo().apply { this.packageName = packageName }
    })
    val component = ComponentName(packageName, EnableStickerPackActivity::class.java.name)
    packageManager.addActivityIfNotPresent(component)
    // The filter carries CATEGORY_DEFAULT because implicit intents passed to startActivity only
    // match filters that declare it.
    packageManager.addIntentFilterForActivity(component, IntentFilter(WhatsAppStandIn.ACTION_ENABLE_STICKER_PACK).apply { addCategory(Intent.CATEGORY_DEFAULT) })
    // Each installed package gets its own whitelist provider under its own authority, packageName
    // followed by the suffix.
    Robolectric.buildContentProvider(StickerWhitelistCheckProvider::class.java).create(ProviderInfo().apply {
      authority = packageName + WhatsAppStandIn.WHITELIST_SUFFIX
      this.packageName = packageName
    })
    return "installed $packageName"
  }

  /**
   * A null cursor prints "null" and an empty one prints "0 rows". Otherwise each row becomes one
   * line of column=value pairs joined by ", ".
   */
  private fun query(uri: Uri): String =
    application.contentResolver.query(uri, null, null, null, null)?.use { cursor ->
      if (cursor.count == 0) return "0 rows"
      buildList {
        while (cursor.moveToNext()) {
          add((0 until cursor.columnCount).joinToString(", ") { "${cursor.getColumnName(it)}=${cursor.getString(it)}" })
        }
      }.joinToString("\n")
    } ?: "null"

  /**
   * Unit maps to "null" like a missing value. Maps and lists become JSON text, for example
   * listOf("com.whatsapp") gives ["com.whatsapp"].
   */
  private fun format(value: Any?): String = when (value) {
    null, Unit -> "null"
    is Map<*, *>, is List<*> -> JSONObject.wrap(value).toString()
    else -> value.toString()
  }
}
