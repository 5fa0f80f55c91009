/*
 * Runs a boss projectile that carries a short text label and bursts into one LabelBox per
 * character. The constructor picks a random pattern (0–2, or 0–4 when enhanced), sizes the box
 * from the measured text, and caches the screen edges and the mine's screen X. Each frame,
 * beforeUpdate waits until the shot crosses that cached X, then spawns the letters in a
 * pattern-specific spread and destroys itself. Pattern 3 is different: it bounces off a screen
 * edge and expires later. The letters are added as children of the parent, which must be a
 * BossEnemy2.
 */
package app.stage;

import app.mine.BattleUnit;
import jp.ne.valrevex.util.andr_applet.FontStyle;
import jp.ne.valrevex.util.andr_applet.GameContext;
import jp.ne.valrevex.util.andr_applet.GraphicsPainter;
import jp.ne.valrevex.util.andr_applet.MathUtil;
import jp.ne.valrevex.util.andr_applet.MathUtil2;
import jp.ne.valrevex.util.andr_applet.RgbColor;
import jp.ne.valrevex.util.andr_applet.game.GameSprite;

class TextShot extends BattleUnit {
  private FontStyle m_font;
  private double m_rightX;
  private double m_leftX;
  private String m_text;
  private int m_pattern;
  private int m_mineX;
  public TextShot(double x,double y,double angle,double speed,GameSprite parent,boolean enhanced) {
    // persistent keeps the shot alive off screen until beforeUpdate clears it.
    super(x,y, angle,speed, 1000, 1, parent);
    persistent = true;
    // Captured once, so the burst point does not follow the mine after launch.
    m_mineX = game.getMine().getScreenX();
    // Patterns 3 and 4 can only be drawn when enhanced is true.
    m_pattern = GameContext.getRandom().nextInt(enhanced ? 5 : 3);
    if(m_pattern == 0) {
      m_text = "1234";
    } else if(m_pattern == 1) {
      m_text = "1234";
    } else if(m_pattern == 2) {
      m_text = "1234567";
    } else if(m_pattern == 3) {
      m_text = "RETURN";
    }else if(m_pattern == 4) {
      m_text = "1234";
    }
    m_font = new FontStyle(FontStyle.BOLD,30);
    GraphicsPainter painter = GameContext.getGraphics();
    painter.applyPaintStyle(m_font);
    // The font is applied before measuring so the box fits this text: 30 px of padding in width,
    // 20 in height.
    width = painter.measureText(m_text) + 30;
    height = painter.getTextHeight() + 20;
    hitWidth = width - 10;
    hitHeight = height - 10;
    m_leftX = game.getScreenLeftX();
    m_rightX = game.getScreenRightX();
  }

  @Override
  protected void beforeUpdate() {
    if (m_pattern == 3) {
      if (stage == 0) {
        // Within 150 px of the edge it is moving toward, the shot switches to stage 1 or 2, which
        // pushes it back the other way.
        if( 0 < vx && m_rightX - 150 < screenX) {
          setPattern(1);
        }else if(vx < 0 && screenX < m_leftX + 150) {
          setPattern(2);
        }
      }else if( stage == 1 ){
        // Losing 0.1 per frame, the shot brakes and then reverses.
        vx -= 0.1d;
        if(age == 300) {
          persistent = false;
        }
      }else if( stage == 2 ){
        vx += 0.1d;
        if(age == 300) {
          persistent = false;
        }
      }
      return;
    }
    // Fires once the shot has reached or passed the mine's cached X in its direction of travel.
    if((0 < vx && m_mineX <= screenX) || (vx < 0 && screenX <= m_mineX)) {
      double interval = 10;
      double angle = 0;
      BossEnemy2 boss = (BossEnemy2) owner;
      double speed = 6;
      if(m_pattern == 0) {
        interval = 18;
        // The pattern 0 fan points at +π/2 when the shot is above y = -200, otherwise at -π/2.
        angle = (screenY < -200 ? 1 : -1) * Math.PI / 2;
      }else if(m_pattern == 1) {
        speed = 7;
        angle = (0 < vx )? Math.PI: 0;
      }else if(m_pattern == 2) {
        speed = 6;
        interval = 6;
        angle = (0 < vx )? 0:Math.PI;
      }else if(m_pattern == 4) {
        // The first two characters go at +π/2 and the rest at -π/2; the first and fourth move at
        // speed 8, the others at 4.
        for(int i = m_text.length() - 1; i >= 0; i--) {
          int m = i < 2 ? 1 : -1;
          double angle_i = m * Math.PI / 2;
          speed = (i == 0 || i == 3) ? 8 : 4;
          boss.addChild(new LabelBox(screenX, screenY, angle_i, speed, boss, m_text.substring(i, i + 1)));
        }
        destroy();
        return;
      }
      interval = interval * (Math.PI / 180);
      // When the base angle points left, the step is negated so the letters keep their on-screen
      // order.
      if(Math.PI/2 < angle || angle < -Math.PI/2) {
        interval *= -1;
      }
      // Centres the fan on angle. Pattern 2 has 7 letters at 6°, so the offsets run from -18° to
      // +18°.
      double first = angle - interval * (m_text.length() - 1) / 2;
      for(int i = m_text.length() - 1; i >= 0; i--) {
        angle = first + interval * i;
        boss.addChild(new LabelBox(screenX, screenY, angle, speed, boss, m_text.substring(i, i + 1)));
      }
      destroy();
    }
  }
  @Override
  protected void renderInactive(GraphicsPainter painter) {
    painter.setColorStyle(RgbColor.black);
    // Pulses by ±10 px with a 40-frame period.
    int size = MathUtil2.toInt(MathUtil.cos(age * Math.PI / 20) * 10);
    int halfWidth = (width + size) / 2;
    int halfHeight = (height + size) / 2;
    painter.fillRoundRect(prevScreenX - halfWidth,
        prevScreenY - halfHeight,
        halfWidth * 2, halfHeight * 2,
        14, 14);
    painter.setColorStyle(RgbColor.white);
    painter.applyPaintStyle(m_font);
    painter.drawTextCentered(m_text, prevScreenX, prevScreenY);
  }
}
