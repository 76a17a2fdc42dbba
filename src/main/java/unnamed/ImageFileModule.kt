/*
 * The ImageFile Expo module: its async function convert turns an image (a path or URI string, or an
 * expo-image Image) into a new PNG or JPEG file in the cache and resolves with the file's URI.
 */
package unnamed

import android.net.Uri

import expo.modules.image.Image
import expo.modules.kotlin.modules.Module
import expo.modules.kotlin.modules.ModuleDefinition
import expo.modules.kotlin.types.Either

class ImageFileModule : Module() {
    private val converter = ImageToFileConverter(this)

    override fun definition() = ModuleDefinition {
        Name("ImageFile")

        AsyncFunction("convert") Coroutine { image: Either<String, Image>, format: String ->
            Uri.fromFile(converter(arrayOf(image, format))).toString()
        }
    }
}

enum class ImageFileKind { LOCAL }

data class ImageFileRequest(val uri: String, val kind: ImageFileKind, val format: String, val path: String)
