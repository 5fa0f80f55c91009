/*
 * Runs a boss made of one main body and two fist copies of the same class, built by the body's
 * constructor, which link back to it through parent. Each frame the body updates its fists while
 * stage is negative, and it also passes executeSequence and onActivate on to them. The fists pass
 * any damage they take on to the body. Behaviour is a state machine on stage and phase, with age
 * compared against frame thresholds. onPatternSet prepares each pattern, updateBehavior advances
 * it, and returnToIdle chooses the next one. alpha and particles carry the vanish-and-reappear
 * effect across the update and drawing methods.
 */
package app.stage;

import jp.ne.valrevex.util.andr_applet.DropPoint;
import jp.ne.valrevex.util.andr_applet.GameContext;
import jp.ne.valrevex.util.andr_applet.GraphicsPainter;
import jp.ne.valrevex.util.andr_applet.MathUtil;
import jp.ne.valrevex.util.andr_applet.MathUtil2;
import jp.ne.valrevex.util.andr_applet.ObjectList;
import jp.ne.valrevex.util.andr_applet.RandomHelper;
import jp.ne.valrevex.util.andr_applet.RgbColor;
import jp.ne.valrevex.util.andr_applet.game.GameSprite;
import app.game.objects.HaniwaTree;
import app.game.objects.MovingSprite;
import app.enemy.BranchRing;

/**
 * Sets the body's colour to the same RgbColor instance as bossPaint, and mirrors every instance at
 * construction.
 */
public class Boss2Enemy extends BossEnemy2 {

  private BranchRing rocket;
  /**
   * Two keyframes, each a pair of x and y arrays of eleven coordinates. interpolate blends them
   * over ten frames during the punch phases of stage 1.
   */
  private int[] [] [] punchShapes = new int[] [] [] {{{-7, 1, 24, 18, -1, 7, 10, -1, -4, 10, 12}, {20, 12, 8, 2, 3, -6, -8, -1, -12, 10, 20}},
      {{-13, -8, -27, -17, -1, -6, -8, 6, 7, 1, 12}, {20, 9, -5, -4, 3, -6, -8, 1, -9, 12, 20}}};

  /**
   * Keyframes in the same layout as punchShapes, blended while stage 2 fires its five-shot spread
   * in the air.
   */
  private int[] [] [] volleyShapes = new int[] [] [] {{{-1, -9, 28, 16, -1, 5, 4, -6, -7, 3, 12}, {10, 2, -17, -12, 1, -12, -15, -5, -15, 10, 20}},
      {{-1, -5, -17, -7, 4, 1, 1, 10, 8, 3, 12}, {10, 0, 6, -4, 4, -9, -12, 0, -9, 10, 20}}};

  private Boss2Enemy parent;//自分がサブ人格の時に、親がセットする(通常は自分で構築)
  /**
   * Only a root body built with doActivate gets fists. Everywhere else these stay null, which is
   * why every cascade checks leftFist.
   */
  private Boss2Enemy leftFist;
  private Boss2Enemy rightFist;


  /**
   * Opacity from 0 to 255 that applyColor passes to the painter. Stage 4 lowers it by 10 per frame
   * and stage 5 raises it again.
   */
  private int alpha;
  /**
   * Kept off-screen at x -420 and used only by the non-enhanced stage -1 entry, which shakes it,
   * launches it and drops it.
   */
  private HaniwaTree rocketPunch;
  /**
   * Replaced with three random points every third frame in stage 4. renderInactive draws each
   * point as a 40-pixel yellow line.
   */
  private ObjectList<DropPoint> particles;
  /**
   * Holds hitWidth as it stood at the end of construction. It restores the width after stage 0
   * multiplies it by eight, and again on each new pattern.
   */
  private int savedHitWidth;
  /**
   * Random wait of 100 to 199 frames, set when pattern 4 begins. Stage 4 switches to pattern 5
   * once age reaches it.
   */
  private int reappearAge;
  /**
   * Counts returnToIdle calls made during stage 2, so that a different pattern can be chosen on
   * every third call.
   */
  private int comboCount;
  /**
   * Builds a root body at offset 0 with no parent.
   */
  public Boss2Enemy(double x, boolean doActivate) {
    this(x, doActivate, 0, null);
  }

