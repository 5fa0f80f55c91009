/*
 * A boss variant that takes heavier damage from most hits and ends its charge with a burst of
 * three held RocketPunch2 shots instead of one. Its stage 1 charge chance rises to one in four.
 * Each shot is aimed at the player with angleToMine when it is created, so later shots follow a
 * moving player.
 */
package app.stage;

import jp.ne.valrevex.util.andr_applet.GameContext;
import jp.ne.valrevex.util.andr_applet.MathUtil2;
import jp.ne.valrevex.util.andr_applet.game.GameSprite;
import app.enemy.RocketPunch2;

public class BossCharger extends BossBase
{
  
  public BossCharger(double x, double y, boolean mirror)
  {
    super(x, y, mirror);
    title = GameContext.getStrings().lookupString("boss2_green_guy");
    lastAttackIndex = 20;
    mChargeTime = 40;
    mChaseSpeed = 5;
    mPunchTime = 2;
    mPunchEndTime = 25;
    mChargeStartTime = 25;
    mRocketTime = 20;
    
    mAttackRange = 50;
    mJumpSpeed = -6;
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
    else if (flags == 0x7d || flags == 0x64  || flags == 0x72)
    {
      return maxHp;
    }
    return (MathUtil2.toInt(maxHp/2))-1;

  }
  
  @Override
  public void returnToIdle()
  {
    if (stage == 1)
    {
      setPattern(GameContext.getRandom().nextInt(4) == 0 ? 101: 0);
    }
    else
    {
      super.returnToIdle();
    }
  }

  @Override
  protected void updateCharge()
  {
    RocketPunch2 rocket;
    if (age < mChargeTime)
    {
      faceMine();
      if (age == mChargeTime - 34)
      {
        mChargeEffect.resetGlow();
      }
      if (age % 51 == 0)
      {
        playSound("charge");
      }
    }
    else if (age == mChargeTime)
    {
      mChargeEffect.kill();
      mChargeEffect = null;
      setShape(mAnimePoints[1]);
      playSound("ufo_burst");
      rocket = new RocketPunch2(getX(), getY(), angleToMine(), 15, 112, this);
      rocket.setHeld(true);
      addChild(rocket);
      // Recoil here is 12, stronger than the 10 used by BossGreenGuy.
      pushX = (mirrored ? -1 : 1) * 12;
    }
    else if (age == mChargeTime + 10 || age == mChargeTime + 20)
    {
      playSound("ufo_burst");
      // With mChargeTime 40, shots leave at ages 40, 50 and 60 and phase 2 starts at 70.
      // updateCharge is still called in between because the phase stays 1.
      rocket = new RocketPunch2(getX(), getY(), angleToMine(), 15, 112, this);
      rocket.setHeld(true);
      addChild(rocket);
    }
    else if (age == mChargeTime + 30)
    {
      setPhase(2);
    }
  }
}
