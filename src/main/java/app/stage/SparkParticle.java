/*
 * Runs a yellow, translucent spark that flies along a fixed angle. It starts at a random speed
 * from 20.0 to 30.0 and slows by 1 each update, so it moves for roughly 20–30 updates before
 * killing itself.
 */
package app.stage;

import jp.ne.valrevex.util.andr_applet.GameContext;
import jp.ne.valrevex.util.andr_applet.GraphicsPainter;
import jp.ne.valrevex.util.andr_applet.RgbColor;
import jp.ne.valrevex.util.andr_applet.game.MovableObject;

class SparkParticle extends MovableObject {
  private double m_angle;
  private double m_speed;
  private RgbColor m_col;
  public SparkParticle(double x, double y, double angle) {
    super(x,y);
    m_angle = angle;
    m_speed = GameContext.getRandom().nextIntRange(200,300) / 10d;
    m_col = new RgbColor(255,255,0,170);
  }
  @Override
  protected void onUpdate() {
    m_speed = m_speed - 1d;
    if(m_speed <= 0) {
      kill();
    }else {
      // The velocity is rebuilt from the fixed angle at the reduced speed.
      setVelocity(m_angle, m_speed);
    }
  }
  @Override
  protected void onDraw(GraphicsPainter painter) {
    painter.setColorStyle(m_col);
    // The spark is drawn as a 4×4 square centred on the previous position.
    painter.fillRect(prevScreenX - 2, prevScreenY - 2, 4, 4);
  }
}
