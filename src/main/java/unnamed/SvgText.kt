// SVG gradient nodes with their lengths, and the text visitor/renderer types used for measuring.
package unnamed

import android.graphics.Paint

abstract class SvgGradientNode {
  abstract val name: String
}

/** A length: a number with a unit such as "px" or "%". */
data class SvgLength(@JvmField val value: Double, @JvmField val unit: String)

abstract class TextVisitor {
  abstract fun addText(text: String)
}

class RenderState {
  @JvmField val paint = Paint(Paint.ANTI_ALIAS_FLAG)
}

class TextRenderer {
  @JvmField var state = RenderState()
}
