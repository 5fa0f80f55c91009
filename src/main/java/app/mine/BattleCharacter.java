/*
 * The series-2 player: a stick figure that walks and jumps toward taps, punches (upper half of a
 * target) or kicks (lower half) the target it is sent to, and uses the selected special. A special
 * code is 100 plus its button index and becomes the flags of the unit it launches, so bosses can
 * tell the attacks apart: 100 to 111 are the series-1 specials (the BattleUnit.createUnit kinds 2
 * to 13), and 112 to 125 are the boss attacks granted by getLastAttackIndex. While charging it
 * guards: each blocked hit bounces it back and uses one of getHitCount barriers, which refill over
 * time unless the barrier is infinite. Landed blows build rage; full rage powers it up for a while.
 * With the ath2 option every hit bounces off, and no boss special is granted.
 */
package app.mine;

import app.enemy.BouncingEnemy;
import app.enemy.BowlingCharacter;
import app.enemy.BranchRing;
import app.enemy.Elephant;
import app.enemy.EmptySprite;
import app.enemy.HaniwaSpirit;
import app.enemy.Hotoke;
import app.enemy.KickShoe;
import app.enemy.OptionDrone;
import app.enemy.RingShooter;
import app.enemy.RocketPunch;
import app.enemy.RocketPunch2;
import app.enemy.RotatingGuard;
import app.enemy.Spawner;
import app.enemy.ThunderColumn;
import app.enemy.TissueSprite;
import app.enemy.Turret;
import app.enemy.UfoBoss;
import jp.ne.valrevex.util.andr_applet.GameContext;
import jp.ne.valrevex.util.andr_applet.GraphicsPainter;
import jp.ne.valrevex.util.andr_applet.MathUtil;
import jp.ne.valrevex.util.andr_applet.ObjectList;
import jp.ne.valrevex.util.andr_applet.RgbColor;
import jp.ne.valrevex.util.andr_applet.game.GameSprite;

public class BattleCharacter extends TrackingUnit
{
  private static final int MAX_BARRIER = 3;
  private static final int BARRIER_TIME = 600;
  private static final int RAGE_MAX = 100;
  private static final int POWER_TIME = 600;
  private static final int REACH = 90;

  private int[][] restPose = {
      {-7, -4, -7, -4, 0, 0, 0, 4, 7, 4, 7},
      {20, 12, 5, -2, 4, -8, -15, -2, 5, 12, 20},
  };
  private int[][] walkPose = {
      {-12, -6, -8, -5, 0, 0, 0, 5, 8, 3, 6},
      {20, 12, 3, -2, 4, -8, -15, -2, 3, 12, 20},
  };
  private int[][] punchPose = {
      {-10, -5, -22, -12, 0, -1, -2, 5, 6, 4, 9},
      {20, 12, -8, -8, 4, -8, -15, -2, 4, 12, 20},
  };
  private int[][] kickPose = {
      {-24, -12, -8, -4, 0, 1, 2, 5, 8, 4, 7},
      {6, 6, 2, -3, 4, -8, -15, -2, 3, 12, 20},
  };
  private int[][] guardPose = {
      {-10, -8, -10, -10, 0, -2, -3, -6, -10, 4, 8},
      {20, 14, -10, -4, 6, -6, -13, -2, -10, 14, 20},
  };
  private int[][] jumpPose = {
      {-8, -10, -12, -8, 0, 0, 0, 8, 12, 6, 10},
      {16, 8, -10, -6, 4, -8, -15, -6, -10, 10, 14},
  };
  private int[][] hurtPose = {
      {-12, -6, 8, 4, 0, 3, 6, -4, -10, 6, 12},
      {20, 12, -6, -4, 4, -7, -13, -4, -8, 12, 20},
  };

