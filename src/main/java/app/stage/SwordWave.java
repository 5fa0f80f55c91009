/*
 * Runs a sword wave that flies along a fixed angle and speeds up each frame. It is drawn rotated
 * to that angle. The wave is kept alive until age 80, after which it is no longer persistent.
 */
package app.stage;

import app.mine.BattleUnit;
import jp.ne.valrevex.util.andr_applet.BitmapImage;
import jp.ne.valrevex.util.andr_applet.GraphicsPainter;
import jp.ne.valrevex.util.andr_applet.game.GameSprite;

class SwordWave extends BattleUnit {
  private BitmapImage m_image;
  private double m_angle;
  public SwordWave(double x, double y,double angle, double speed, GameSprite sprite) {
    super(x, y, angle, speed, 0, 1, sprite);
    m_angle = angle;
    persistent = true;
    m_image = new BitmapImage("kensen.png");
    width = m_image.getDisplayWidth();
    height = m_image.getDisplayHeight();
    // The hitbox is 20 px smaller than the image in each dimension.
    hitWidth = width - 20;
    hitHeight = height - 20;
  }
  @Override
  protected void beforeUpdate() {
    // Speed grows by 0.2 per frame. Velocity is rebuilt along the stored angle before the parent
    // update moves it.
    scale += 0.2d;
    setVelocityRadians(m_angle, scale);
    if(age == 80) {
      persistent = false;
    }
    super.beforeUpdate();
  }
  @Override
  protected void renderInactive(GraphicsPainter painter) {
    painter.pushMatrix();
    painter.rotate(m_angle, prevScreenX, prevScreenY);
    painter.drawImageCentered(m_image, prevScreenX, prevScreenY);
    painter.popMatrix();
  }
}
