/*
 * Gradient node named linearGradient, holding start and end points, colors and locations as
 * lengths.
 */
package unnamed;

public final class LinearGradientSpec extends SvgGradientNode {
   public SvgLength endPoint;
   public SvgLength colors;
   public SvgLength locations;
   public SvgLength startPoint;

   @Override
   public final String getName() {
      return "linearGradient";
   }
}