  private RgbColor orangeColor = RgbColor.orange;
  private RgbColor grayColor = RgbColor.gray;
  private double gravity = 1.0;
  private boolean charging;
  private boolean infiniteBarrier;
  /** The ath2 option: every hit bounces off. */
  private boolean bouncing;
  /** Set while a launched fist is out; Boss2 clears it when it takes the fist. */
  private boolean waiting;
  private int barrierCount = MAX_BARRIER;
  private int barrierCharge;
  private int bounceTimer;
  private int rage;
  private int powerTimer;
  private int punchTimer;
  private boolean kicking;
  private int dashTimer;
  private boolean chasing;
  private double chaseX;
  private MovingTarget pendingTarget;
  private boolean pendingUpper;
  private Elephant summonedElephant;

  public BattleCharacter()
  {
    super(0, 0, 4096);
    setScale(1.4);
    damage = 0;
    cycleLength = 30;
  }

  private BattleView getView()
  {
    return (BattleView) GameContext.getGame();
  }

  public int[][] getRestPoseArray()
  {
    return restPose;
  }

  public RgbColor getOrangeColor()
  {
    return orangeColor;
  }

  public RgbColor getGrayColor()
  {
    return grayColor;
  }

  public void applyBodyColor()
  {
    getView().setBodyColor(this);
  }

  public void setGravity(double g)
  {
    gravity = g;
  }

  public ObjectList<GameSprite> getObjects()
  {
    return children;
  }

  public boolean isActive()
  {
    return !waiting && hp > 0;
  }

  public void setDisabled(boolean b)
  {
    waiting = b;
  }

  public boolean isCharging()
  {
    return charging;
  }

  public void setCharging(boolean b)
  {
    if (b && !canGuard())
    {
      return;
    }
    charging = b;
    if (b)
    {
      chasing = false;
      pendingTarget = null;
      vx = 0;
    }
  }

  public void stopCharge()
  {
    charging = false;
  }

  public boolean canGuard()
  {
    return hp > 0 && !charging && (infiniteBarrier || barrierCount > 0);
  }

  public void setInfiniteBarrier(boolean b)
  {
    infiniteBarrier = b;
  }

  public boolean hasInfiniteBarrier()
  {
    return infiniteBarrier;
  }

  public int getBarrierCount()
  {
    return barrierCount;
  }

  public int getHitCount()
  {
    return MAX_BARRIER;
  }

  /**
   * Progress of the next barrier while one is missing, 0 otherwise.
   */
  public double getBarrierRatio()
  {
    if (infiniteBarrier || barrierCount == MAX_BARRIER)
    {
      return 0;
    }
    return (double) barrierCharge / BARRIER_TIME;
  }

  /**
   * Rage filling up, or the power time left once it is full.
   */
  public double getRageRatio()
  {
    if (powerTimer > 0)
    {
      return (double) powerTimer / POWER_TIME;
    }
    return (double) rage / RAGE_MAX;
  }

  public boolean isPowered()
  {
    return powerTimer > 0;
  }

  public boolean isPunching()
  {
    return punchTimer > 0;
  }

  public boolean isBouncing()
  {
    return bouncing;
  }

  private void addRage(int n)
  {
    if (powerTimer > 0)
    {
      return;
    }
    rage += n;
    if (RAGE_MAX <= rage)
    {
      rage = 0;
      powerTimer = POWER_TIME;
      getView().addSoundEffect("ebifurya");
    }
  }

  /**
   * Pushes the player back from a blocked hit; a barrier is used unless the barrier is infinite or
   * the ath2 option is on, and the guard ends when none is left.
   */
  public void bounceOffBarrier(GameSprite s)
  {
    if (bounceTimer > 0)
    {
      return;
    }
    bounceTimer = 30;
    setPushX(mirrored ? -10 : 10);
    getView().addSoundEffect("barrier");
    addRage(20);
    if (!infiniteBarrier && !bouncing && charging)
    {
      barrierCount--;
      if (barrierCount <= 0)
      {
        barrierCount = 0;
        charging = false;
      }
    }
  }

  @Override
  public boolean canHit(GameSprite s)
  {
    boolean r = super.canHit(s);
    if (r && charging && s.getDamage() > 0)
    {
      bounceOffBarrier(this);
      return false;
    }
    return r;
  }

  @Override
  public void takeDamage(int v, GameSprite attacker)
  {
    if (bouncing || bounceTimer > 0)
    {
      bounceOffBarrier(attacker);
      return;
    }
    super.takeDamage(v, attacker);
    getView().addSoundEffect("my_damage");
    if (hp == 0)
    {
      clearChildren();
      currentShot = null;
      charging = false;
      chasing = false;
    }
  }

