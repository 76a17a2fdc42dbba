// A bitmap drawn onto a canvas at a fixed offset.
package unnamed

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint

class CanvasLayer(@JvmField val bitmap: Bitmap, @JvmField val left: Float, @JvmField val top: Float) {
  companion object {
    /** Draws the layer's bitmap; returns Unit so Java callers get a value. */
    @JvmStatic fun draw(layer: CanvasLayer, canvas: Canvas): Any {
      canvas.drawBitmap(layer.bitmap, layer.left, layer.top, Paint(Paint.FILTER_BITMAP_FLAG))
      return Unit
    }
  }
}
