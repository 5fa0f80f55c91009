/*
 * A boss run as a state machine driven by stage, phase and age. Stage -1 runs the entrance, stage
 * 0 chases the player, stage 1 throws a punch hitbox, and stage 101 charges and fires a rocket.
 * updateBehavior dispatches on stage and, when a step finishes, falls through to returnToIdle,
 * which picks the next pattern. The timing fields set here are defaults that the subclasses
 * overwrite in their constructors. updateCharge, updateEntrance and computeDamage are the hooks
 * they override.
 */
package app.stage;

import jp.ne.valrevex.util.andr_applet.GameContext;
import jp.ne.valrevex.util.andr_applet.MathUtil;
import jp.ne.valrevex.util.andr_applet.RgbColor;
import jp.ne.valrevex.util.andr_applet.game.GameSprite;
import app.enemy.BowlingCharacter;
import app.enemy.EmptySprite;
import app.enemy.RocketPunch2;
import app.mine.BattleUnit;
import app.stage2.OrbitEffect;

public class BossBase extends BossEnemy2
{
  protected BowlingCharacter bowler;
  protected int mChargeTime;
  protected double mChaseSpeed;
  protected int mPunchTime;
  protected int mPunchEndTime;
  protected int mChargeStartTime;
  protected int mRocketTime;
  protected int mAttackRange;
  protected double mJumpSpeed;
  protected OrbitEffect mChargeEffect;
  /**
   * Two shapes, each two rows of eleven values: index 0 is set for the punch wind-up and the
   * charge, index 1 when the punch or rocket goes out.
   */
  protected int[][][] mAnimePoints = {
      {{ -12, -7, 5, 14, 1, -1, -2, -8, -8, 4, 14}, { 20, 9, -12, -7, 8, -4, -7, 5, -3, 15, 20}},
      {{ -12, -8, -22, -12, 1, -3, -5, 12, 2, 4, 14}, { 20, 10, -2, -3, 8, -3, -6, 0, 2, 15, 20}}
  };

  public BossBase(double x, double y, boolean mirror)
  {
    super(x, y, mirror);
    maxHp = 30;
    title = GameContext.getStrings().lookupString("boss2_1");
    lastAttackIndex = 12;
    mChargeTime = 500;
    mChaseSpeed = 2;
    mPunchTime = 80;
    mPunchEndTime = 180;
    mChargeStartTime = 80;
    mRocketTime = 200;
    mAttackRange = 60;
    mJumpSpeed = -5;
    bossPaint = new RgbColor(55, 110, 0);
    color = bossPaint;
    setShape(idleShape);
    vx = 2;
  }

  @Override
  protected int computeDamage(int damage, GameSprite sprite)
  {
    return maxHp;
  }

  protected void chaseTarget()
  {
    setVx(mChaseSpeed * (screenX < mine.getScreenX() ? 1 : -1));
    if (bowler == null)
    {
      GameSprite sprite;
      // Scans mineObjects from the end and caches the first BattleUnit whose flags equal 0x65.
      // Pattern 0 clears the cache, so each new chase scans again.
      for (int i = mineObjects.size() - 1; -1 < i; i--)
      {
        sprite = mineObjects.get(i);
        if (sprite instanceof BattleUnit)
        {
          if (sprite.getFlagsWithoutStopBit() == 0x65)
          {
            bowler = (BowlingCharacter)sprite;
            break;
          }
        }
      }
    } else {
      double targetX = bowler.getScreenX();
      double targetVX = bowler.getVx();
      if (!dodging) {
        if (MathUtil.abs(screenX - targetX) < 140 && MathUtil.abs(screenY - bowler.getScreenY()) < 60) {
          // Reacts only when the target is within 140 pixels across and 60 down and is moving
          // toward the boss. The first argument is 6, with the sign opposite to the target's
          // velocity.
          if ((screenX < targetX && targetVX < 0) || (targetX < screenX && 0 < targetVX)) {
            jump((targetVX < 0 ? 1 : -1) * 6, mJumpSpeed);
          }
        }
      }
    }
    applyIdleAnimation();
  }
  