  /**
   *
   * @param pos 拳の位置
   * @param par 親
   */
  public Boss2Enemy(double x, boolean doActivate, int pos, Boss2Enemy par) {
    // The position given to super is replaced below by setPos or setPosX.
    super(0, 0, doActivate);
    parent = par;
    if (doActivate) {
      title = GameContext.getStrings().lookupString("boss2_10_4");
      maxHp = 14;
      // Fists are spaced 90 apart to the right of the body: with x = 0, the body sits at 100 and
      // the fists at 190 and 280. The y value places the top edge one height above the screen top.
      setPos(100.0 + x + pos * 90, game.getScreenTopY() - height);
      setActive(true);
      setShape(flyShape);
      // Only an instance with no parent creates fists, so the fists never build fists of their own
      // and construction cannot recurse.
      if (par == null) {
        leftFist = new Boss2Enemy(x, doActivate, 1, this);
        game.addEnemy(leftFist);
        rightFist = new Boss2Enemy(x, doActivate, 2, this);
        game.addEnemy(rightFist);
      }
    } else {
      setPosX(-420);
      maxHp = 8;
      setShape(idleShape);
      lastAttackIndex = 9 * 2 - 1;
    }
    mirrored = true;
    color = bossPaint = new RgbColor(95, 130, 20);
    alpha = 255;
    rocketPunch = new HaniwaTree(-420.0, 0.0, true);
    particles = new ObjectList<>();
    // Runs after the field initialisers and the super constructor, so it records whatever hitWidth
    // those left.
    savedHitWidth = hitWidth;
  }

  @Override
  protected int computeDamage(int damage, GameSprite other) {
    int flags = other.getFlagsWithoutStopBit();
    if (flags == 103 || flags == 123) {
      return maxHp; // 即時
    }
    return damage;
  }

  @Override
  protected void drawShape(GraphicsPainter painter) {
    super.drawShape(painter);
    if (rocket != null) {
      rocket.drawBranches(painter);
    }
  }

