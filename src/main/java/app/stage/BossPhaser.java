/*
 * A boss variant that adds a vanishing move. In stage 2 it chases until the player is within
 * mTriggerRange, then fades out while shaking and reappears on the far side of the player. The
 * alpha field carries the fade into applyColor. returnToIdle weighs pattern 2 against the chase,
 * punch and charge patterns, and damage from most hits is cut to a fifth.
 */
package app.stage;

import jp.ne.valrevex.util.andr_applet.GameContext;
import jp.ne.valrevex.util.andr_applet.GraphicsPainter;
import jp.ne.valrevex.util.andr_applet.MathUtil;
import jp.ne.valrevex.util.andr_applet.MathUtil2;
import jp.ne.valrevex.util.andr_applet.RandomHelper;
import jp.ne.valrevex.util.andr_applet.RgbColor;
import jp.ne.valrevex.util.andr_applet.game.GameSprite;
import app.enemy.RocketPunch2;

public class BossPhaser extends BossCharger
{
  protected int mTriggerRange;
  protected int mReturnFrame;
  private boolean facingLeft;
  private int alpha;
  private double startX;

  public BossPhaser(double x, double y, boolean mirror)
  {
    super(x, y, mirror);
    lastAttackIndex = -1;
    cycleLength = 60;
    mChargeTime = 30;
    mPunchEndTime = 20;
    mChargeStartTime = 15;
    mRocketTime = 15;
    mTriggerRange = 200;
    mReturnFrame = 30;
    alpha = 255;
    idleState = 2;
  }

  @Override
  protected int computeDamage(int damage, GameSprite sprite)
  {
    int flags = sprite.getFlagsWithoutStopBit();
    if (sprite instanceof RocketPunch2)
    {
      if (!((RocketPunch2)sprite).isHeld())
      {
        return maxHp; //1コロ
      }
    }
    else if (flags == 0x7d || flags == 0x6a  || flags == 0x7b)
    {
      return maxHp;
    }
    // Unlisted hits and held rockets fall through to maxHp / 5 - 1, e.g. 5 for maxHp 30.
    return (MathUtil2.toInt(maxHp/5))-1;

  }
  
  @Override
  protected void updateBehavior()
  {
    if (stage == 2)
    {
      int sign;
      if (phase == 0)
      {
        chaseTarget();
        // Outside stage 2 the inherited BossBase behaviour runs, so only this pattern needs the
        // extra fields.
        if (!dodging && MathUtil.abs(this.screenX - mine.getScreenX()) < mTriggerRange)
        {
          disabled = true;
          facingLeft = (mine.getScreenX() < this.screenX);
          startX = posX;
          vx = 0;
          setPhase(1);
        }
      }
      else if (phase == 1)
      {
        // fade out while shaking sideways around the start position
        alpha -= 15;
        // Losing 15 per frame from 255 takes 17 frames to reach 0. The sign flips every two frames
        // (age % 4 of 0-1 gives +1, 2-3 gives -1) and the offset grows by 2 pixels per frame, so
        // at age 10 the boss is 20 pixels left of startX.
        sign = (age % 4) >= 2 ? -1 : 1;
        setPosX(startX + sign * age * 2);
        if (alpha <= 0)
        {
          alpha = 0;
          setPhase(2);
        }
      }
      else if (phase == 2)
      {
        if (age == mReturnFrame)
        {
          // facingLeft was set when the player was left of the boss, so the boss lands 100 pixels
          // beyond the player, on the opposite side from where it vanished.
          setPosX(mine.getScreenX() + (facingLeft ? -1 : 1) * 100);
          alpha = 255;
          age = 0;
          disabled = false;
          returnToIdle();
        }
      }
      return;
    }
    super.updateBehavior();
  }
  
  @Override
  public void returnToIdle()
  {
    RandomHelper rnd = GameContext.getRandom();
    if (stage == 0)
    {
      setPattern(1);
    }
    else if (stage == 1)
    {
      // In stage 1 the charge gets one chance in three, pattern 2 one in six (a quarter of the
      // rest) and the chase the remaining half.
      if (rnd.nextInt(3) == 0)
      {
        setPattern(101);
      }
      else if (rnd.nextInt(4) == 0)
      {
        setPattern(2);
      }
      else
      {
        setPattern(0);
      }
    }
    else
    {
      if (stage == 2 || rnd.nextInt(4) != 0)
      {
        setPattern(0);
      }
      else
      {
        setPattern(2);
      }
    }
  }
  
  @Override
  protected void applyColor(GraphicsPainter g)
  { 
    // Keeps the boss colour but swaps in the fading alpha, so the body is invisible between the
    // fade and the return.
    g.setColorStyle(new RgbColor(color.getRed(), color.getGreen(), color.getBlue(), alpha));    
  }

}