  /**
   * Walks toward x; a point well above the head also makes it jump when standing.
   */
  public void chaseTarget(double x, double y)
  {
    if (hp == 0 || charging || !isActive())
    {
      return;
    }
    pendingTarget = null;
    chasing = true;
    chaseX = x;
    if (!dodging && y < screenY - height / 2)
    {
      setPosY(screenY - 1);
      vy = -15;
      setDodging(true);
    }
  }

  /**
   * Attacks a tapped target: special 0 punches (upper) or kicks it, walking up to it first when it
   * is out of reach; any other code launches that special. Returns true when the attack starts.
   */
  public boolean receiveHit(MovingTarget target, double x, double y, boolean upper, int special)
  {
    if (hp == 0 || charging || !isActive())
    {
      return false;
    }
    mirrored = screenX < x;
    if (special == 0)
    {
      if (MathUtil.abs(target.getScreenX() - screenX) < REACH && MathUtil.abs(target.getScreenY() - screenY) < REACH)
      {
        strike(target, upper);
      }
      else
      {
        chaseTarget(target.getScreenX(), screenY);
        pendingTarget = target;
        pendingUpper = upper;
      }
      return true;
    }
    return useSpecial(special, target, x, y);
  }

  private void strike(GameSprite target, boolean upper)
  {
    int s = isPowered() ? 2 : 1;
    launch(new EmptySprite(target.getScreenX(), target.getScreenY(), (upper ? 30 : 50) * s, (upper ? 30 : 36) * s, 0, 0, upper ? 0 : 1, this));
    kicking = !upper;
    punchTimer = upper ? 8 : 15;
    chasing = false;
    pendingTarget = null;
    getView().addSoundEffect(upper ? "punch" : "kick");
    addRage(4);
  }

  private void launch(GameSprite unit)
  {
    if (currentShot != null && isPunching())
    {
      currentShot.destroy();
      removeChild(currentShot);
    }
    currentShot = unit;
    addChild(unit);
  }

  private boolean useSpecial(int code, MovingTarget target, double x, double y)
  {
    BattleView view = getView();
    double a = angleToPoint(x, y);
    int dir = mirrored ? 1 : -1;
    GameSprite u;
    switch (code)
    {
    case 100:
    case 105:
    case 106:
      u = new RingShooter(screenX + dir * 20, screenY - 10, a, 0, code, 1, this);
      break;
    case 101:
      u = new BowlingCharacter(screenX, screenY, code, this);
      break;
    case 102:
      u = new ThunderColumn(x, y, code, this);
      break;
    case 103:
      u = new OptionDrone(screenX, screenY, code, this);
      break;
    case 104:
      u = new Hotoke(screenX, screenY - 130, code, this);
      break;
    case 107:
      u = new BouncingEnemy(screenX, screenY - 20, 0, code, this);
      break;
    case 108:
      // shakes the ground: every standing target on screen is hit
      view.setScreenShakeState(true, 0);
      view.addSoundEffect("jinari");
      ObjectList<GameSprite> enemies = view.getEnemies();
      for (int i = enemies.size() - 1; i >= 0; i--)
      {
        GameSprite e = enemies.get(i);
        if (e instanceof MovingTarget && e.getHp() > 0 && !((MovingTarget) e).dodging && !e.isOffScreen())
        {
          e.takeDamage(1, this);
        }
      }
      return true;
    case 109:
      u = new UfoBoss(code, this);
      break;
    case 110:
      u = new KickShoe(x, y, code, this);
      break;
    case 111:
      u = new Turret(screenX, screenY - 20, a, code, this);
      break;
    case 112:
    case 116:
    case 120:
      RocketPunch2 fist = new RocketPunch2(getHandX(), getHandY(), a, 15, code, this);
      fist.setHeld(code == 120);
      u = fist;
      waiting = true;
      view.addSoundEffect("ufo_burst");
      break;
    case 113:
      u = new TissueSprite(getX(6), getY(6), a, 10, code, this);
      break;
    case 114:
      u = summonedElephant = new Elephant(mirrored ? view.getScreenLeftX() - 200 : view.getScreenRightX() + 200, 0, 2, code, this);
      view.addSoundEffect("elephant");
      break;
    case 115:
      u = new Spawner(screenX + dir * 60, 0, 10, code, this, mirrored);
      break;
    case 117:
      u = new BranchRing(screenX + dir * 4, screenY - height / 2 + 30, 6, code, this);
      break;
    case 118:
      // rushes at the target as a rocket
      u = new EmptySprite(screenX, screenY, 50, 40, 0, 0, code, this);
      setVelocityRadians(a, isPowered() ? 20 : 14);
      dashTimer = 30;
      view.addSoundEffect("rocket");
      break;
    case 119:
    case 121:
    case 123:
      // a heavy blow on the tapped target
      u = new EmptySprite(target.getScreenX(), target.getScreenY(), 80, 80, 0, 0, code, this);
      kicking = code == 121;
      punchTimer = 15;
      view.addSoundEffect(kicking ? "kick" : "punch");
      break;
    case 122:
      u = new RotatingGuard(screenX, screenY - 20, a, 24, code, this);
      break;
    case 124:
      u = new HaniwaSpirit(screenX, screenY, a, 8, 2, 0, this);
      break;
    case 125:
      u = new RocketPunch(screenX, screenY, mirrored ? 0 : Math.PI, 10, this);
      break;
    default:
      return false;
    }
    chasing = false;
    pendingTarget = null;
    launch(u);
    return true;
  }

