// Stand-in for ML Kit's subject segmenter: the foreground is every pixel that differs from the colour
// of the image's border; the rest turns transparent. A result has no foreground when it was not asked
// for or no pixel differs.
package com.google.mlkit.vision.segmentation.subject

import android.graphics.Bitmap
import android.graphics.Color
import java.util.concurrent.CompletableFuture
import java.util.concurrent.Future
import kotlin.math.abs
import unnamed.InputImages
import unnamed.SegmentationResult
import unnamed.SegmenterOptions

class SubjectSegmenter(private val options: SegmenterOptions) {
  private var closed = false

  fun process(input: InputImages): Future<SegmentationResult> {
    check(!closed) { "The segmenter is closed" }
    return CompletableFuture.supplyAsync { SegmentationResult(if (options.enableForeground) foreground(input.bitmap) else null) }
  }

  fun close() {
    closed = true
  }

  private fun foreground(source: Bitmap): Bitmap? {
    val width = source.width
    val height = source.height
    val pixels = IntArray(width * height)
    source.getPixels(pixels, 0, width, 0, 0, width, height)
    val border = (0 until width).flatMap { listOf(pixels[it], pixels[(height - 1) * width + it]) } +
      (0 until height).flatMap { listOf(pixels[it * width], pixels[it * width + width - 1]) }
    val background = border.groupingBy { it }.eachCount().maxByOrNull { it.value }!!.key
    var found = false
    for (i in pixels.indices) {
      val pixel = pixels[i]
      val distance = abs(Color.red(pixel) - Color.red(background)) + abs(Color.green(pixel) - Color.green(background)) +
        abs(Color.blue(pixel) - Color.blue(background)) + abs(Color.alpha(pixel) - Color.alpha(background))
      if (distance > 48) found = true else pixels[i] = Color.TRANSPARENT
    }
    return if (found) Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888) else null
  }
}
