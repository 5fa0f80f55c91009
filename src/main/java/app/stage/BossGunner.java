/*
 * A boss variant that adds a stage 3 attack, which charges an OrbitEffect and fires a single
 * RocketPunch, and grows its held-rocket burst to five shots. onPatternSet prepares the stage 3
 * charge and updateBehavior runs it, leaving other stages to BossPhaser. chooseAttack spreads
 * picks over patterns 0, 2 and 3. The stage 3 charge is halved once halfHealthReached is set.
 */
package app.stage;

import jp.ne.valrevex.util.andr_applet.GameContext;
import jp.ne.valrevex.util.andr_applet.RandomHelper;
import jp.ne.valrevex.util.andr_applet.RgbColor;
import jp.ne.valrevex.util.andr_applet.game.GameSprite;
import app.enemy.RocketPunch;
import app.enemy.RocketPunch2;
import app.stage2.OrbitEffect;

public class BossGunner extends BossPhaser
{
  private int chargeFrame;

  public BossGunner(double x, double y, boolean mirror)
  {
    super(x, y, mirror);
    title = GameContext.getStrings().lookupString("boss2_10_12");
    lastAttackIndex = 25;

    mChargeTime = 25;
    mTriggerRange = 140;
    mReturnFrame = 15;
    idleState =  GameContext.getRandom().nextInt(2) == 0 ? 0 : 2;
  }

  @Override
  protected int computeDamage(int damage, GameSprite sprite)
  {
    int flags = sprite.getFlagsWithoutStopBit();
    if (flags == 0x7e || flags == 0x7d || flags == 0x7c || flags == 0x66)
    {
      return maxHp;
    }
    else if (stage == 3 && phase == 0)
    {
      // While the stage 3 charge is still running, the incoming value is tripled; otherwise it
      // passes through unchanged.
      return damage * 3;
    }
    return damage;
  }

  @Override
  protected void onPatternSet(int pattern)
  {
    // The super call first kills any leftover charge effect, so the OrbitEffect created below is
    // the only one alive.
    super.onPatternSet(pattern);
    if (pattern == 3)
    {
      vx = 0;
      age = 0;
      setShape(mAnimePoints[0]);
      mChargeEffect = new OrbitEffect(getX(), getY(), 200);
      mChargeEffect.setGradientColors(new RgbColor(50, 180, 50));
      game.addEffect(mChargeEffect);
      chargeFrame = halfHealthReached ? 90 : 180;
    }
  }

  @Override
  protected void updateBehavior()
  {
    if (stage == 3)
    {
      if (phase == 0)
      {
        if (age < chargeFrame)
        {
          faceMine();
          // The glow resets at age 146 for a 180-frame charge, or at 56 for a 90-frame one.
          if (age == chargeFrame - 34)
          {
            mChargeEffect.resetGlow();
          }
          if (age % 51 == 0)
          {
            playSound("charge");
          }
        }
        else if (age == chargeFrame)
        {
          RocketPunch rocket;

          mChargeEffect.kill();
          mChargeEffect = null;
          setShape(mAnimePoints[1]);
          playSound("fire");
          // Fires horizontally at speed 10: angle 0 when mirrored, pi otherwise.
          rocket = new RocketPunch(getX(), getY(), mirrored ? 0 : Math.PI, 10, this);
          addChild(rocket);
          pushX = (mirrored ? -1 : 1) * 12;
          setPhase(1);
        }
      }
      else if (phase == 1)
      {
        if (age == 30)
        {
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
      if (rnd.nextInt(3) == 0)
      {
        setPattern(101);
        return;
      }
      chooseAttack();
    }
    else if (stage == 2)
    {
      // After the vanish move it always returns to the chase.
      setPattern(0);
    }
    else
    {
      chooseAttack();
    }
  }
  
  private final void chooseAttack()
  {
    // Of six outcomes, 0 gives pattern 2 (one in six), 1 and 2 give pattern 3 (one in three), and
    // 3 to 5 give the chase (one half).
    int rnd = GameContext.getRandom().nextInt(6);
    if (rnd == 0)
    {
      setPattern(2);
    }
    else
    {
      setPattern(rnd <= 2 ? 3 : 0);
    }
  }
  
  @Override
  protected void updateCharge()
  {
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
      RocketPunch2 rocket;
      mChargeEffect.kill();
      mChargeEffect = null;
      setShape(mAnimePoints[1]);
      playSound("ufo_burst");
      rocket = new RocketPunch2(getX(), getY(), angleToMine(), 15, 112, this);
      rocket.setHeld(true);
      addChild(rocket);
      pushX = (mirrored ? -1 : 1) * 12;
    }
    else if (age == mChargeTime + 6 || age == mChargeTime + 12 || age == mChargeTime + 18 || age == mChargeTime + 24)
    {
      // With mChargeTime 25 the five shots leave at ages 25, 31, 37, 43 and 49, and phase 2 begins
      // at 55.
      RocketPunch2 rocket;
      playSound("ufo_burst");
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
