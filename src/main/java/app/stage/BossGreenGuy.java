/*
 * A boss variant that plays a scripted entrance with a separate HaniwaTree prop before fighting,
 * then reuses the BossBase chase, punch and charge patterns with faster timings. updateEntrance
 * shakes, launches and drops the prop, while renderInactive decides whether the body, the prop or
 * both are drawn. updateCharge ends the charge with one held RocketPunch2 aimed at the player.
 */
package app.stage;

import jp.ne.valrevex.util.andr_applet.GameContext;
import jp.ne.valrevex.util.andr_applet.GraphicsPainter;
import jp.ne.valrevex.util.andr_applet.game.GameSprite;
import app.enemy.AgeEmitter;
import app.enemy.RocketPunch2;
import app.game.objects.HaniwaTree;

public class BossGreenGuy extends BossBase
{
  /**
   * Prop used only during the entrance: moved by updateEntrance, drawn by renderInactive while
   * stage is -1, and destroyed once it falls below screen y 200.
   */
  private HaniwaTree rocketPunch;

  public BossGreenGuy(double x, boolean mirror)
  {
    super(-240, x, mirror);
    title = GameContext.getStrings().lookupString("boss2_green_guy");
    lastAttackIndex = 16;

    mChargeTime = 50;
    mChaseSpeed = 4;
    mPunchTime = 2;
    mPunchEndTime = 30;
    mChargeStartTime = 30;
    mRocketTime = 20;
    mJumpSpeed = -6;
    rocketPunch = new HaniwaTree(-240, 0, true);
    vx = 0;
  }

  @Override
  protected int computeDamage(int damage, GameSprite sprite)
  {
    if ((sprite instanceof RocketPunch2) || (sprite instanceof AgeEmitter))
    {
      return maxHp; // 1コロ
    }
    // Any other sprite yields maxHp - 1, e.g. 29 with the base maxHp of 30.
    return maxHp - 1;
  }

  @Override
  protected void renderInactive(GraphicsPainter g)
  {
    // The body is hidden during entrance phases 0 and 1, so at that point only the prop is drawn.
    if (stage != -1 || 2 <= phase)
    {
      super.renderInactive(g);
    }
    if (stage == -1)
    {
      rocketPunch.draw(g);
    }
  }

  @Override
  public void returnToIdle()
  {
    if (stage == 1)
    {
      setPattern(GameContext.getRandom().nextInt(4) == 0 ? 101 : 0);
    }
    else
    {
      super.returnToIdle();
    }
  }

  @Override
  protected void updateEntrance()
  {
    if (phase == 0)
    {
      if (age == 80)
      {
        setPhase(1);
      }
    }
    else if (phase == 1)
    {
      // Moves the prop two pixels to either side of the boss every three frames: ages 0, 6 and 12
      // set +2, ages 3, 9 and 15 set -2.
      int nowAge = age % 6;
      if (nowAge == 0)
      {
        rocketPunch.setPosX(screenX + 2);
      }
      else if (nowAge == 3)
      {
        rocketPunch.setPosX(screenX - 2);
      }
      if (age == 140)
      {
        faceMine();
        rocketPunch.setVelocity((mirrored ? -1 : 1) * 2, -6);
        playSound("rocket_punch");
        setPhase(2);
      }
    }
    else if (phase == 2)
    {
      // Adds 0.1 to the vertical speed each frame, so the prop launched at -6 rises, slows and
      // falls back.
      rocketPunch.setVy(rocketPunch.getVy() + 0.1);
      rocketPunch.moveByVelocity();
      if (200 < rocketPunch.getScreenY())
      {
        rocketPunch.destroy();
      }
      if (age == 160)
      {
        setPattern(PATTERN_ENTRY);
      }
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
      setPhase(2);
      // Sets a horizontal recoil of 10 against the facing direction as the rocket leaves.
      pushX = (mirrored ? -1 : 1) * 10;
    }
  }

}