  @Override
  protected void renderInactive(GraphicsPainter painter) {
    if (stage == 5) {
      painter.setColorStyle(RgbColor.black);
      painter.fillRect(prevScreenX - width / 2 + 2, prevScreenY - height / 2 + 2, width - 4, height - 4);
      painter.pushStrokeWidth();
      painter.setStrokeWidth(4);
      painter.setColorStyle(new RgbColor(170, 80, 20));
      painter.drawRectOutline(prevScreenX - width / 2 + 2, prevScreenY - height / 2 + 2, width - 4, height - 4);
      painter.popStrokeWidth();

      if (25 <= age) {
        double a = 1.0 - (age - 25.0) / 25.0;
        if (a < 0) {
          a = 0;
        }
        int y = MathUtil2.round(20 * MathUtil.sin(a * Math.PI));
        int x = -width / 2 + MathUtil2.round((2 * width) * a);
        int[] [] poly = new int[] [] {{width / 2, x, x, width / 2}, {-height / 2, -height / 2 - y, height / 2 + y, height / 2}};
        // Moves the polygon's corner offsets from body-relative coordinates to screen coordinates.
        int i = poly[0].length - 1;
        while (0 <= i) {
          poly[0] [i] += prevScreenX;
          poly[1] [i] += prevScreenY;
          --i;
        }
        painter.setColorStyle(new RgbColor(190, 100, 40));
        painter.fillPolygonFromPairs(poly);
      }
    }
    // The base drawing is skipped only during the non-enhanced entry in phases 0 and 1. During
    // those phases the rocketPunch sprite below is what shows.
    if (enhanced || stage != -1 || 2 <= phase) {
      super.renderInactive(painter);
    }
    if (stage == -1 && !enhanced) {
      rocketPunch.draw(painter);
    }
    if (stage == 4) {
      // Particles keep being refreshed until age 50 but are drawn only before age 26. At 10 per
      // frame, alpha reaches 0 on the 26th frame.
      if (age < 26) {
        painter.pushStrokeWidth();
        painter.setStrokeWidth(2);
        painter.setColorStyle(RgbColor.yellow);
        int i = particles.size() - 1;
        while (0 <= i) {
          DropPoint particle = particles.get(i);
          int x = MathUtil2.round(particle.getX());
          int y = MathUtil2.round(particle.getY());
          painter.drawLine(x, y, x, y + 40);
          --i;
        }
        painter.popStrokeWidth();
      }
    } else if (stage == 5) {
      // Mirrors the closing panel: a rises from 0 to 1 over 25 frames, opening the panel as the
      // body appears.
      if (age < 25) {
        double a = (double) age / 25;
        if (1.0 < a) {
          a = 1.0;
        }
        int y = MathUtil2.round(20 * MathUtil.sin(a * Math.PI));
        int x = -width / 2 + MathUtil2.round((2 * width) * a);
        int[] [] poly = new int[] [] {{width / 2, x, x, width / 2}, {-height / 2, -height / 2 - y, height / 2 + y, height / 2}};
        int i = poly[0].length - 1;
        while (0 <= i) {
          poly[0] [i] += prevScreenX;
          poly[1] [i] += prevScreenY;
          --i;
        }
        painter.setColorStyle(new RgbColor(190, 100, 40));
        painter.fillPolygonFromPairs(poly);
      }
    }
  }

  @Override
  protected void onPatternSet(int pattern) {
    disabled = false;
    fixed = false;
    if (savedHitWidth != 0) {
      hitWidth = savedHitWidth;
    }
    damage = 0;
    gravity = 0.1;
    locked = false;
    switch (pattern) {
      case 0:
        // While stage is still negative, only the root body restarts its fists' sequences.
        if (parent == null && stage < 0) {
          if (leftFist != null) {
            leftFist.executeSequence();
            rightFist.executeSequence();
          }
        }
        setVelocity(0, 0);
        faceMine();
        setShape(idleShape2);
        if (target == null || !target.isSolid()) {
          return;
        }
        break;
      case 1:
        if (target == null || !target.isSolid()) {
          return;
        }
        break;
      case 4:
        particles.clear();
        disabled = true;
        // nextInt(100) adds 0 to 99, so the wait lies between 100 and 199 frames.
        reappearAge = 100 + GameContext.getRandom().nextInt(100);
        return;
      case 5:
        disabled = true;
        // Collects every HaniwaTree and MovingSprite on the map and picks one at random as the
        // spot to reappear.
        ObjectList<GameSprite> objects = game.getObjects();
        ObjectList<GameSprite> list = new ObjectList<>();
        for (int i = objects.size() - 1; 0 <= i; --i) {
          GameSprite sprite = objects.get(i);
          if (sprite instanceof HaniwaTree || sprite instanceof MovingSprite) {
            list.add(sprite);
          }
        }
        int i = GameContext.getRandom().nextInt(list.size());
        GameSprite sprite = list.get(i);
        double y;
        double x;
        if (sprite instanceof HaniwaTree) {
          x = sprite.getScreenX();
          // The y used for a tree is the same value stage 5 compares against to choose the
          // standing frame instead of the flying one.
          y = -MathUtil2.round(height / 2);
        } else {
          x = sprite.getScreenX();
          // Places the body so that its top lines up with the top of the chosen sprite.
          y = sprite.getScreenY() - sprite.getHeight() / 2 + height / 2;
        }
        setPos(x, y);
        faceMine();
        playSound("door");
        return;
      default:
        return;
    }
    locked = true;
    setVy(1);
    setActive(true);
  }

