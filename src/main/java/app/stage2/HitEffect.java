/*
 * Shows a hit image centered on the object's current screen position for a few frames, then
 * removes itself.
 */
package app.stage2;

import jp.ne.valrevex.util.andr_applet.BitmapImage;
import jp.ne.valrevex.util.andr_applet.GraphicsPainter;
import jp.ne.valrevex.util.andr_applet.game.MovableObject;

public class HitEffect extends MovableObject {

  /**
   * Each instance builds its own image from hit.png.
   */
  public BitmapImage hitImage = new BitmapImage("hit.png");

  public HitEffect(int x, int y) {
    super(x, y);
  }

  @Override
  protected void onUpdate() {
    // Killed on the third update, so the image shows only briefly.
    if (frameCount == 3)
      kill();
  }

  @Override
  protected void onDraw(GraphicsPainter painter) {
    painter.drawImageCentered(hitImage, screenX, screenY);
  }

}
