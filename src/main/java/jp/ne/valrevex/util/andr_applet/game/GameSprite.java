/*
 * Models one moving, hittable game object. Each update applies velocity plus a decaying push,
 * resolves overlaps against a list of LightSource obstacles, clamps or bounces the sprite inside
 * the view, and advances its age and hit animation. While hp is positive the sprite moves
 * normally. Once hp reaches zero, the next update moves it into the acted state, where age counts
 * up toward lifetime until isLifetimeOver ends it. Contact between two sprites is tested with
 * canHit and overlaps, then processHit deals damage in both directions and fires the onHit and
 * onContact hooks.
 */
package jp.ne.valrevex.util.andr_applet.game;

import jp.ne.valrevex.util.andr_applet.BitmapImage;
import jp.ne.valrevex.util.andr_applet.GameContext;
import jp.ne.valrevex.util.andr_applet.GameView;
import jp.ne.valrevex.util.andr_applet.GraphicsPainter;
import jp.ne.valrevex.util.andr_applet.MathUtil;
import jp.ne.valrevex.util.andr_applet.ObjectList;
import jp.ne.valrevex.util.andr_applet.RandomHelper;
import jp.ne.valrevex.util.andr_applet.RgbColor;

public class GameSprite {

  /**
   * burst sound
   */
  protected String burstSound = "burst";
  /**
   * hit sound
   */
  protected String hitSound = "hit";

  /**
   * Previous and current positions, in both world and screen coordinates, start at the same point
   * so the first frame shows no jump. Screen values are truncated by the cast, so x = 10.7 gives
   * screenX 10.
   */
  public GameSprite(double x, double y, int f) {
    flags = f;
    prevX = posX = x;
    prevY = posY = y;
    prevScreenX = screenX = (int) x;
    prevScreenY = screenY = (int) y;
    visible = true;
    maxHp = 1;
    hp = 1;
    damage = 1;
    scale = 1.0;

    // Each update removes dampingRate * dampingFactor from the push, so with these defaults a push
    // of 2 is gone after four updates.
    dampingRate = 0.5;
    dampingFactor = 1;
    ageStep = 1.0;
    hitInterval = 10;
    cycleLength = 20;
    lifetime = 100;
    setMaxSpeed(1.0);
    // Because end is fixed at 0, the array has one slot and the loop sets weights[0] to 1.0.
    int end = 0;
    weights = new double[end - 0 + 1];
    for (int i = end; i >= 0; i--) {
      weights[i - end] = 1.0;
    }
  }

  /**
   * Returns the direction from the first point to the second in radians, in -pi..pi as Math.atan2
   * gives it; from (0,0) to (0,1) the result is pi/2.
   */
  public double angleBetween(double x1, double y1, double x2, double y2) {
    return Math.atan2( y2 - y1, x2 -x1);
  }

  public double angleToObject(GameSprite s) {
    return Math.atan2( s.posY - posY, s.posX - posX);
  }

  public double angleToPoint(double px, double py) {
    return Math.atan2( py - posY, px - posX);
  }

  /**
   * Fetches the view's mine sprite on every call, so getMine must return a sprite whenever this is
   * used.
   */
  public double angleToMine() {
    GameSprite mine = GameContext.getGame().getMine();
    return angleBetween(posX, posY, mine.posX, mine.posY);
  }

  public void setVelocity(double vx, double vy) {
    this.vx = vx;
    this.vy = vy;
  }

  /**
   * Hook that turns the incoming damage v from attacker s into the amount takeDamage subtracts.
   * The base returns v unchanged.
   */
  protected int computeDamage(int v, GameSprite s) {
    return v;
  }

  /////////////////////////////////
  // アングル
  /////////////////////////////////
  public void setVelocityDegrees(int a, double speed) {
    // Converts degrees to radians. For example, 90 gives pi/2, which makes vx about 0 and vy equal
    // to speed.
    setVelocityRadians(a * Math.PI / 180, speed);
  }

  public void setVelocityRadians(double a, double speed) {
    vx = Math.cos(a) * speed;
    vy = speed * Math.sin(a);
  }

  ////////////////////////////////////
  // 位置
  ////////////////////////////////////

  public void setPos(double x, double y) {
    // The cast truncates here, whereas update rounds, so 2.6 becomes screen 2 now but 3 after the
    // next update.
    screenX = (int) x;
    posX = x;
    screenY = (int) y;
    posY = y;
  }

  public void setPosX(double p) {
    screenX = (int) p;
    posX = p;
  }

