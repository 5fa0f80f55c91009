/*
 * Drives a boss that kicks TextShot projectiles from a fixed spot and jumps across the arena.
 * Stage -1 walks it in and hands over to stage -2. Stage 0 runs a kick cycle that gets faster and
 * stronger as hp drops. A timer that starts when the mine comes within 500 px forces a jump (stage
 * 1) after 250 frames, and landing returns it to stage 0.
 */
package app.stage;

import jp.ne.valrevex.util.andr_applet.GameContext;
import jp.ne.valrevex.util.andr_applet.MathUtil;
import jp.ne.valrevex.util.andr_applet.RgbColor;
import jp.ne.valrevex.util.andr_applet.game.GameSprite;

public class KickBoss extends BossEnemy2 {
  private int [][] []attackFrames;
  private int [][]jumpFrames;
  private int kickLimit;
  private double kickScale;
  private int centerX;
  private int moveFrames;
  private int idleTimer;
  public KickBoss(double x, double y, boolean enhanced) {
    super(x, y, enhanced);
    attackFrames = new int[][][] {
      {{  2, -6,-11, -7, -5,  0,  3, 10, 18, -3,  5,},
      { 20, 12,-17, -7, -2, -8,-12, -5,-13, 11, 20,},}
      ,
      {{ -7,  0,  8,  4,  6, -1, -5,  8, 17,  2,  5,},
      { 20, 10,-17,-12,  4, -1, -4, -6, -7, 12, 20,},
      },
    };
    jumpFrames = new int[][] {
    {  2, -6,-15, -7,  1, -2, -3, 11, 19,  3, 12,},
    { 13,  5,-22,-13,  2,-10,-14,-14,-20, 11, 20,},
    };
    if(enhanced) {
      title = GameContext.getStrings().getString("boss2_3");
      maxHp = 10;
      // In enhanced mode the boss has more hp, a shorter kick cycle and faster shots;
      // lastAttackIndex is set only in normal mode.
      kickLimit = 160;
      kickScale = 0.7d;
    }else {
      maxHp = 7;
      kickLimit = 200;
      kickScale = 0.3d;
      lastAttackIndex = 14;
    }
    bossPaint = new RgbColor(230,110,210);
    color = bossPaint;
    setShape(idleShape);
    vx = 2;
    centerX = (minX + maxX) / 2;
    moveFrames = 50;
    gravity = 0.8d;
  }
  @Override
  protected int computeDamage(int damage, GameSprite source) {
    int flag = source.getFlagsWithoutStopBit();
    // Damage from a source whose flags are 101 or 115 is raised to maxHp.
    if(flag != 101 && flag != 115) {
      return damage;
    }
    return maxHp;
  }
  @Override
  protected void onPatternSet(int pattern) {
    idleTimer = 0;
    if(pattern == 0) {
      setVelocity(0, 0);
      setShape(idleShape);
    }else if(pattern == 1) {
      // jump to the far side of the arena
      int x = (centerX < screenX ? minX : maxX);
      // The jump crosses to the far edge in moveFrames frames. Launch vy is -(50/2)·0.8 = -20, so
      // under gravity 0.8 the boss peaks after about 25 frames and lands after about 50.
      setVelocity((x - posX) / moveFrames, (- moveFrames / 2) * gravity);
      setShape(jumpFrames);
      setDodging(true);
      if(enhanced) {
        // When enhanced, half of the jumps bounce.
        bounces = GameContext.getRandom().nextInt(2) == 0;
      }
    }
  }
  @Override
  protected void updateBehavior() {
    // Once started, the timer counts every frame; onPatternSet resets it to 0.
    if(idleTimer > 0) {
      idleTimer++;
    }
    if(stage == -1) {
      if(phase == 0) {
        if(game.getScreenLeftX() + 100 <= screenX) {
          setPosX(game.getScreenLeftX() + 100);
          setVx(0);
          this.setPhase(1);
        }
      }else if(phase == 1) {
        if(age == 100) {
          setPattern(PATTERN_ENTRY);
        }
      }
    }else if(stage == 0) {
      faceMine();
      // level is the damage taken so far; it speeds up both the shots and the cycle.
      int level = maxHp - hp;
      if(age == 30) {
        setShape(attackFrames[0]);
      }else if(age == 60) {
        setShape(attackFrames[1]);
        double x = this.getX(6);
        double y = screenY;
        double angle = this.mirrored ? 0 : Math.PI;
        // The shot speed is level·kickScale + 4; for example, normal mode after 3 hits gives 3·0.3
        // + 4 = 4.9.
        TextShot shot = new TextShot(x, y, angle, level * kickScale + 4, this, enhanced);
        this.addChild(shot);
        game.playSound("kick");
      }else if(age == 90) {
        setShape(idleShape);
      }else if(age >= kickLimit - level * 6) {
        this.age = 0;
      }
      if(idleTimer == 0 && MathUtil.abs(this.screenX - mine.getScreenX()) < 500) {
        idleTimer = 1;
      }
      if(250 < idleTimer) {
        this.setPattern(1);
      }
    }else if(stage == 1) {
      // The jump ends on landing.
      if(! dodging) {
        this.setPattern(0);
      }
    }
  }
  @Override
  public int[][] getEntryFrames(int page) {
    return new int[][] {
      {  5, -7,-16, -7,  0, -4, -6, -2,-12, -3, -6,},  
      {  20, 10,  4,  4,  4, -3, -4,-14,-13, 10, 20,},
    };
  }
  @Override
  public void returnToIdle() {
    // In stage 100, with the mine closer than 300 px, the boss jumps instead of going idle.
    if(stage == 100) {
      if(MathUtil.abs(this.screenX - mine.getScreenX()) < 300) {
        this.setPattern(1);
        return;
      }
    }
    super.returnToIdle();
  }
}
