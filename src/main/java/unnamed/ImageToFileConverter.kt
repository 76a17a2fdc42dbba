/*
 * Converts an image input into a new file in the app cache in the requested format. The input is
 * either a path or URI string, or an expo-image Image. An Image is first rendered to a temporary
 * PNG, while a string is used as a path directly. Either file is then decoded and compressed again
 * under a random UUID name. The temporary PNG is deleted in finally whether conversion succeeds or
 * throws, and a source file given by path is never deleted.
 */
package unnamed

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri

import androidx.core.graphics.drawable.toBitmap

import expo.modules.image.Image
import expo.modules.kotlin.exception.Exceptions
import expo.modules.kotlin.types.Either

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import java.io.File
import java.util.UUID

/** Resolves the input to a file and writes it out in the requested format. */
class ImageToFileConverter(private val module: ImageFileModule) {
    suspend operator fun invoke(args: Array<out Any?>): File {

        // args[0] must be an Either of String and Image, and args[1] a format string, or the casts
        // throw ClassCastException.
        @Suppress("UNCHECKED_CAST")
        val input = args[0] as Either<String, Image>
        val outputFormat = args[1] as String

        val appContext = module.appContext.hostingRuntimeContext.reactContext ?: throw Exceptions.AppContextLost()

        // An Image is written to a temporary file that is removed afterwards.
        val isTransient = input.`is`(Image::class)

        // File writes and decoding run on the IO dispatcher, off the caller's thread.
        val file = withContext(Dispatchers.IO) {
            if (isTransient) {
                val bitmap = input.second().ref.toBitmap()
                File.createTempFile("image", ".png", appContext.cacheDir).also { temp ->
                    temp.outputStream().use { out ->
                        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out)
                        out.flush()
                    }
                }
            } else {
                val path = input.first()
                File(Uri.parse(path).path ?: path)
            }
        }
        try {
            val request = ImageFileRequest(
                file.toURI().toString(),
                ImageFileKind.LOCAL,
                outputFormat,
                file.absolutePath
            )
            return withContext(Dispatchers.IO) {
                val bitmap = BitmapFactory.decodeFile(request.path)
                // A random UUID keeps repeated conversions from overwriting each other in the
                // cache directory.
                File(appContext.cacheDir, "${UUID.randomUUID()}.${request.format}").also { output ->
                    output.outputStream().use { out ->
                        bitmap.compress(
                            if (request.format == "png") Bitmap.CompressFormat.PNG else Bitmap.CompressFormat.JPEG,
                            100,
                            out
                        )
                        out.flush()
                    }
                }
            }
        } finally {
            // Only the temporary PNG made from an Image is removed.
            if (isTransient) {
                file.delete()
            }
        }
    }
}