  public void setPosY(double p) {
    screenY = (int) p;
    posY = p;
  }

  /**
   * Pushes add up. Update damps them toward zero every frame and adds them to the position on top
   * of velocity.
   */
  public void addPush(double x, double y) {
    pushX += x;
    pushY += y;
  }

  public double getPosX() {
    return posX;
  }

  public double getVx() {
    return vx;
  }

  public double getPosY() {
    return posY;
  }

  public double getVy() {
    return vy;
  }

  public int getScreenX() {
    return screenX;
  }

  public int getScreenY() {
    return screenY;
  }

  /**
   * draw calls this before rendering, so drawRing is centred on the screen position from the
   * latest draw.
   */
  protected void savePreviousScreenPos() {
    prevScreenX = screenX;
    prevScreenY = screenY;
  }

  ////////////////////////////////
  // オブジェクト同士の関連付け
  ////////////////////////////////

  public int getHitWidth() {
    return hitWidth;
  }

  public void setHitWidth(int w) {
    hitWidth = w;
  }

  public int getHitHeight() {
    return hitHeight;
  }

  public void setHitHeight(int h) {
    hitHeight = h;
  }

  public double getScale() {
    return scale;
  }

  /**
   * Both sprites need positive hp and neither may be disabled. A zero hit width or height disables
   * hitting only when it is on this sprite; the other sprite's box is used only inside overlaps.
   */
  public boolean canHit(GameSprite s) {
    if (hp <= 0) {
      return false;
    }
    if (s.hp <= 0) {
      return false;
    }
    if (hitWidth == 0 || hitHeight == 0) {
      return false;
    }
    if (disabled || s.disabled) {
      return false;
    }
    return overlaps(s);
  }

  public void setDisabled(boolean d) {
    disabled = d;
  }


  ////////////////////////////////
  // アニメーション
  ////////////////////////////////

  public int getWidth() {
    return width;
  }

  public void setWidth(int w) {
    width = w;
  }

  public int getHeight() {
    return height;
  }

  public void setHeight(int h) {
    height = h;
  }

  /**
   * takeDamage sets hitFrame to 1, and advanceFrame counts it up until cycleLength resets it
   * to 0, so this is true for the length of the hit animation.
   */
  public boolean isAnimating() {
    return hitFrame != 0;
  }

  public int getAge() {
    return age;
  }

  public void setVisible(boolean v) {
    visible = v;
  }

  public void setDrawOffscreen(boolean d) {
    drawOffscreen = d;
  }

  /////////////////////////////////
  // フラグ
  /////////////////////////////////

  public boolean hasShieldFlag() {
    return (flags & 0x1000) != 0;
  }

  public boolean hasPassFlag() {
    return (flags & 0x2000) != 0;
  }

  public boolean hasClampFlag() {
    return (flags & 0x4000) != 0;
  }

  public boolean hasStopFlag() {
    return (flags & 0x8000) != 0;
  }


  public int getFlags() {
    return flags;
  }

  /**
   * Returns the flags with bit 0x4000 cleared and leaves the stored flags unchanged.
   */
  public int getFlagsWithoutClampBit() {
    return flags & (~0x4000);
  }

  public int getFlagsWithoutStopBit() {
    return flags & (~0x8000);
  }

  ////////////////////////////////////////
  // ヒットポイント
  ////////////////////////////////////////

  public int getMaxHp() {
    return maxHp;
  }

  public int getDamage() {
    return damage;
  }

  public void setDamage(int d) {
    damage = d;
  }

  public int getHp() {
    return hp;
  }

  public void setHp(int h) {
    hp = h;
  }

  public double getMaxSpeed() {
    return maxSpeed;
  }

  public void setMaxSpeed(double s) {
    maxSpeed = s;
  }


  //////////////////////////////////////////////
  // 位置変更
  //////////////////////////////////////////////


  public boolean overlaps(GameSprite s) {
    // Treats the truncated screen positions as box centres and uses the sum of the half hit sizes
    // on each axis. With hit widths 10 and 20, w is 15, so centres 14 apart overlap and centres 15
    // apart do not, because the bounds are strict.
    int diffX, diffY, w, h;

    diffX = screenX - s.screenX;
    diffY = screenY - s.screenY;

    w = (hitWidth + s.hitWidth) >> 1;
    h = (hitHeight + s.hitHeight) >> 1;

    return (-w < diffX && diffX < w && -h < diffY && diffY < h);
  }


