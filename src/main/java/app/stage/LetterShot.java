/*
 * Animates a swinging letter hazard through numbered stages. Stage 0 drops it to y = -30. Stage 1
 * waits for the swing to cross its centre, and stage 2 waits until the swing has passed a peak.
 * Stage 3 then holds for 40 frames, and stage 4 signals isFinished. The swing angle freezes from
 * stage 3 on. Stage 90 only removes the shot once it goes off screen.
 */
package app.stage;

import app.mine.TurretUnit;
import jp.ne.valrevex.util.andr_applet.BitmapImage;
import jp.ne.valrevex.util.andr_applet.GraphicsPainter;
import jp.ne.valrevex.util.andr_applet.MathUtil;
import jp.ne.valrevex.util.andr_applet.MathUtil2;

class LetterShot extends TurretUnit {
  private double m_baseX;
  private double m_baseY;
  private double m_swing;
  private BitmapImage m_image;
  private double m_prevSwing;
  private double m_swingSpeed;
  public LetterShot(double x,double y) {
    super(x,y);
    m_baseX = x;
    m_baseY = y;
    vy = 1;
    m_image = new BitmapImage("letter.png");
    width = m_image.getDisplayWidth();
    height = m_image.getDisplayHeight();
    hitWidth = width - 10;
    hitHeight = height - 10;
    locked = true;
    m_swingSpeed = 0.04d;
  }
  @Override
  protected void beforeUpdate() {
    if(stage == 90) {
      if(isOffScreen()) {
        destroy();
      }
    }
    if(stage < 3) {
      // The swing follows sin(age·0.04)·π/3 and is only updated before stage 3.
      m_swing = MathUtil.sin(age * m_swingSpeed) * (Math.PI / 3);
    }
    if(stage == 0) {
      if(-30 <= m_baseY) {
        m_baseY = -30;
        m_prevSwing = m_swing;
        stage = 1;
        vy = 0;
      }
    }else if(stage == 1) {
      // A negative product means the swing changed sign between frames.
      if(0 > m_prevSwing * m_swing) {
        m_prevSwing = MathUtil.abs(m_swing);
        stage = 2;
      }
    }else if(stage == 2) {
      // A smaller magnitude than last frame means the peak has passed; age is reset for the
      // 40-frame hold.
      if(MathUtil.abs(m_swing) < m_prevSwing) {
        age = 0;
        stage = 3;
      }
      m_prevSwing = MathUtil.abs(m_swing);
    }else if(stage == 3) {
      if(age == 40) {
        stage = 4;
      }
    }
    m_baseX += vx;
    m_baseY += vy;
    // Maps the swing to an x offset of 200·sin((swing+π/2)/2). Swing 0 gives about +141, π/3 about
    // +193 and -π/3 about +52.
    setPos(m_baseX + 200 * MathUtil.sin((m_swing + Math.PI / 2) / 2 ),
        m_baseY + 30);
  }
  @Override
  protected void renderInactive(GraphicsPainter painter) {
    double swingX = m_swing + Math.PI / 2;
    boolean bOpen = (stage < 2);
    if(bOpen) {
      // While open, the image is raised by |30·cos(swing+π/2)|, which changes prevScreenY for the
      // rest of this draw. It is then tilted by half the swing.
      prevScreenY -= MathUtil2.toInt(MathUtil.abs(30 * MathUtil.cos(swingX)));
      painter.pushMatrix();
      painter.rotate(-m_swing/2, prevScreenX, prevScreenY);
    }
    painter.drawImageCentered(m_image, prevScreenX, prevScreenY);
    if(bOpen) {
      painter.popMatrix();
    }
  }
  public boolean isFinished() {
    return stage == 4;
  }
}
