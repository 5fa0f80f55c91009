/*
 * A filled circle that grows and fades as it ages, then removes itself. Its alpha starts at 255
 * and drops by fadeRate per frame, and its radius starts at baseRadius and grows by growRate per
 * frame, both worked out from frameCount.
 */
package app.stage2;

import jp.ne.valrevex.util.andr_applet.GraphicsPainter;
import jp.ne.valrevex.util.andr_applet.RgbColor;
import jp.ne.valrevex.util.andr_applet.game.MovableObject;

public class FadingCircle extends MovableObject {

  private int fadeRate;
  private int baseRadius;
  private int growRate;
  private int red;
  private int green;
  private int blue;

  public FadingCircle(double x, double y,
                      int fadeRate,
                      int baseRadius,
                      int growRate,
                      int red,
                      int green,
                      int blue) {
    super(x, y);
    this.fadeRate = fadeRate;
    this.baseRadius = baseRadius;
    this.growRate = growRate;
    this.red= red;
    this.green = green;
    this.blue = blue;

  }

  @Override
  protected void onUpdate() {
    // Killed once alpha would reach 0; with fadeRate 10, alpha is 5 at frame 25 and -5 at frame
    // 26, so it dies at 26.
    if (255 - frameCount * fadeRate <= 0)
      kill();
  }

  @Override
  protected void onDraw(GraphicsPainter painter) {
    int alpha;
    int s;
    alpha = 255 - frameCount * fadeRate;
    // Skips any frame whose alpha has gone negative.
    if (alpha < 0)
      return;
    s = baseRadius + frameCount * growRate;

    painter.setColorStyle(new RgbColor(red, green, blue, alpha));
    painter.fillOval(prevScreenX - s, prevScreenY - s, s * 2, s * 2);
  }
}