  public boolean isOffScreen() {
    GameView v = GameContext.getGame();
    Camera c = v.getViewCamera();
    int viewWidth = v.getDrawWidth();
    int viewHeight = v.getDrawHeight();

    //フル画面の場合の処理
    int minX, maxX, minY, maxY;
    // Without a camera the view spans 0..drawWidth. With a camera, its position is the view
    // centre: camera x 500 with width 400 gives 300..700, then the sprite's full width is added on
    // each side.
    if (c == null) {
      minX = -width;
      maxX = viewWidth + width;
      minY = -height;
      maxY = viewHeight + height;
    } else {

      int cx = (int) c.getX();
      int cy = (int) c.getY();
      maxX = cx + (viewWidth / 2) + width;
      maxY = cy + (viewHeight / 2) + height;
      minY = cy - (viewHeight / 2) - height;
      minX = cx - (viewWidth / 2) - width;
    }
    if ((minX <= screenX && screenX <= maxX) &&
      (minY <= screenY && screenY <= maxY)) {
      return false;
    }
    return true;
  }

  public boolean isLifetimeOver() {
    // Requires acted, so a sprite whose hp is still above zero never expires by age, however old
    // it is.
    return acted && lifetime <= age;
  }

  public boolean isExpired() {
    return isLifetimeOver();
  }

  public void clearDrawn() {
    drawn = false;
  }

  public void setVx(double v) {
    vx = v;
  }

  public void setVy(double v) {
    vy = v;
  }

  public void setPushX(double p) {
    pushX = p;
  }

  public void setPushY(double p) {
    pushY = p;
  }


  public double distanceSquared(GameSprite s) {
    double dx = s.posX - posX;
    double dy = s.posY - posY;
    return dx * dx + dy * dy;
  }


  /**
   * The hook runs before phase is assigned, so an override can still read the old phase.
   */
  public void setPhase(int v) {
    onPhaseChanged(v);
    phase = v;
    age = 0;
    activeCount = 0;
  }

  /**
   * Ends the sprite at once. activate zeroes hp, age is set to lifetime so isLifetimeOver is
   * immediately true, and finalize releases its bitmaps.
   */
  public void destroy() {
    activate();
    activeCount = age = lifetime;
    finalize();
  }

  /**
   * Besides age and activeCount, a new pattern also resets phase to 0.
   */
  public void setPattern(int c) {
    onPatternSet(c);
    stage = c;
    phase = 0;
    age = 0;
    activeCount = 0;
  }

  public void setState(int s) {
    state = s;
  }

  protected void beforeUpdate() {
  }