  @Override
  protected void updateBehavior() {
    // Only the root drives its fists' updates, and only while stage is negative.
    if (parent == null && leftFist != null && stage < 0) {
      leftFist.update(game.getMap().getObstacles());
      rightFist.update(game.getMap().getObstacles());
    }
    if (stage == -1) {
      if (enhanced) {
        switch (phase) {
          case 0:
            if (dodging) {
              return;
            }
            setPhase(1);
            break;
          case 1:
            // The enhanced entry waits for dodging to finish, then holds phase 1 until age 100
            // before handing over to pattern -2.
            if (age == 100) {
              setPattern(PATTERN_ENTRY);
            }
        }
      } else {
        switch (phase) {
          case 0:
            if (age == 80) {
              setPhase(1);
            }
            break;
          case 1:
            // Moves the sprite to screenX + 2 at ages that are multiples of 6, and to screenX - 2
            // three frames later, so it shakes before launch.
            int interval = age % 6;
            if (interval == 0) {
              rocketPunch.setPosX(screenX + 2);
            } else if (interval == 3) {
              rocketPunch.setPosX(screenX - 2);
            }
            if (age == 140) {
              faceMine();
              // Launches upward at speed 6 and sideways at 2 toward the facing side. Phase 2 then
              // adds 0.1 to vy each frame and destroys the sprite once its y passes 200.
              rocketPunch.setVelocity(2 * (mirrored ? -1 : 1), -6);
              playSound("rocket_punch");
              setPhase(2);
            }
            break;
          case 2:
            rocketPunch.setVy(rocketPunch.getVy() + 0.1);
            rocketPunch.moveByVelocity();
            if (200 < rocketPunch.getScreenY()) {
              rocketPunch.destroy();
            }
            if (age == 160) {
              setPattern(PATTERN_ENTRY);
            }
            break;
        }
      }
    } else {
      switch (stage) {
        case 0:
          switch (phase) {
            case 0:
              if (age == 10) {
                locked = false;
              }
              if (dodging) {
                return;
              }
              locked = false;
              setVelocity(0, 0);
              // The ring's x is shifted by one toward the facing side and then by four more.
              addChild(new BranchRing(screenX + (mirrored ? -1 : 1) + 4, screenY - height / 2 + 30, 6, 117, this));
              playSound("rocket");
              // Multiplies hitWidth by eight and gives the body contact damage. Phase 1 undoes
              // both at age 100 and returns to idle at age 180.
              hitWidth *= 8;
              damage = 1;
              setPhase(1);
              break;
            case 1:
              if (age == 100) {
                hitWidth = savedHitWidth;
                damage = 0;
                disabled = false;
              } else if (age == 180) {
                returnToIdle();
              }
          }
          break;
        case 1:
          switch (phase) {
            case 0:
              if (age == 10) {
                locked = false;
              }
              if (dodging) {
                return;
              }
              locked = false;
              setVelocity(0, 0);
              setShape(punchShapes[0]);
              setPhase(1);
              break;
            case 1:
              faceMine();
              // 耐久力が半分を切ると構えが短くなる
              boolean weakened = hp < MathUtil2.round(maxHp / 2);
              if (weakened && age == 30 || !weakened && age == 50) {
                setPhase(2);
              }
              break;
            default:
              if (2 > phase) {
                break;
              }
              // Each phase from 2 to 6 fires one shot at age 10 and moves to the next phase at age
              // 20. Phase 6 cannot advance, so it waits until age 60 and then returns to idle.
              interpolate(punchShapes, age, 10);
              if (age == 10) {
                // Aims horizontally toward the facing side, then adds nextSigned(7) as a number of
                // degrees, converted to radians.
                double theta = mirrored ? 0 : Math.PI;
                theta += GameContext.getRandom().nextSigned(7) * (Math.PI / 180.0);
                BranchShot shot = new BranchShot(getPosX(), getPosY(), theta, 12, this);
                shot.setEnhanced(hp < MathUtil2.round(maxHp / 2));
                addChild(shot);
                playSound("punch");
              } else if (age == 20) {
                if (phase < 6) {
                  setPhase(phase + 1);
                }
              } else if (age == 60) {
                returnToIdle();
              }
              break;
          }
          break;
        case 2:
          switch (phase) {
            case 0:
              if (dodging) {
                return;
              }
              setShape(flyShape);
              faceMine();
              // Jumps at vy -11 under gravity 0.2. Raising y by one pixel before phase 1 starts is
              // part of the jump set-up.
              gravity = 0.2;
              setVx(mirrored ? 1 : -1);
              setVy(-11);
              setPosY(screenY - 1);
              setPhase(1);
              break;
            case 1:
              // Once vy turns positive, the top of the jump has passed, so the body freezes in the
              // air and starts charging.
              if (0 < vy) {
                setVelocity(0, 0);
                fixed = true;
                setPhase(2);
              }
              break;
            case 2:
              interpolate(volleyShapes, age, 10);
              if (age == 10) {
                for (int i = 0; i < 5; ++i) {
                  // Fires five shots spread from about 1.3265 rad in steps of about 0.1222 rad, so
                  // the last one leaves at about 1.8151 rad.
                  BranchShot shot = new BranchShot(getPosX(), getPosY(), i * 0.12217304763960307 + 1.3264502315156905, 12, this);
                  shot.setEnhanced(hp < MathUtil2.round(maxHp / 2));
                  addChild(shot);
                }
                playSound("punch");
              } else if (age == 20) {
                fixed = false;
                setVx(mirrored ? 1 : -1);
                setShape(flyShape);
                setPhase(3);
              }
              break;
            case 3:
              if (dodging) {
                return;
              }
              returnToIdle();
              break;
          }
          break;
        case 4:
          setVelocity(0, 0);
          if (0 < alpha) {
            alpha -= 10;
            if (alpha < 0) {
              alpha = 0;
            }
          }
          if (age == 1) {
            playSound("hotoke");
          }
          if (age < 50 && age % 3 == 0) {
            particles.clear();
            RandomHelper random = GameContext.getRandom();
            for (int i = 0; i < 3; ++i) {
              // Each point lies within width/4 of the centre horizontally. It also rises by age/4
              // on top of a random height offset, so the column climbs over time.
              int x = screenX + random.nextSigned(width / 4);
              int y = screenY - random.nextInt(height / 2) - age / 4;
              particles.add(new DropPoint(x, y));
            }
          }
          if (reappearAge <= age) {
            setPattern(5);
          }
          break;
        case 5:
          // The standing frame is used only at the height where pattern 5 places the body on a
          // tree.
          if (screenY == -MathUtil2.round(height / 2)) {
            setShape(idleShape);
          } else {
            setShape(flyShape);
          }
          setVelocity(0, 0);
          if (alpha < 255) {
            alpha += 10;
            if (255 < alpha) {
              alpha = 255;
            }
          }
          // Forces full opacity at age 50, whatever the fade-in reached, and then chooses the next
          // pattern.
          if (age == 50) {
            alpha = 255;
            returnToIdle();
          }
          break;
      }
    }
  }