  /**
   * The player's UFO (special 109) while it is out, else null.
   */
  public UfoBoss getUfoBoss()
  {
    for (int i = children.size() - 1; i >= 0; i--)
    {
      if (children.get(i) instanceof UfoBoss)
      {
        return (UfoBoss) children.get(i);
      }
    }
    return null;
  }

  /**
   * Hands over the elephant just summoned (special 114) once, for a boss that turns it back; null
   * otherwise.
   */
  public Elephant getElephant()
  {
    Elephant e = summonedElephant;
    summonedElephant = null;
    return e;
  }

  /**
   * True while a powered blow is out: a boss that checks it is knocked down.
   */
  public boolean isInRange()
  {
    return isPowered() && isPunching();
  }

  /**
   * A mushroom puts back every barrier, frees the player and lets it fall to the ground.
   */
  public void recoverToGround()
  {
    barrierCount = MAX_BARRIER;
    barrierCharge = 0;
    waiting = false;
    dashTimer = 0;
    if (vy < 0)
    {
      vy = 0;
    }
  }

  private void resetCommon(boolean ath2)
  {
    reset();
    clearDrawn();
    hp = maxHp = 1;
    bouncing = ath2;
    charging = false;
    waiting = false;
    chasing = false;
    pendingTarget = null;
    summonedElephant = null;
    punchTimer = bounceTimer = dashTimer = powerTimer = rage = 0;
    setVelocity(0, 0);
    setPushX(0);
    setPushY(0);
    mirrored = true;
    setShape(restPose);
    setPos(-getView().getDrawWidth() / 2, -height / 2);
  }

  public void resetForBattle()
  {
    BattleView view = getView();
    resetCommon(view.getSettingBoolean("ath2ava", false) && view.getSettingBoolean("ath2", false));
  }

  public void resetForTutorial()
  {
    resetCommon(false);
  }

  /**
   * A new run from the select screen starts with every barrier.
   */
  public void resetState()
  {
    barrierCount = MAX_BARRIER;
    barrierCharge = 0;
    rage = powerTimer = 0;
  }

  public void finishBattle()
  {
    clearChildren();
    currentShot = null;
    charging = false;
    chasing = false;
    pendingTarget = null;
    setVelocity(0, 0);
  }