  /**
   * When hp is zero or less there is no velocity, collision or clamping. The first such update
   * shifts the sprite once and calls onActivate, and later updates only advance age. Otherwise the
   * steps run in this order: damp push, resolve obstacles, move, clamp, round the screen position,
   * possibly destroy off screen, age, animate.
   */
  public void update(ObjectList<LightSource> otherList) {
    // Cleared at the start of every frame so that takeDamage applies at most one knockback per
    // sprite per frame.
    reacted = false;
    GameView view = GameContext.getGame();
    if (hp <= 0) {
      if (acted) {
        //爆破アニメーション
        onAnimate();
        // activeCount is still zero only on the first acted update, so the burst sound plays once.
        if (activeCount == 0) {
          view.addSoundEffect(burstSound);
        }
        activeCount += ageStep;
        // With useFraction, age is the truncated running sum of ageStep: ageStep 0.5 gives ages 0,
        // 1, 1, 2. Without it, age rises by one per update whatever ageStep is.
        age = (useFraction) ? (int) activeCount : age + 1;
      } else {
        // Reached when hp hit zero without activate being called, for example through takeDamage.
        activeCount = age = 0;
        posX += vx;
        posY += vy;
        screenX = (int) posX;
        screenY = (int) posY;
        onActivate();
        acted = true;
      }
      return;
    }
    prevX = posX;
    prevY = posY;
    beforeUpdate();
    Camera c = view.getViewCamera();
    int viewWidth = view.getDrawWidth();
    int viewHeight = view.getDrawHeight();

    //ダンピング処理―x
    if (pushX != 0) {
      // Decay stops at zero and never flips the sign: a pushX of 0.3 with a 0.5 step would become
      // -0.2, so it is set to 0 instead.
      if (pushX > 0) {
        setPushX(pushX - dampingRate * dampingFactor);
        if (pushX < 0) {
          setPushX(0);
        }
      } else {
        setPushX(pushX + dampingRate * dampingFactor);
        if (pushX > 0) {
          setPushX(0);
        }
      }
      // A push that would carry the current screen position past the margin-inset view edge is
      // dropped entirely, not shortened.
      if (clampsToView) {

        int minX, maxX;
        if (c == null) {
          minX = LightSource.getMargin();
          maxX = viewWidth - LightSource.getMargin();
        } else {
          int cx = (int) c.getX();
          minX = cx - (viewWidth / 2) + LightSource.getMargin();
          maxX = cx + (viewWidth / 2) - LightSource.getMargin();
        }
        if (screenX + pushX < minX) {
          setPushX(0);
        } else if (maxX < screenX + pushX) {
          setPushX(0);
        }
      }
    }

    //ダンピング処理―y
    if (pushY != 0) {
      if (pushY > 0) {
        setPushY(pushY - dampingRate * dampingFactor);
        if (pushY < 0) {
          setPushY(0);
        }
      } else if (pushY < 0) {
        setPushY(pushY + dampingRate * dampingFactor);
        if (pushY > 0) {
          setPushY(0);
        }
      }
      if (clampsToView) {
        int minY, maxY;
        if (c == null) {
          minY = LightSource.getMargin();
          maxY = viewHeight - LightSource.getMargin();
        } else {
          int cy = (int) c.getY();
          minY = cy - (viewHeight / 2) + LightSource.getMargin();
          maxY = cy + (viewHeight / 2) - LightSource.getMargin();
        }
        if (screenY + pushY < minY) { //上
          setPushY(0);
        } else if (maxY < screenY + pushY) { //下
          setPushY(0);
        }
      }
    }

    //オブジェクト衝突判定
    resolveCollisions(otherList);

    //移動
    posX += vx + pushX;
    // Movement uses velocity and push as they stand after collision handling, which may have
    // zeroed an axis and already moved the sprite flush against an obstacle.
    posY += vy + pushY;
    //クランプ
    if (clampsToView) {
      // Keeps the whole box inside the view: width 40 in a 320-wide view with no camera limits
      // posX to 20..300.
      int hiddenX = width >> 1;
      int hiddenY = height >> 1;

      int minX = hiddenX, maxX, minY = hiddenY, maxY;
      if (c == null) {
        maxX = viewWidth - hiddenX;
        maxY = viewHeight - hiddenY;
      } else {
        int cx = (int) c.getX();
        int cy = (int) c.getY();
        maxX = cx + (viewWidth / 2) - hiddenX;
        maxY = cy + (viewHeight / 2) - hiddenY;
        minY = cy - (viewHeight / 2) + hiddenY;
        minX = cx - (viewWidth / 2) + hiddenX;
      }

      // At an edge the push on that axis is always cleared. Velocity is zeroed if stopsOnWall,
      // negated if reversesOnWall, and otherwise kept, so the sprite keeps pressing against the
      // edge.
      if (posX < minX) {
        posX = minX;
        setPushX(0);
        if (stopsOnWall) {
          setVx(0);
        } else {
          if (reversesOnWall) {
            setVx(vx * -1);
          }
        }
      } else if (maxX < posX) {
        posX = maxX;
        setPushX(0);
        if (stopsOnWall) {
          setVx(0);
        } else {
          if (reversesOnWall) {
            setVx(vx * -1);
          }
        }
      }
      if (posY < minY) {
        posY = minY;
        setPushY(0);
        if (stopsOnWall) {
          setVy(0);
        } else {
          if (reversesOnWall) {
            setVy(vy * -1);
          }
        }
      } else if (maxY < posY) {
        posY = maxY;
        setPushY(0);
        if (stopsOnWall) {
          setVy(0);
        } else {
          if (reversesOnWall) {
            setVy(vy * -1);
          }
        }
      }
    }
    // Tests screenX and screenY, which have not yet been updated for this frame's move, and
    // bounces by negating velocity. The inset is 11/20 of the size, so width 40 gives 22 before
    // the margin is applied.
    if (keepsInMargin) {
      int hiddenX = (width * 11) / 20;
      int hiddenY = (height * 11) / 20;

      int margin = LightSource.getMargin();
      int minX, maxX, minY, maxY;
      if (c == null) {
        minX = hiddenX + margin;
        maxX = viewWidth - hiddenX - margin;
        minY = hiddenY + margin;
        maxY = viewHeight - hiddenY - margin;
      } else {
        int cx = (int) c.getX();
        int cy = (int) c.getY();
        maxX = cx + (viewWidth / 2) - hiddenX - margin;
        maxY = cy + (viewHeight / 2) - hiddenY - margin;
        minY = cy - (viewHeight / 2) + hiddenY + margin;
        minX = cx - (viewWidth / 2) + hiddenX + margin;
      }

      // 範囲外に出たら跳ね返す
      if (screenX < minX) {
        posX = minX;
        setVx(vx * -1);
      } else if (maxX < screenX) {
        posX = maxX;
        setVx(vx * -1);
      }
      if (screenY < minY) {
        posY = minY;
        setVy(vy * -1);
      } else if (maxY < screenY) {
        posY = maxY;
        setVy(vy * -1);
      }

    }
    screenX = (int) MathUtil.roundHalfUp(posX);
    screenY = (int) MathUtil.roundHalfUp(posY);


    //死亡判定
    if (!persistent) {
      // Non-persistent sprites that leave the widened view are destroyed, and they skip ageing and
      // animation for this frame.
      if (isOffScreen()) {
        destroy();
        return;
      }
    }


    if (hp > 0) {
      activeCount += ageStep;
      age = (useFraction) ? (int) activeCount : age + 1;
      // Restarts age if it has gone negative, as a negative ageStep or int overflow would cause.
      if (age < 0) {
        activeCount = age = 0;
      }
    }

    advanceFrame();
  }

