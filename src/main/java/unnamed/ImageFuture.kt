// The pending result of an image load.
package unnamed

import android.graphics.Bitmap
import java.util.concurrent.CompletableFuture

/** Completes with the loaded bitmap, or exceptionally when the image cannot be read. */
class ImageFuture : CompletableFuture<Bitmap>()
