/*
 * Text button with an empty label and a 30 by 30 size that draws a light triangle over a small
 * oval. reset is overridden to advance the frame counter, so each reset call is one animation step
 * for the bobbing.
 */
package jp.ne.valrevex.util.andr_applet.game;

import jp.ne.valrevex.util.andr_applet.RgbColor;
import jp.ne.valrevex.util.andr_applet.GraphicsPainter;
import jp.ne.valrevex.util.andr_applet.TextButton;

public class AnimatedIcon extends TextButton {
  private int frameCounter;

  public AnimatedIcon() {
    super("");
    width = 30;
    height = 30;
    setPadding(10, 10);
  }

  @Override
  public void reset() {
    frameCounter++;
  }

  @Override
  protected void onDraw(GraphicsPainter g) {
    // The shape is rebuilt on every draw because the loop below shifts it in place, and reusing it
    // would make the offsets pile up.
    int[][] shape =
        { { -10, 10, 0}, {-12,-12,4} };

    RgbColor c = new RgbColor( 240, 240, 240);
    g.setColorStyle(c);
    // bobs down by 4 pixels for half of every 70 frames
    int yOffset = ( (frameCounter % 70) < 35) ? 0 : 4;
    int cx = getCenterX();
    int cy = getCenterY() + yOffset;
    for (int i = 0; i < 3; i++) {
      shape[0][i] += cx;
      shape[1][i] += cy;
    }
    g.fillPolygonFromPairs(shape);
    // yOffset is subtracted back out here, so the oval stays in place while only the triangle
    // moves down by 4.
    g.fillOval(cx - 12, cy  - yOffset + 8, 24, 6);
  }
}
