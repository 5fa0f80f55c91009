/*
 * Drives a boss enemy as a per-frame state machine on top of BossEnemy2. onPatternSet prepares
 * each new pattern: shape, velocity, spawned bullets or a dollar bag. updateBehavior then advances
 * the active pattern frame by frame through stage, phase and age. returnToIdle picks the next
 * pattern, and if the boss is off the ground it forces a descent first. Four orbs follow the boss
 * and are drawn over it. A short rush, started by the charge pattern, speeds up movement and shots
 * until its timer runs out. Whenever the player holds a UFO boss, the current attack is
 * interrupted for the hand-over pattern 5.
 */
package app.stage;

import app.enemy.EmptySprite;
import app.enemy.UfoBoss;
import app.mine.StageScene;
import app.stage2.OrbitEffect;
import app.stage2.SpikeBurst;

import jp.ne.valrevex.util.andr_applet.FontStyle;
import jp.ne.valrevex.util.andr_applet.GameContext;
import jp.ne.valrevex.util.andr_applet.GraphicsPainter;
import jp.ne.valrevex.util.andr_applet.MathUtil;
import jp.ne.valrevex.util.andr_applet.MathUtil2;
import jp.ne.valrevex.util.andr_applet.ObjectList;
import jp.ne.valrevex.util.andr_applet.RandomHelper;
import jp.ne.valrevex.util.andr_applet.RgbColor;
import jp.ne.valrevex.util.andr_applet.game.GameSprite;

public class BossEnemy extends BossEnemy2 {
  /**
   * Set when the rocket attack starts, to whether the player is to the right; the rocket stops as
   * soon as mirrored no longer matches it.
   */
  private boolean facingRight;
  /**
   * The point pattern 0 swings around.
   */
  private int centerX;
  private ObjectList<SpikeBurst> orbs;
  /**
   * Live UfoEnemy bullets; fireBullet caps their count, and updateBehavior drops those with zero
   * hp, which frees slots.
   */
  private ObjectList<UfoEnemy> bullets;
  /**
   * Set at the end of the charge pattern; it speeds up movement and shots and doubles the rocket
   * hand's damage. It is cleared only in onPatternSet once rushTimer has reached zero.
   */
  private boolean rushing;
  private int rushTimer;
  /**
   * Each frame table holds two rows of eleven point values; drawShape rewrites points 7 and 8 of
   * the current points relative to point 5 during the throw.
   */
  private int[][] standFrames = {
                            {1, -2, -16, -8, 0, 0, 2, 6, 14, 2, -2},
                            {20, 12, -9, -4, 4, -8, -12, -5, -10, 10, 20}};
  private int[][] rocketFrames = {                          
                            {28, 17, -26, -15, 6, -4, -8, 4, -7, 16, 28},
                            {-3, -3, -4, -4, -3, -3, -4, 3, 3, -2, -2}};
  private int[][] hurtFrames = {
                            {-12, -6, 4, -9, 0, 0, 3, 9, -5, 6, 12},
                            {20, 12, -27, -21, 4, -8, -13, -21, -27, 12, 20}};
  private int[][] chargeFrames = {
                            {0, -5, -5, -8, 0, 0, 1, 6, 1, 0, 0},
                            {18, 10, -12, -3, 4, -8, -12, -2, 1, 12, 20}};
  private RgbColor warningColor;
  private OrbitEffect chargeEffect;
  /**
   * The spawn y; returnToIdle treats any other screenY as airborne.
   */
  private int groundY;
  /**
   * Non-null only from the start of pattern 6 until the next pattern change or the end of the
   * throw.
   */
  private DollarBag dollar;
  private UfoBoss ufo;
  private EmptySprite hand;
  private int fireInterval;
  private boolean canTurn;
  