  @Override
  public void takeDamage(int power, GameSprite sprite) {
    super.takeDamage(power, sprite);
    // 拳が受けたダメージは本体にも反映する
    if (parent != null) {
      // When the loss would bring the parent to zero or below, the parent's own takeDamage handles
      // it. Otherwise only its hit points are lowered.
      int newHP = parent.getHp() - power;
      if (newHP <= 0) {
        parent.takeDamage(power, sprite);
      } else {
        parent.setHp(newHP);
      }
    }
  }

  @Override
  protected void tickEnergy() {
    // Fists are refilled to maxHp before the base logic runs, so damage to them counts only
    // through the parent.
    if (parent != null) {
      hp = maxHp;
    }
    super.tickEnergy();
  }

  @Override
  protected void onActivate() {
    super.onActivate();
    // Every fist whose hit points are not zero is activated and thrown away from Mine. The
    // direction adds π to its angle toward Mine, plus a small random tilt, and the speed is
    // nextInt(4) + 8.
    if (parent == null && leftFist != null) {
      RandomHelper random = GameContext.getRandom();
      if (leftFist.getHp() != 0) {
        leftFist.activate();
        double theta = leftFist.angleToMine() + Math.PI;
        theta += random.nextSigned(20) / 10.0 * (Math.PI / 180.0);
        leftFist.setVelocityRadians(theta, random.nextInt(4) + 8);
      }
      if (rightFist.getHp() != 0) {
        rightFist.activate();
        double theta2 = rightFist.angleToMine() + Math.PI;
        theta2 += random.nextSigned(20) / 10.0 * (Math.PI / 180.0);
        rightFist.setVelocityRadians(theta2, random.nextInt(4) + 8);
      }
    }
  }

