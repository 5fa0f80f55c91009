/*
 * Enemy that, on its first hit, leaves the stage's enemy list and becomes a child of the player's
 * BattleCharacter. takeDamage makes that switch and records the spin direction and rate. draw rotates
 * the sprite by age times that rate once hp is below max. beforeUpdate drops persistence when the
 * unit is moving at age 300.
 */
package app.mine;

import jp.ne.valrevex.util.andr_applet.GraphicsPainter;
import jp.ne.valrevex.util.andr_applet.MathUtil;
import jp.ne.valrevex.util.andr_applet.game.GameSprite;

public class TurretUnit extends CreatureActor
{
  protected boolean aimRight;
  protected double speedScale;

  public TurretUnit(double px, double py)
  {
    super(px, py, 0, -1);
    maxHp = 10000;
    hp = 10000;
    damage = 0;
    state = 0;
    persistent = true;
    collidesAll = false;
    spawned = false;
    speedScale = 0.3;
  }

  @Override
  protected void beforeUpdate()
  {
    if (vx != 0.0 && age == 300)
    {
      persistent = false;
    }
  }

  @Override
  protected void render(GraphicsPainter x)
  {
    renderInactive(x);
  }

  /**
   * Left empty so hits never knock it back.
   */
  @Override
  protected void startKnockback(int i, GameSprite p)
  {
  }

  @Override
  public void takeDamage(int i, GameSprite p)
  {
    int oldHp = hp;
    boolean hit = false;
    if (hp == maxHp)
    {
      hit = true;
    }
    if (damage == 0)
    {
      hp = 0;
    }
    super.takeDamage(i, p);
    if (hit)
    {
      aimRight = screenX < p.getScreenX();
      game.removeEnemy(this);
      BattleCharacter mine = (BattleCharacter) game.getMine();
      mine.addChild(this);
      if (mine.isPowered())
      {
        speedScale = 0.6;
      }
      age = 0;
      damage = 1;
      locked = true;
      if (screenY == -height / 2)
      {
        if (0.0 < vy)
        {
          int side = 0 < vx ? 1 : -1;
          double speed = MathUtil.sqrt(vx * vx + vy * vy);
          vx = side * speed;
          vy = 0.0;
        }
      }
    }
    // Health is always set to the old value minus i, overriding whatever the base call left.
    hp = oldHp - i;
  }

  @Override
  public void draw(GraphicsPainter x)
  {
    boolean turned = hp != maxHp;
    if (turned)
    {
      x.pushMatrix();
      double r = aimRight ? 1 : -1;
      // The angle grows linearly with age: at age 10 with speedScale 0.3 it is 3 radians, and
      // aimRight sets its sign.
      x.rotate(r * age * speedScale, prevScreenX, prevScreenY);
    }
    super.draw(x);
    if (turned)
    {
      x.popMatrix();
    }
  }
}