  public BossEnemy(double x, double y, boolean enhanced) {
    super(x, y, enhanced);
    groundY = MathUtil2.toInt(y);
    // Enhanced, it gets a title image and 12 hp; otherwise 10 hp and lastAttackIndex 19.
    if (enhanced) {
      title = GameContext.getStrings().lookupString("boss2_7");
      maxHp = 12;
    } else {
      maxHp = 10;
      lastAttackIndex = 19;
    }
    color = bossPaint = new RgbColor(240, 230, 0);
    setShape(standFrames);
    vx = 2;
    canTurn = true;
    orbs = new ObjectList<>();
    bullets = new ObjectList<>();
    // Places the orbs near the corners of the body; for width 60 the x offsets are -25, 15, 25 and
    // -15.
    int[] sx = {-width / 3 - 5, width / 3 - 5, width / 3 + 5, -width / 3 + 5};
    int[] sy = {-height / 6, height / 6, -height / 6, height / 6};
    // Starting frames 0, 9, 18 and 27 keep the four orbs out of step.
    int add = 9;
    for (int i = 0; i < 4; i++) {
      SpikeBurst sb = new SpikeBurst(sx[i], sy[i]);
      sb.setFrame(add * i);
      orbs.add(sb);
    }
    StageScene scene = (StageScene)game.getMap();
    // For example, left limit 0 and base x 800 give centerX 400.
    centerX = (scene.getLeftLimit() + scene.getBaseX()) / 2;
    warningColor = new RgbColor(255, 110, 0);
  }

  private final void fireBullet(double x) {
    // Caps live bullets at 3 when enhanced; otherwise at 2 after half health and 1 before. A call
    // over the cap does nothing.
    if (enhanced) {
      if (3 <= bullets.size()) return;
    } else {
      if ((halfHealthReached && 2 <= bullets.size())
          || (!halfHealthReached && 1 <= bullets.size())) return;
    }
    UfoEnemy b;
    bullets.add(b = new UfoEnemy(x));
    game.prependEnemy(b);
  }

  private final int chooseNextAttack() {
    RandomHelper r = GameContext.getRandom();
    // Draws n in 0..99 and maps bands to patterns; for example, enhanced at half health with n =
    // 50 gives pattern 2. Pattern 6 exists only when enhanced.
    int n = r.nextInt(100);
    if (enhanced) {
      if (halfHealthReached) {
        if (n < 20) {
          // If the current stage is 0, the lowest band falls through to nextIntRange(1, 4), so
          // this path never picks pattern 0 twice in a row.
          if (stage != 0) return 0;
        } else if (n < 40) {
          return 1;
        } else if (n < 60) {
          return 2;
        } else if (n < 80) {
          return 3;
        } else {
          return 6;
        }
      } else {
        if (n < 40) {
          if (stage != 0) return 0;
        } else if (n < 60) {
          return 1;
        } else if (n < 75) {
          return 2;
        } else if (n < 90) {
          return 3;
        } else {
          return 6;
        }
      }
    } else {
      if (halfHealthReached) {
        if (n < 30) {
          if (stage != 0) return 0;
        } else if (n < 55) {
          return 1;
        } else if (n < 75) {
          return 2;
        } else {
          return 3;
        }
      } else {
        if (n < 40) {
          if (stage != 0) return 0;
        } else if (n < 65) {
          return 1;
        } else if (n < 80) {
          return 2;
        } else {
          return 3;
        }
      }
    }
    return r.nextIntRange(1, 4);
  }
  
  public boolean isRushing() {
    return rushing;
  }
  
  public void clearOrbs() {
    orbs.clear();
  }
  
  @Override
  protected int computeDamage(int damage, GameSprite s) {
    // Hits whose flags, minus the stop bit, equal 104 or 114 deal maxHp; all other hits keep their
    // damage.
    int n = s.getFlagsWithoutStopBit();
    if (n == 104 || n == 114) {
      return maxHp;
    } else {
      return damage;
    }
  }

