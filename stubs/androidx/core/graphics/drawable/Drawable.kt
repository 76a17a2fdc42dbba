// Stand-in for androidx.core's Drawable.toBitmap.
package androidx.core.graphics.drawable

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable

fun Drawable.toBitmap(): Bitmap {
  // Unlike androidx, a BitmapDrawable without a bitmap is drawn instead of throwing.
  if (this is BitmapDrawable && bitmap != null) return bitmap
  val bitmap = Bitmap.createBitmap(intrinsicWidth, intrinsicHeight, Bitmap.Config.ARGB_8888)
  val oldBounds = copyBounds()
  setBounds(0, 0, intrinsicWidth, intrinsicHeight)
  draw(Canvas(bitmap))
  bounds = oldBounds
  return bitmap
}
