// Tests LinearGradientSpec's name and TextWidthMeasurer's summed widths.
package unnamed

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SvgTextTest {
  @Test fun linearGradientName() = assertEquals("linearGradient", LinearGradientSpec().name)

  @Test fun measuresTextsWithRendererPaint() {
    // The text size is set on the renderer's own state paint, which the measurer reads.
    val renderer = TextRenderer().apply { state.paint.textSize = 20f }
    val measurer = TextWidthMeasurer(renderer)
    measurer.addText("Hello")
    measurer.addText("World!")
    val paint = renderer.state.paint
    // The expected width is the sum of two separate measurements, not one of the joined string.
    // The delta of 0.001 allows for float rounding.
    val expected = paint.measureText("Hello") + paint.measureText("World!")
    assertTrue(expected > 0f)
    assertEquals(expected, measurer.width, 0.001f)
  }
}
