// Stand-in for Expo's ImageLoaderInterface and its loader: decodes a local file (path or file:// URI) into a bitmap.
package expo.modules.interfaces.imageloader

import android.graphics.BitmapFactory
import android.net.Uri
import java.io.File
import java.io.IOException
import unnamed.ImageFuture

interface ImageLoaderInterface {
  fun loadImageForManipulationFromURL(url: String): ImageFuture
}

class ImageLoader : ImageLoaderInterface {
  override fun loadImageForManipulationFromURL(url: String): ImageFuture = ImageFuture().apply {
    try {
      val bitmap = File(Uri.parse(url).path ?: url).inputStream().buffered().use(BitmapFactory::decodeStream)
      if (bitmap != null) complete(bitmap) else completeExceptionally(IOException("Cannot decode image at $url"))
    } catch (e: IOException) {
      completeExceptionally(e)
    }
  }
}