  @Override
  public int[] [] getEntryFrames(int page) {
    // A request for page 9 gets the standing frame; any other page gets one fixed pose.
    if (page == 9) {
      return idleShape2;
    } else {
      return new int[] [] {{-5, -9, -7, -10, 1, -1, -3, 9, 13, 1, 12}, {20, 10, -9, 5, 7, -3, -6, -10, -19, 13, 20}};
    }
  }

  @Override
  public void drawStatus(GraphicsPainter g) {
    // Fists draw no status, so only the root body's status appears.
    if (parent != null) {
      return;
    }
    super.drawStatus(g);
  }

  /**
   * Java runs field initialisers before the constructor body, even though they are declared below
   * it, so the constructors see these frames already set.
   */
  private int[] [] flyShape = {
      {-1, -9, -7, -10, -1, -2, -3, 7, 1, 3, 12},
      {10, 2, -32, -22, 1, -12, -16, -21, -33, 10, 20}
  },
    idleShape2 = {
      {-11, -7, -13, -10, 3, -1, 2, 8, 10, -2, 12},
      {20, 10, -5, 5, 7, -3, -7, 4, -6, 14, 20}
  };

  @Override
  public void executeSequence() {
    super.executeSequence();
    // The root passes the call on to both fists, so the three start their sequences together.
    if (parent == null && leftFist != null) {
      leftFist.executeSequence();
      rightFist.executeSequence();
    }
  }

  @Override
  public void returnToIdle() {
    if (stage == 100) {
      comboCount = 0;
      setPattern(4);
      return;
    } else if (stage == 2) {
      // Stage 2 repeats itself until the third call. Then a draw of 0 to 2 has 2 mapped to 0, so
      // pattern 0 is twice as likely as pattern 1.
      if (++comboCount == 3) {
        comboCount = 0;
        int n = GameContext.getRandom().nextInt(3);
        if (n == 2) {
          n = 0;
        }
        setPattern(n);
      } else {
        setPattern(2);
      }
      return;
    }
    setPattern(GameContext.getRandom().nextInt(3));
  }

  @Override
  protected void applyColor(GraphicsPainter painter) {
    // Replaces the colour's alpha with the fade value from stages 4 and 5.
    painter.setColorStyle(new RgbColor(color.getRed(), color.getGreen(), color.getBlue(), alpha));
  }

  public void spawnRocket() {
    // Creates the ring only on the first call. Later calls do nothing, because nothing in this
    // class sets rocket back to null.
    if (rocket == null) {
      rocket = new BranchRing(screenX, screenY - height + 30, 0, 0, this);
      rocket.launchBranches();
      playSound("rocket");
    }
  }
}