  /**
   * The pass bit makes this sprite ignore the contact unless the target has the shield bit. Each
   * side is damaged only if the other side's damage is positive and the receiver is not passive.
   * On top of that, either the receiver must not be in its hit animation, or the attacker must be
   * aggressive, or the attacker must be repeating and the receiver's hitFrame a multiple of its
   * hitInterval.
   */
  public void processHit(GameSprite target) {
    if (hasPassFlag() && !target.hasShieldFlag()) {
      return;
    }

    boolean damaged;
    boolean wasHurt = true;

    //自分に対する攻撃
    if (target.damage > 0 && !passive) {
      if (shielded) {
        handleShieldHit(target);
        damaged = false;
      } else if (!isAnimating() || target.aggressive || (target.repeating && (hitFrame % target.hitInterval == 0))) {
        playHitEffect(target);
        takeDamage(target.damage, target);
        damaged = true;
      } else {
        damaged = false;
      }
    } else {
      // A zero-damage side calls onContact on itself instead of dealing damage.
      if (target.damage == 0) {
        target.onContact(this);
      }
      damaged = false;
    }

    //相手に対する攻撃
    if (damage > 0 && !target.passive) {
      if (!target.shielded && (!target.isAnimating() || aggressive || (repeating && (target.hitFrame % hitInterval == 0)))) {
        playHitEffectFrom(target);
        target.takeDamage(damage, this);
      } else {
        wasHurt = false;
      }
    } else {
      if (damage == 0) {
        onContact(target);
      }
      wasHurt = false;
    }

    // onHit runs on whichever sprite dealt damage, with the damaged sprite as argument, and only
    // after both directions are settled.
    if (damaged) {
      target.onHit(this);
    }
    if (wasHurt) {
      onHit(target);
    }

  }

  protected void handleShieldHit(GameSprite target) {
    if (target.hasShieldFlag()) {
      playHitEffect(target);
    }
  }

  /**
   * onActivate fires only on the first activation, and age restarts so the lifetime count begins
   * now.
   */
  public void activate() {
    hp = 0;
    if (!acted) {
      onActivate();
    }
    acted = true;
    activeCount = age = 0;
  }

  /**
   * hp is floored at 0, which lets advanceFrame's hp == 0 check match. Knockback comes from the
   * attacker's getRecoil methods, which return 0 in this class.
   */
  public void takeDamage(int v, GameSprite attacker) {
    int real = computeDamage(v, attacker);
    hp -= real;
    if (hp < 0) {
      hp = 0;
    }
    hitFrame = 1;
    // ノックバックは1フレームに1回だけ
    if (!reacted) {
      addPush(attacker.getRecoilX(this), attacker.getRecoilY(this));
      reacted = true;
    }
  }

  public double getRecoilX(GameSprite target) {
    return 0;
  }

  public double getRecoilY(GameSprite target) {
    return 0;
  }

  /**
   * The matrix push and pop keep any translation made by render from affecting other sprites.
   */
  public void draw(GraphicsPainter g) {
    if (!visible) {
      return;
    }
    if (isExpired()) {
      return;
    }
    if (!drawOffscreen && isOffScreen()) {
      return;
    }

    savePreviousScreenPos();
    g.pushMatrix();    //保存変換

    if (acted) {
      render(g);
    } else {
      renderInactive(g);
    }
    g.popMatrix();    //回復変換


  }

