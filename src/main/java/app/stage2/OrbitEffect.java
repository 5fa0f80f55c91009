/*
 * Draws a ring of twelve dot pairs in a shared radial gradient that spin around the object's
 * screen position, plus an optional glow burst. The orbit radius shrinks on every update and
 * restarts at its starting size. onUpdate steps the radius and the glow countdown, and onDraw
 * reads both, along with frameCount, to size and place everything. resetGlow starts a glow.
 * setGradientColors retints both the glow and the dots, because they share one gradientColors
 * array.
 */
package app.stage2;

import jp.ne.valrevex.util.andr_applet.GraphicsPainter;
import jp.ne.valrevex.util.andr_applet.MathUtil;
import jp.ne.valrevex.util.andr_applet.MathUtil2;
import jp.ne.valrevex.util.andr_applet.RadialGradientShader;
import jp.ne.valrevex.util.andr_applet.RgbColor;
import jp.ne.valrevex.util.andr_applet.game.MovableObject;

public class OrbitEffect extends MovableObject {

  /**
   * Glow radius in pixels, where 0 means no glow; resetGlow sets it and onUpdate shrinks it by 5
   * per update.
   */
  private int glow; // widely glow
  private final float[] stops = {0, 0.6f, 1f};
  private RgbColor[] gradientColors = {RgbColor.white,
    new RgbColor(255,255,0,180),
    new RgbColor(255,255,0,0)};

  private int radius;
  private int maxRadius;

  public OrbitEffect(double x, double y, int radius) {
    super(x, y);
    this.radius = radius;
    maxRadius = radius;
  }

  @Override
  protected void onUpdate() {
    // The radius wraps back to maxRadius once it drops below 4; from 30 it runs 27, 24 and on down
    // to 6, then 3 is caught and reset to 30.
    radius -= 3;
    if (radius < 4)
      radius = maxRadius;
    if (glow != 0) {
      glow -= 5;
      // Values under 5 snap to 0, so glow never goes negative and the glow branch in onDraw stops.
      if (glow < 5)
        glow = 0;
    }
  }

  @Override
  protected void onDraw(GraphicsPainter painter) {
    int ox, oy;
    int x, y;

    if (glow != 0) {
      int w = glow * 2;
      painter.setShaderPaint(
          new RadialGradientShader(prevScreenX, prevScreenY,
              w,
              stops,
              gradientColors));
      painter.fillOval(prevScreenX - glow, prevScreenY - glow, w, w);
      painter.setShaderPaint(null);
      painter.setColorStyle(RgbColor.yellow);
      // Outline ring at 1.5 times the glow radius, drawn outside the filled disc.
      int d = glow * 3 / 2;
      painter.drawOvalOutline(prevScreenX - d, prevScreenY - d, d * 2, d * 2);
    }

    ox = radius;
    oy = 0;
    painter.setShaderPaint(
        new RadialGradientShader(prevScreenX, prevScreenY,
            radius * 2,
            stops,
            gradientColors));

    // Each pass rotates the starting offset (radius, 0) by j*pi/6 plus frameCount*0.02, so the
    // twelve dots form an even ring that turns over time.
    for (int j = 0; j < 12; j++) {
      double d;
      d = j;
      d *= Math.PI;
      d /= 6;
      double dd = frameCount;
      dd *= 0.02;
      d += dd;

      // rotate the offset by the current angle
      double dx;
      dx = radius;
      oy = 0;
      ox = MathUtil2.toInt(dx * MathUtil.cos(d) - oy * MathUtil.sin(d));
      oy = MathUtil2.toInt(dx * MathUtil.sin(d) + oy * MathUtil.cos(d));

      // Dots grow with age: the outer radius is 6 plus one every 32 frames, capped at 11, and the
      // inner is 5 plus one every 64, capped at 7.
      int s = 6 + (frameCount / 32);
      int ss = 5 + (frameCount / 64);
      if (11 < s)
        s = 11;
      if (7 < ss)
        ss = 7;

      x = prevScreenX + ox;
      y = prevScreenY + oy;
      painter.fillOval(x - s, y - s, s * 2, s * 2);
      // The inner dot sits halfway along the same offset.
      x = prevScreenX + ox / 2;
      y = prevScreenY + oy / 2;
      painter.fillOval(x - ss, y - ss, ss * 2, ss * 2);
    }
    painter.setShaderPaint(null);
  }

  /**
   * Writes into the shared array in place, so later draws use the new tint; the middle stop gets
   * alpha 180 and the outer stop gets alpha 0.
   */
  public void setGradientColors(RgbColor color) {
    gradientColors[0] = color;
    gradientColors[1] = new RgbColor(color.getRed(), color.getGreen(), color.getBlue(), 180);
    gradientColors[2] = new RgbColor(color.getRed(), color.getGreen(), color.getBlue(), 0);
  }

  public void resetGlow() {
    glow = maxRadius * 3 / 2;
  }
}
