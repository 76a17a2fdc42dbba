/*
 * Bitmap helpers for the sticker operations: load an image scaled down to a maximum side, encode it,
 * write bytes to a path or file URI, and centre it on a transparent square.
 */
package unnamed

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.net.Uri
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileNotFoundException
import kotlin.math.max
import kotlin.math.min
import kotlin.math.roundToInt

object BitmapUtils {
    @JvmStatic
    fun load(maxSide: Int, context: Context, uri: String): Bitmap {
        // A content URI is read through the content resolver. Any other string is decoded as a
        // file path, using the parsed URI's path when there is one and the raw string otherwise. A
        // null decode from either branch becomes FileNotFoundException.
        val parsed = Uri.parse(uri)
        val bitmap = if (parsed.scheme == "content") {
            context.contentResolver.openInputStream(parsed)?.use(BitmapFactory::decodeStream)
        } else {
            BitmapFactory.decodeFile(parsed.path ?: uri)
        } ?: throw FileNotFoundException("Cannot decode image $uri")
        // The scale is taken against the longer side, and at 1 or above the original is returned,
        // so images are only ever shrunk. Example: 2000×1000 with maxSide 512 gives scale 0.256
        // and a 512×256 result.
        val scale = maxSide.toFloat() / max(bitmap.width, bitmap.height)
        if (scale >= 1f) return bitmap
        // The max(1, …) guards stop a thin image from rounding a side down to 0. Example: 4000×2
        // at maxSide 512 gives a height of 0.256, which rounds to 0 and is raised to 1.
        return Bitmap.createScaledBitmap(
            bitmap,
            max(1, (bitmap.width * scale).roundToInt()),
            max(1, (bitmap.height * scale).roundToInt()),
            true,
        )
    }

    @JvmStatic
    fun compress(bitmap: Bitmap, format: Bitmap.CompressFormat, quality: Int): ByteArray =
        ByteArrayOutputStream().also { bitmap.compress(format, quality, it) }.toByteArray()

    @JvmStatic
    fun writeFile(path: String, bytes: ByteArray) {
        File(Uri.parse(path).path ?: path).writeBytes(bytes)
    }

    /** A transparent size×size square with the bitmap scaled into it, inside padding, aspect kept. */
    @JvmStatic
    fun fitToSquare(size: Int, padding: Int, bitmap: Bitmap): Bitmap {
        val square = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888)
        // Example: size 512 with padding 16 gives inner 480. A 1000×500 bitmap then scales by 0.48
        // to 480×240 and is drawn at left 16, top 136, leaving the rest of the square transparent.
        val inner = (size - 2 * padding).toFloat()
        val scale = min(inner / bitmap.width, inner / bitmap.height)
        val width = bitmap.width * scale
        val height = bitmap.height * scale
        val left = (size - width) / 2
        val top = (size - height) / 2
        Canvas(square).drawBitmap(bitmap, null, RectF(left, top, left + width, top + height), Paint(Paint.FILTER_BITMAP_FLAG))
        return square
    }
}

object ListOps {
    @JvmStatic
    fun listOf(vararg elements: Any?): List<*> = elements.toList()
}

object SingletonMaps {
    @JvmStatic
    fun mapOf(pair: Pair<Any?, Any?>): Map<Any?, Any?> = kotlin.collections.mapOf(pair)
}
