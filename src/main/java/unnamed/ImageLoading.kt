// Types for loading an image through the app context's image loader and the errors it raises.
package unnamed

import android.net.Uri
import java.io.File

class ImageModuleHelper(@JvmField val contextProvider: AppContextProvider)

object UriFiles {
  /** The file for a file:// URI or a plain path. */
  @JvmStatic fun toFile(uri: Uri): File {
    require(uri.scheme == null || uri.scheme == "file") { "Uri lacks 'file' scheme: $uri" }
    return File(requireNotNull(uri.path) { "Uri path is null: $uri" })
  }
}

class ImageLoadException(@JvmField val file: File, cause: Throwable) :
  RuntimeException("Could not load the image from '$file'", cause)

class MissingModuleException(message: String, cause: Throwable?) : RuntimeException(message, cause)