  @Override
  protected void onPatternSet(int pattern) {
    // Only pattern 5 and the second phase of the charge set this again.
    disabled = false;
    // A rush whose timer runs out in the middle of an attack lasts until the next pattern change.
    if (rushing && rushTimer == 0) {
      rushing = false;
      setColor(bossPaint);
    }
    if (chargeEffect != null) {
      chargeEffect.kill();
      chargeEffect = null;
    }
    // A bag still held when leaving the throw is destroyed if it is standing still; otherwise it
    // is launched to fly on, and the reference is dropped.
    if (stage == 6) {
      if (dollar != null) {
        if (dollar.getVx() == 0) {
          dollar.destroy();
        } else {
          dollar.launch();
        }
        dollar = null;
      }
    }
    switch (pattern) {
      case PATTERN_RECOVERY:
        fireBullet(screenX + 180);
        break;
      case 0:
        setShape(standFrames);
        // Heads toward centerX at 14, or 20 while rushing; for example, screenX 100 with centerX
        // 400 gives vx 14.
        setVelocity(((screenX < centerX) ? 1 : -1) * (rushing ? 20 : 14), 0);
        // After half health it fires one bullet near each screen edge; before that, one bullet at
        // the screen middle unless stage is -10 or 0.
        if (halfHealthReached) {
          fireBullet(game.getScreenRightX() - 120);
          fireBullet(game.getScreenLeftX() + 120);
        } else {
          switch (stage) {
            case PATTERN_RECOVERY:
              break;
            case 0:
              break;
            default:
              fireBullet((game.getScreenLeftX() + game.getScreenRightX()) / 2.0);
              break;
          }
        }
        break;
      case 1:
      case 4:
        setVelocity(0, 0);
        setShape(standFrames);
        break;
      case 2:
        // Used as the shot period in stage 2, phase 1.
        fireInterval = (rushing ? 44 : 50);
        setVelocity(0, 0);
        setShape(hurtFrames);
        break;
      case 3:
        setVelocity(0, 0);
        setShape(standFrames);
        break;
      case 5:
        disabled = true;
        setVelocity(0, 0);
        setShape(chargeFrames);
        break;
      case 6:
        setVelocity(0, 0);
        setShape(standFrames);
        // The bag spawns at the feet and phase 0 of stage 6 swings it around them.
        addChild(dollar = new DollarBag(getFootX(), getFootY(), this));
        playSound("pikin");
        break;
    }
  }
  
