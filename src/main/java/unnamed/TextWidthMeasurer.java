/*
 * Text visitor that adds up the measured width of each text piece with the renderer's current
 * paint.
 */
package unnamed;

public final class TextWidthMeasurer extends TextVisitor {
   public float width;
   public final TextRenderer builder;

   public TextWidthMeasurer(TextRenderer builder) {
      this.builder = builder;
      this.width = 0.0F;
   }

   @Override
   public final void addText(String text) {
      this.width = this.width + this.builder.state.paint.measureText(text);
   }
}