  @Override
  protected void onPatternSet(int pattern)
  {
    // Kills a running charge effect, so switching pattern mid-charge does not leave it on screen.
    if (mChargeEffect != null)
    {
      mChargeEffect.kill();
      mChargeEffect = null;
    }
    if (pattern == 0)
    {
      bowler = null;
    }
    else if (pattern == 1)
    {
      setVx(0);
      setShape(mAnimePoints[0]);
    }
    else if (pattern == 101)
    {
      setVx(0);
      setShape(idleShape);
    }
  }

  @Override
  protected void updateBehavior()
  {
    if (stage == -1)
    {
      updateEntrance();
      return;
    }
    else if (stage == 0)
    {
      chaseTarget();
      // Falls through to returnToIdle only when in range. With mAttackRange 60, a boss at x 300
      // and the player at 250 gives 50, so pattern 1 starts.
      if (dodging || MathUtil.abs(screenX - mine.getScreenX()) >= mAttackRange)
      {
        return;
      }
    }
    else if (stage == 1)
    {
      if (age == mPunchTime)
      {
        setShape(mAnimePoints[1]);
        playSound("punch");
        addChild(new EmptySprite(getHandX(), getHandY(), 40, 40, 0, 0, 1, this));
        return;
      }
      else if (age == mPunchEndTime)
      {
        // Removes the punch hitbox added at mPunchTime before returning to idle.
        clearChildren();
      }
      else
      {
        return;
      }
    }
    else if (stage == 101)
    {
      if (phase == 0)
      {
        if (age == mChargeStartTime)
        {
          setShape(mAnimePoints[0]);
          mChargeEffect = new OrbitEffect(getX(), getY(), 120);
          game.addEffect(mChargeEffect);
          setPhase(1);
        }
        return;
      }
      else if (phase == 1)
      {
        updateCharge();
        return;
      }
      else if (phase != 2 || age != mRocketTime)
      {
        // After firing, phase 2 waits until age equals mRocketTime, then falls through to
        // returnToIdle.
        return;
      }
    }
    else
    {
      return;
    }
    returnToIdle();
  }
  
  @Override
  protected void onActivate()
  {
    if (mChargeEffect != null)
    {
      mChargeEffect.kill();
      mChargeEffect = null;
    }
    game.playSound("charge");
    super.onActivate();
  }
  
  @Override
  public int[][] getEntryFrames(int page)
  {
    return new int[][]{
        {-12, -6, -20, -9, 0, 0, 2, 9, 1, 6, 12},
        {20, 12, -8, -8, 4, -8, -13, -2, 4, 12, 20}
      };
  }
  
  @Override
  public void returnToIdle()
  {
    if (stage == 0)
    {
      setPattern(1);
    } 
    else if (stage == 1 && GameContext.getRandom().nextInt(5) == 0)
    {
      // From stage 1 the charge comes one time in five; otherwise the chase follows.
      setPattern(101);
    }
    else
    {
      setPattern(0);
    }
  }
  
  protected void updateEntrance()
  {
    if (phase == 0)
    {
      // Waits until the boss has reached 100 pixels right of the screen's left edge, then pins it
      // there.
      if (game.getScreenLeftX() + 100 <= screenX)
      {
        setPosX(game.getScreenLeftX() + 100);
      }
      else
      {
        return;
      }
      setVx(0);
      setPhase(1);
    }
    else if (phase == 1)
    {
      if (age == 100)
      {
    	  setPattern(PATTERN_ENTRY);
      }
    }
  }
  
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
      // age % 50 is 0 at age 0, so the sound also plays as the charge begins. With mChargeTime 500
      // the glow resets at 466.
      if (age % 50 == 0)
      {
        playSound("charge");
      }
    }
    else if (age == mChargeTime)
    {
      mChargeEffect.kill();
      mChargeEffect = null;
      setShape(mAnimePoints[1]);
      playSound("rocket_punch");
      rocket = new RocketPunch2(getX(), getY(), mirrored ? 0 : Math.PI, 5, 112, this);
      addChild(rocket);
      setPhase(2);
    }
  }
  

}