  @Override
  protected void updateBehavior() {
    for(int i = orbs.size() - 1; i >= 0; i--) {
      SpikeBurst s = orbs.get(i);
      s.setPosition(screenX, screenY);
      s.update();
    }
    // Runs backwards so that removing a bullet does not skip the next one.
    for (int i = bullets.size() - 1; i >= 0; i--) {
      UfoEnemy u = bullets.get(i);
      if (u.getHp() == 0) bullets.remove(u);
    }
    if (rushTimer > 0) rushTimer--;
    switch (stage) {
      // Entrance: once screenX reaches 100 px right of the screen's left edge it is pinned there,
      // and pattern -2 follows at age 100.
      case -1:
        switch(phase) {
          case 0:
          if (!(game.getScreenLeftX() + 100 <= screenX)) break;
          setPosX(game.getScreenLeftX() + 100);
          setVx(0);
          setPhase(1);
          break;
          
          case 1:
          if (age == 100) {
            setPattern(PATTERN_ENTRY);
          }
        }
        break;
      case 0:
        switch(phase) {
          // Phase 0 waits until the boss passes centerX in its direction of travel; phase 1 then
          // pulls vx back toward the center by 0.2 (0.4 while rushing) each frame, so it swings
          // about the center until age 300.
          case 0:
          // start accelerating once the center has been passed
          if (!(((0 < vx && centerX <= screenX) 
                  || (vx < 0 && screenX <= centerX)))) break;
          setPhase(1);
          break;
          case 1:
          vx = centerX <= screenX ? vx - (rushing ? 0.4 : 0.2) : vx + (rushing ? 0.4 : 0.2);
          if (age == 300) {
            returnToIdle();
          }
        }
        break;
      case 1:
        switch(phase) {
          case 0:
          // vy grows until screenY reaches -height/2, then the boss is clamped there and launches
          // as a rocket aimed at the player.
          vy += (rushing ? 0.4 : 0.2);
          if (-height / 2 <= screenY) {
            setPosY(-height / 2);
            setShape(rocketFrames);
            game.addSoundEffect("rocket");
            facingRight = (screenX < mine.getScreenX());
            mirrored = facingRight;
            // An invisible sprite that is kept one body height ahead of the direction of motion
            // and removed when the rocket stops.
            hand = new EmptySprite(screenX, screenY, height, width, 0, 0,
                                0, this);
            if (rushing) {
              hand.setDamage(hand.getDamage() * 2);
            }
            addChild(hand);
            setPhase(1);
          }
          break;
          case 1:
          // Accelerates toward the facing side until it hits half a width inside either screen
          // edge or the facing flips, then descends through pattern 4.
          vx += (facingRight ? 1 : -1) * ((rushing ? 0.55 : 0.3));
          hand.setPos(screenX + ((0 < vx) ? 1 : -1) * height, screenY);
          // stop at the screen edge, or when the facing has changed
          if (mirrored != facingRight
                  || (0 < vx && game.getScreenRightX() - (width / 2) <= screenX) 
                  || (vx < 0 && screenX <= game.getScreenLeftX() + (width / 2))) {
            setVx(0);
            hand.destroy();
            setShape(standFrames);
            setPattern(4);
          }
        }
        break;
      case 2:
        switch(phase) {
          case 0:
          // Waits for age 40, then fires three shots every fireInterval frames while age is below
          // 250. Power is 1 only when the boss is neither rushing nor enhanced.
          if (age == 40) {
            setPhase(1);
          }
          break;
          case 1:
          if (age < 250 && age % fireInterval == 0) {
            double v = rushing ? 14 : 8;
            int power = !rushing && !enhanced ? 1 : 2;
            addChild(new StarBullet(screenX, screenY, angleToMine(), v, power, 0, this));
            addChild(new StarBullet(screenX, screenY, angleToMine(), v, power, 1, this));
            addChild(new StarBullet(screenX, screenY, angleToMine(), v, power, 2, this));
          }
          if (age == 250) {
            returnToIdle();
          }
        }
        break;
      case 4:
        // descend back to the ground
        vy -= (rushing ? 0.4 : 0.2);
        if (screenY <= groundY) {
          setPosY(groundY);
          setVy(0);
          returnToIdle();
        }
        break;
      case 3:
        // shake in place while powering up
        if (age % 4 == 0) {
          setPosX(getScreenX() + 2);
        } else if (age % 4 == 2) {
          setPosX(getScreenX() - 2);
        }
        // Phase 0 starts the effect and sound at age 1, then locks the boss at age 30 after half
        // health or 50 before. Phase 1 flashes warningColor every 8 frames, and at age 40 starts a
        // rush of 200 frames, or 400 after half health.
        switch(phase) {
          case 0:
          if (age == 1) {
            chargeEffect = new OrbitEffect(screenX, screenY, 150);
            game.addEffect(chargeEffect);
            game.addSoundEffect("charge");
          } else if (age == (halfHealthReached ? 30 : 50)) {
            disabled = true;
            game.addSoundEffect("yooo");
            setPhase(1);
          }
          break;
          case 1:
          if (age % 8 == 0) {
            setColor(warningColor);
          } else if (age % 8 == 2) {
            setColor(bossPaint);
          }
          if (age == 40) {
            rushing = true;
            rushTimer = (halfHealthReached ? 400 : 200);
            setColor(warningColor);
            returnToIdle();
          }
        }
        break;
      case 5:
        // At age 80 the UFO is moved from the player to this boss, and this boss becomes the
        // UFO's handler.
        if (age == 30) {
          game.addSoundEffect("phone_call");
        } else if (age == 80) {
          mine.removeChild(ufo);
          addChild(ufo);
          ufo.setGameHandler(this);
        } else if (age == 120) {
          returnToIdle();
        }
        break;
      case 6:
        switch(phase) {
          // Phase 0 circles the bag at radius 70 around the feet for 80 frames.
          case 0:
            // swing the dollar bag around the feet
            double a = age * 0.8;
            dollar.setPos(getFootX() + MathUtil.cos(a) * 70, getFootY() + MathUtil.sin(a) * 70);
          if (age == 80) {
            setPhase(1);
          }
          break;
          case 1:
          int span = 15;
          // Phase 1 repeats a 30-frame cycle: with span 15 and sp 10, the bag is thrown at the
          // player at p 0, stops at p 10 and is sent back at p 20. chargeProgress rises as p/10
          // and then falls, so p 5 and p 25 both give 0.5.
          int p = (age - 1) % 30;
          int sp = span - 5;
          double x = getX(5);
          double y = getY(5);

          double v = halfHealthReached ? 34 : 28;
          if (p == 0) {
            mirrored = screenX < mine.getScreenX();
            chargeAngle = MathUtil.getAngle(
                    x, y, mine.getScreenX(), mine.getScreenY());
            dollar.setPos(x, y);
            dollar.setVelocityRadians(chargeAngle, v);
            playSound("money");
          }
          if (p == sp) {
            dollar.setVelocity(0, 0);
          } else if (p == span + 5) {
            dollar.setVelocityRadians(chargeAngle + Math.PI, v);
          }
          if (p < span + 5) {
            chargeProgress = (double)p / sp;
            if (1 < chargeProgress) chargeProgress = 1;
          } else {
            chargeProgress = (1 - (double)(p - span - 5) / sp);
            if (chargeProgress < 0) chargeProgress = 0;
          }
          // Ends only on the last frame of a cycle after age 120, so at least the cycles needed to
          // pass age 120 are thrown.
          if (p == 30 - 1 && 120 < age) {
            dollar.destroy();
            dollar = null;
            returnToIdle();
          }
          break;
        }
        break;
    }
    // Checked every frame outside stage 5, so a UFO boss held by the player interrupts any attack
    // and starts pattern 5.
    if (stage != 5) {
      ufo = mine.getUfoBoss();
      if (ufo != null) {
        ufo.setArmed(true);
        setPattern(5);
      }
    }
  }
  