  /**
   * The radius shrinks linearly from width to 0 as frame goes from 0 to lifetime: width 40,
   * lifetime 100 and frame 25 give r = 30. Lifetime must be nonzero. Types other than 6 and 7 keep
   * the current colour.
   */
  protected void drawRing(GraphicsPainter g, int frame) {

    int r = width * (lifetime - frame) / lifetime;
    if (type == 6) {
      g.setColorStyle(RgbColor.white);
    } else if (type == 7) {
      g.setColorStyle(RgbColor.black);
    }
    g.fillOval(prevScreenX - r, prevScreenY - r, 2 * r, 2 * r);
  }

  protected void render(GraphicsPainter g) {
    drawShape(g, age);
  }


  protected void onPatternSet(int v) {
  }

  protected void onPhaseChanged(int newPhase) {
  }


  /**
   * While the hit animation runs, updateAnimation is called with the counter at 1..cycleLength-1,
   * then the counter resets. When hp is exactly zero the counter cycles 0, 1, 2 instead.
   */
  protected void advanceFrame() {
    if (hitFrame > 0) {
      updateAnimation();
      if (cycleLength <= ++hitFrame) {
        hitFrame = 0;
      }
    }
    if (hp == 0) {
      hitFrame = (hitFrame + 1) % 3;
    }
  }

  /**
   * Only when parts is set, a random bitmap index and jitter offsets are chosen when age - 1 is a
   * multiple of 3 (ages 1, 4, 7 and so on). parts must be non-empty for nextInt.
   */
  protected void updateAnimation() {
    // 3フレームごとに表示パーツと揺れ位置をランダムに変える
    if (parts != null && (age - 1) % 3 == 0) {
      RandomHelper r = GameContext.getRandom();
      partIndex = r.nextInt(parts.length);
      offsetX = r.nextSigned(spread / 2);
      offsetY = r.nextSigned(spread / 2);
    }
  }

  /**
   * Types 6 and 7 draw a ring, type 8 draws two stars, and any other type draws nothing here.
   */
  protected void drawShape(GraphicsPainter g, int frame) {
    drawn = true;
    if (type == 6 || type == 7) {
      drawRing(g, frame);
    } else if (type == 8) {
      // Ten star vertices alternate between the outer radius and half of it, starting at angle
      // -pi/2 and stepping pi/5. The outer radius is width/5, but at least 20.
      int max = 5;
      int[][] star = new int[2][2 * max];
      int outer = 20;
      if (width / max >= 20) {
        outer = width / max;
      }
      int inner = outer / 2;
      for (int i = 0; i < max; i++) {  //星形の頂点
        int index = 2 * i;
        double radian = index * Math.PI / max - (Math.PI / 2);

        star[0][index] = (int) (outer * Math.cos(radian));
        star[1][index] = (int) (outer * Math.sin(radian));
        double moved = radian + Math.PI / (max);
        star[0][index + 1] = (int) (inner * Math.cos(moved));
        star[1][index + 1] = (int) (inner * Math.sin(moved));
      }
      // The vertical offset is a parabola in frame: 0 at frame 0 and lowest at frame 15, where
      // -22.5 truncates to -22. The two stars also move frame pixels apart on each side.
      int starY = (int) ((frame - 15) * (frame - 15) * 0.1 - 22.5);
      g.translate(screenX + frame, screenY + starY);
      // The two stars switch between yellow and pale green every 8 age ticks, always showing
      // opposite colours.
      g.setColorStyle((age % 16 < 8) ? RgbColor.yellow : new RgbColor(200, 255, 200));
      g.fillPolygon(star[0], star[1]);
      // Each translate is undone explicitly, so the second star starts from the same origin.
      g.translate(-(screenX + frame), -(screenY + starY));

      g.translate(screenX - frame, screenY + starY);
      g.setColorStyle((8 <= age % 16) ? RgbColor.yellow : new RgbColor(200, 255, 200));
      g.fillPolygon(star[0], star[1]);
      g.translate(-(screenX - frame), -(screenY + starY));
    }

  }

  protected void renderInactive(GraphicsPainter g) {
    //不活動状態の場合
  }

  public void onContact(GameSprite target) {
  }

  public void onHit(GameSprite target) {
  }

  protected void onActivate() {
  }

  protected void onAnimate() {
  }

  protected void playHitEffect(GameSprite target) {
    if (!hasPassFlag() && !hasClampFlag()) {
      GameContext.getGame().addSoundEffect(hitSound);
    }
  }

