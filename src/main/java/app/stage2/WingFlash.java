/*
 * A blinking yellow half-oval that fades, faces left or right, and removes itself after 30 frames.
 */
package app.stage2;

import jp.ne.valrevex.util.andr_applet.GraphicsPainter;
import jp.ne.valrevex.util.andr_applet.RgbColor;
import jp.ne.valrevex.util.andr_applet.game.MovableObject;

public class WingFlash extends MovableObject {

  private boolean facingLeft;

  public WingFlash(double x, double y, boolean facingLeft) {
    super(x, y);
    this.facingLeft = facingLeft;
  }

  @Override
  protected void onUpdate() {
    // Lifespan is 30 frames; at 8 per frame, alpha is still 15 when the kill happens.
    if (frameCount == 30)
      kill();
  }

  @Override
  protected void onDraw(GraphicsPainter painter) {
    int angle;

    // blinking by 3-frame period (two frames visible every three)
    if (frameCount % 3 == 0)
      return;

    int alpha = 255 - frameCount * 8;
    if (alpha <= 0)
      return;
    // semicircle orientation follows the facing
    angle = facingLeft ? 270 : 90;
    painter.setColorStyle(new RgbColor(255, 255, 0, alpha));
    painter.fillArc(prevScreenX, prevScreenY - 40, 40, 80, angle, 180);
    // A darker outline is drawn over the same arc.
    painter.setColorStyle(new RgbColor(220, 220, 0, alpha));
    painter.drawArcOutline(prevScreenX, prevScreenY - 40, 40, 80, angle, 180);
  }
}