  @Override
  public int[][] getEntryFrames(int page) {
    return standFrames;
  }

  @Override
  protected void onAnimate() {
    super.onAnimate();
    for(int i = orbs.size() - 1; i >= 0; i--) {
      SpikeBurst s = orbs.get(i);
      s.setPosition(screenX, screenY);
      s.update();
    }
  }
  
  private double chargeProgress, chargeAngle;
  
  @Override
  public void drawShape(GraphicsPainter g2, int[] xp, int[] yp, 
                               int px, int py, double r, boolean m) {
    if (stage == 6 && phase == 1) {
      // bend the throwing arm toward the current throw angle
      int len = MathUtil2.toInt(15 * chargeProgress) + 10;
      int off = len / 2;
      int bend = (mirrored ? 1 : -1) * MathUtil2.toInt(7 * (1 - chargeProgress));

      double d = chargeAngle;
      double s = MathUtil.sin(d);
      double c = MathUtil.cos(d);

      currentPoints[0][7] = currentPoints[0][5] + (mirrored ? -1 : 1) * 
          MathUtil2.toInt(off * c - bend * s);
      currentPoints[1][7] = currentPoints[1][5] + 
          (MathUtil2.toInt(off * s + bend * c));

      currentPoints[0][8] = currentPoints[0][5] + (mirrored ? -1 : 1) * 
          MathUtil2.toInt(len * c - 0 * s);
      currentPoints[1][8] = currentPoints[1][5] + 
          (MathUtil2.toInt(len * s + 0 * c));
      dollar.setPosition(getFootX(), getFootY());
    }
    super.drawShape(g2, xp, yp, px, py, r, m);
    // Orbs are drawn after the body, so they appear on top of it.
    for(int i = orbs.size() - 1; i >= 0; i--) {
      SpikeBurst s = orbs.get(i);
      s.draw(g2);
    }
    // Shows the speech bubble from age 40 to 89 of stage 5.
    if (stage == 5 && (40 <= age && age < 90)) {
      // speech bubble
      int x = px + 16;
      int y = py - 60;
      g2.setColorStyle(RgbColor.white);
      g2.fillRoundRect(x, y, 80, 26, 12, 12);

      int ax = 10;
      g2.fillPolygonFromPairs(new int[][]{
              {x + ax, x + ax * 2, x + ax * 4},
              {y + 26 + 10, y + 26, y + 26}
      });

      g2.setColorStyle(RgbColor.black);
      g2.applyPaintStyle(new FontStyle(16));
      String s = "@*&$%#";
      // Centers using the full text's width before truncation, so the partial text starts where
      // the full text will.
      x += (80 - g2.measureText(s))/2;
      // reveal the text a few characters at a time
      int t0 = age - 40;
      // Shows one character for t0 0 to 4, two for 5 to 9, three for 10 to 14, and the full text
      // after that.
      if (t0 < 15) {
        s = s.substring(0, MathUtil2.toInt(t0 / 5) + 1);
      }
      g2.drawText(s, x, y + 26 - 8);
    }
  }
  
  @Override
  public void returnToIdle() {
    // An airborne boss first descends through pattern 4, which calls this again on landing.
    if (groundY != screenY) {
      // get back to the ground before choosing the next attack
      setPattern(4);
    } else {
      if (stage != 0) {
        for(;;) {
          int n = chooseNextAttack();
          // Outside stage 0, a draw of the charge pattern 3 while rushing is redrawn; the stage 0
          // branch below keeps any draw.
          if (rushing && n == 3) continue;
          setPattern(n);
          break;
        }
      } else {
        setPattern(chooseNextAttack());
      }
    }
  }

  @Override
  protected void applyIdleAnimation() {
    // Keeps the frames of the positive stages instead of resetting to the idle shape.
    if (0 < stage) return;
    setShape(standFrames);
  }
}