  /**
   * Plays the target's hit sound, and only when the target has the shield bit and this sprite
   * lacks the pass bit.
   */
  protected void playHitEffectFrom(GameSprite target) {
    if (!hasPassFlag() && target.hasShieldFlag()) {
      GameContext.getGame().addSoundEffect(target.hitSound);
    }
  }

  /**
   * Returns the sprite to full hp and the pre-acted state. Position, velocity and push are left
   * unchanged.
   */
  public void reset() {
    hp = maxHp;
    acted = false;
    activeCount = age = 0;
    hitFrame = 0;
    drawn = false;
  }

  /**
   * parts2D entries are null-checked but parts entries are not, so parts must hold no nulls.
   */
  @Override
  public void finalize() {
    if (parts2D != null) {
      for (int i = 0; i < parts2D.length; i++) {
        for (int j = 0; j < parts2D[i].length; j++) {
          if (parts2D[i][j] != null) {
            parts2D[i][j].release();
          }
        }
      }
    }
    if (parts != null) {
      for (int i = parts.length - 1; i >= 0; i--) {
        parts[i].release();
      }
    }
  }


  /**
   * One step of velocity plus push, with no damping, collision or clamping. The screen position is
   * truncated rather than rounded.
   */
  public void moveByVelocity() {
    prevX = posX;
    prevY = posY;
    posX += vx + pushX;
    posY += vy + pushY;
    screenX = (int) posX;
    screenY = (int) posY;
  }

  /**
   * Tests the position this frame's velocity and push would reach against every obstacle, highest
   * index first. Each overlap pushes the sprite out on one side. Returns the lowest overlapping
   * index, or -1 when locked, when the list is null, when nothing overlapped, or when isBlocked
   * undoes the move.
   */
  public int resolveCollisions(ObjectList<LightSource> otherList) {
    if (locked) {
      return -1;
    }
    if (otherList == null) {
      return -1;
    }

    double oldX = posX;
    double oldVx = vx;
    double newX = oldX + oldVx + pushX;
    double oldY = posY;
    double oldVy = vy;
    double newY = oldY + oldVy + pushY;

    // width / 2 is integer division before widening, so a width of 41 gives 20.0.
    double WIDTH_HALF = width / 2;
    double HEIGHT_HALF = height / 2;

    int ind = otherList.size() - 1;
    int index = -1;

    ////////////////////////////////
    //障害物リスト
    ////////////////////////////////
    LightSource obs;
    double obsX, obsY;
    double obsW2, obsH2;
    for (int i = ind; i >= 0; i--) {
      obs = otherList.get(i); //障害物
      if (collidesAll || obs != null && !obs.isExpired()) {
        obsX = obs.posX;
        obsY = obs.posY;
        obsW2 = obs.width / 2;
        obsH2 = obs.height / 2;

        double halfW = WIDTH_HALF + obsW2;
        double halfH = HEIGHT_HALF + obsH2;
        // Overlap is tested at the intended new position using the sum of half sizes on each axis.
        if ((MathUtil.abs(newX - obsX) < halfW
          && MathUtil.abs(newY - obsY) < halfH)) { //overlap
          // 押し出す向き: 1 = 障害物の右(下)側, -1 = 左(上)側, 0 = 押し出さない
          int sideX;
          int sideY;

          this.onCollideWith(obs);
          obs.onCollideWith(this);

          // If x already overlapped before moving, only y is corrected, and the reverse holds for
          // y.
          if (MathUtil.abs(posX - obsX) < halfW) { //移動前から水平方向に重なっている
            sideY = (obsY < posY) ? 1 : -1;
            sideX = 0;
          } else if (MathUtil.abs(posY - obsY) < halfH) { //移動前から垂直方向に重なっている
            sideY = 0;
            sideX = (obsX < posX) ? 1 : -1;
          } else {
            // 障害物の横の辺に届いた時点での縦方向の距離
            double s = (MathUtil.abs(posX - obsX) - halfW) / MathUtil.abs(vx + pushX);
            double jy = MathUtil.abs(posY + s * (vy + pushY) - obsY);
            if (vy == 0 && pushY == 0) {
              sideY = (obsY < posY) ? 1 : -1;
              sideX = 0;
            } else if (MathUtil.abs(jy - halfH) < 0.00001) {
              sideY = (obsY < posY) ? 1 : -1;
              sideX = (obsX < posX) ? 1 : -1;
            } else if (jy < halfH) {
              sideY = (obsY < posY) ? 1 : -1;
              sideX = 0;
            } else {
              sideY = 0;
              sideX = (obsX < posX) ? 1 : -1;
            }
          }

          ///////////////////////////////////////////
          if (sideX == 1) {
            // Places the sprite flush against the chosen face, half sizes apart, and zeroes that
            // axis's velocity and push.
            setPosX(obsX + obsW2 + WIDTH_HALF);
          } else if (sideX == -1) {
            setPosX(obsX - obsW2 - WIDTH_HALF);
          }
          if (sideX != 0) {
            setVx(0);
            setPushX(0);
          }
          ///////////////////////////////////////////
          if (sideY == 1) {
            setPosY(obsY + obsH2 + HEIGHT_HALF);
          } else if (sideY == -1) {
            setPosY(obsY - obsH2 - HEIGHT_HALF);
          }
          if (sideY != 0) {
            setVy(0);
            setPushY(0);
          }
          //////////////////////////////////////////////
          index = i;
        }
      }
    }
    // snapPosition and isBlocked see only the lowest-index overlapping obstacle, along with the
    // pre-collision position and velocity. A rollback restores position and velocity, but any push
    // zeroed in the loop stays zero.
    if (index != -1) {
      snapPosition(otherList.get(index), oldX, oldY, oldVx, oldVy);
      if (isBlocked(otherList.get(index), oldX, oldY, oldVx, oldVy)) {
        setPos(oldX, oldY);
        vx = oldVx;
        vy = oldVy;
        index = -1;
      }
    }
    return index;
  }