  @Override
  protected void beforeUpdate()
  {
    super.beforeUpdate();
    vy += gravity;
    if (bounceTimer > 0)
    {
      bounceTimer--;
    }
    if (powerTimer > 0)
    {
      powerTimer--;
    }
    if (!infiniteBarrier && barrierCount < MAX_BARRIER && !charging && ++barrierCharge >= BARRIER_TIME)
    {
      barrierCount++;
      barrierCharge = 0;
    }
    if (punchTimer > 0 && --punchTimer == 0 && currentShot != null)
    {
      currentShot.destroy();
      removeChild(currentShot);
      currentShot = null;
    }
    if (waiting)
    {
      boolean fistOut = false;
      for (int i = children.size() - 1; i >= 0; i--)
      {
        fistOut |= children.get(i) instanceof RocketPunch2;
      }
      waiting = fistOut;
    }
    if (dashTimer > 0)
    {
      if (currentShot != null)
      {
        currentShot.setPos(screenX, screenY);
      }
      if (--dashTimer == 0)
      {
        setVelocity(0, vy);
        if (currentShot != null)
        {
          currentShot.destroy();
          removeChild(currentShot);
          currentShot = null;
        }
      }
      return;
    }
    if (pendingTarget != null)
    {
      if (pendingTarget.getHp() == 0)
      {
        pendingTarget = null;
        chasing = false;
      }
      else
      {
        chaseX = pendingTarget.getScreenX();
        if (MathUtil.abs(chaseX - screenX) < REACH && MathUtil.abs(pendingTarget.getScreenY() - screenY) < REACH)
        {
          mirrored = screenX < chaseX;
          strike(pendingTarget, pendingUpper);
        }
      }
    }
    double speed = isPowered() ? 6 : 4;
    if (chasing && !charging && punchTimer == 0)
    {
      double dx = chaseX - posX;
      if (MathUtil.abs(dx) <= speed)
      {
        vx = 0;
        chasing = false;
      }
      else
      {
        vx = dx < 0 ? -speed : speed;
      }
    }
    else
    {
      vx = 0;
    }
    StageScene map = (StageScene) getView().getMap();
    if (posX < map.getLeftLimit() + width / 2)
    {
      setPosX(map.getLeftLimit() + width / 2);
    }
    else if (map.getBaseX() - width / 2 < posX)
    {
      setPosX(map.getBaseX() - width / 2);
    }
  }

  @Override
  protected void renderInactive(GraphicsPainter g)
  {
    int[][] pose = restPose;
    if (charging)
    {
      pose = guardPose;
    }
    else if (punchTimer > 0)
    {
      pose = kicking ? kickPose : punchPose;
    }
    else if (dodging || dashTimer > 0)
    {
      pose = jumpPose;
    }
    else if (vx != 0 && age % 30 >= 15)
    {
      pose = walkPose;
    }
    if (isAnimating() && age % 8 < 4)
    {
      return;
    }
    g.setColorStyle(isPowered() && age % 8 < 4 ? orangeColor : color);
    drawShapeAt(g, pose[0], pose[1]);
    if (charging || bounceTimer > 0)
    {
      int r = height * 3 / 4;
      g.setColorStyle(new RgbColor(grayColor.getRed(), grayColor.getGreen(), grayColor.getBlue(), 120));
      g.fillOval(prevScreenX - r, prevScreenY - r, r * 2, r * 2);
    }
  }

  /**
   * Knocked down: the hurt pose turns as it falls.
   */
  @Override
  protected void render(GraphicsPainter g)
  {
    savePreviousScreenPos();
    applyColor(g);
    g.rotate((mirrored ? 1 : -1) * Math.min(age, 15) * 0.1, prevScreenX, prevScreenY);
    drawShapeAt(g, hurtPose[0], hurtPose[1]);
  }

  /**
   * Shows the barriers left as small rings over the player while it guards.
   */
  public void drawBarrierIcons(GraphicsPainter g)
  {
    if (!charging || hp == 0)
    {
      return;
    }
    BattleView view = getView();
    int x = view.toScreenX(screenX);
    int y = view.toScreenY(screenY - height);
    int n = infiniteBarrier || bouncing ? 1 : barrierCount;
    g.setColorStyle(grayColor);
    for (int i = 0; i < n; i++)
    {
      g.drawOvalOutline(x - n * 8 + i * 16, y - 6, 12, 12);
    }
  }
}
