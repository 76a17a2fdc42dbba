// Writes the images the job tests work on.
package com.mirenia.app

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import java.io.File
import java.util.Random

object TestImages {
  /** A red disc of radius 50 on white, 300×200: a subject on a plain background. */
  fun shape(file: File): File = write(file, 300, 200) { x, y ->
    if ((x - 150) * (x - 150) + (y - 100) * (y - 100) < 2500) Color.RED else Color.WHITE
  }

  /** Random pixels; with alpha, no quality makes them small. */
  fun noise(file: File, width: Int, height: Int, alpha: Boolean = false): File {
    val random = Random(7)
    return write(file, width, height) { _, _ -> if (alpha) random.nextInt() else random.nextInt() or Color.BLACK }
  }

  fun write(file: File, width: Int, height: Int, pixel: (Int, Int) -> Int): File {
    val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
    for (y in 0 until height) for (x in 0 until width) bitmap.setPixel(x, y, pixel(x, y))
    file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    return file
  }

  /** Width, height and MIME type of an image file. */
  fun describe(path: String): String {
    val options = BitmapFactory.Options().apply { inJustDecodeBounds = true }
    BitmapFactory.decodeFile(path, options)
    return "${options.outWidth}x${options.outHeight} ${options.outMimeType}"
  }
}