  public void onCollideWith(GameSprite other) {
  }

  /**
   * Gets the pre-move position and velocity. Returning true cancels the collision response, and
   * the base never does.
   */
  public boolean isBlocked(LightSource dest, double oldX, double oldY, double oldVx, double oldVy) {
    return false;
  }

  /**
   * Does nothing when either velocity component is above 100 in magnitude. Otherwise, any axis the
   * resolution moved by more than 100 from its start goes back to its old position.
   */
  protected void snapPosition(LightSource dest, double oldX, double oldY, double oldVx, double oldVy) {
    if (MathUtil.abs(oldVx) > 100 || MathUtil.abs(oldVy) > 100) {
      return;
    }
    if (100 < MathUtil.abs(oldX - posX)) {
      setPosX(oldX);
    }
    if (100 < MathUtil.abs(oldY - posY)) {
      setPosY(oldY);
    }
  }

  protected int state;
  protected boolean repeating;
  protected boolean aggressive;
  protected double maxSpeed;
  /**
   * Set by activate or by the first update with hp at or below zero, and cleared by reset.
   */
  protected boolean acted;
  protected int type;
  protected boolean shielded;
  protected boolean disabled;
  protected boolean passive;
  protected boolean paused;
  protected boolean locked;
  protected boolean frozen;
  protected boolean persistent;
  protected boolean clampsToView;
  protected boolean stopsOnWall;
  protected boolean reversesOnWall;
  protected boolean keepsInMargin;
  protected boolean collidesAll;
  protected BitmapImage[][] parts2D;
  protected BitmapImage parts[];
  protected int spread;
  protected int partIndex;
  protected int offsetX, offsetY;
  protected boolean drawn;
  protected boolean reacted;
  protected int width, height;
  protected boolean drawOffscreen;
  protected int hitWidth, hitHeight;
  protected int stage;
  protected int phase;
  protected double vx, vy;
  /**
   * Temporary displacement added to movement each update and damped toward zero. Knockback lands
   * here.
   */
  protected double pushX, pushY;
  /**
   * Frames since activation or since the last phase or pattern change. It drives lifetime expiry
   * and the frame passed to drawShape.
   */
  protected int age;
  protected double activeCount;
  protected boolean useFraction;
  /**
   * Hit-animation counter: 0 when idle, started at 1 by takeDamage.
   */
  protected int hitFrame;

  protected int flags;
  protected double prevX, prevY, posX, posY;
  /**
   * Integer positions used for overlap, off-screen and drawing tests. The prev values are captured
   * at the last draw.
   */
  protected int screenX, screenY, prevScreenX, prevScreenY;
  protected boolean visible;
  protected int maxHp;
  protected int hp;
  protected int damage;
  protected double scale;
  protected double dampingRate;
  protected double dampingFactor;
  protected double ageStep;
  protected int hitInterval;
  protected int cycleLength;
  protected int lifetime;
  protected double weights[];
}
