/*
 * Polygon sprite that lands on, rides and spawns shots from Barrier platforms. resolveCollisions
 * runs the base collision, then compares the result with the saved pre-move state. It either
 * undoes the move, snaps the sprite onto the barrier's top, or marks it as dodging when nothing
 * was caught. update advances the timers and restores a remembered horizontal speed before
 * delegating to the base class.
 */
package app.mine;

import jp.ne.valrevex.util.andr_applet.GraphicsPainter;
import jp.ne.valrevex.util.andr_applet.ObjectList;
import jp.ne.valrevex.util.andr_applet.game.GameSprite;
import jp.ne.valrevex.util.andr_applet.game.LightSource;
import jp.ne.valrevex.util.andr_applet.game.PolygonSprite;

public class TrackingUnit extends PolygonSprite
{
  /**
   * Each table holds x offsets in row 0 and y offsets in row 1. Single entries are also read as
   * spawn offsets below, so editing a shape moves where shots appear.
   */
  protected int[][] attackShape = {
      {-8, -6, -10, -6, 1, 0, -1, 4, -5, 3, 12},
      {20, 10, -8, -1, 4, -8, -15, 0, -8, 12, 20},
  };
  protected int[][] dodgeShape = {
      {-8, -7, -20, -8, 1, 0, -1, 2, -3, 3, 12},
      {20, 10, -8, -8, 5, -8, -14, 0, -10, 13, 20},
  };
  protected int[][] idleShape = {
      {-14, -8, 2, -3, -2, 0, 2, 1, 3, 1, 8},
      {-20, -10, 2, 0, 3, -8, -14, 1, -6, 11, 20},
  };
  protected boolean dodging;
  protected int attackCooldown;
  protected int phaseTimer;
  protected double lastTargetX;
  protected double lastTargetY;
  protected double pendingSpeed;
  protected Barrier target;
  protected GameSprite currentShot;

  public TrackingUnit(double px, double py, int colorIndex)
  {
    super(px, py, colorIndex);
    persistent = true;
  }

  protected int computeDodgeX()
  {
    // idleShape[0][0] + 7 is -7, so an unmirrored sprite at screen x 100 gives 93 and a mirrored
    // one gives 107.
    int dir = mirrored ? -1 : 1;
    return screenX + dir * (idleShape[0][0] + 7);
  }

  protected int computeDodgeY()
  {
    return screenY + dodgeShape[1][2];
  }

  protected int computeAttackX()
  {
    int dir = mirrored ? -1 : 1;
    return screenX + dir * dodgeShape[0][2];
  }

  protected int computeAttackY()
  {
    return screenY + (idleShape[1][0] - 13);
  }

  /**
   * The default reaction to landing only ends dodging; overrides receive the barrier and the
   * vertical speed from before the collision.
   */
  protected void onTargetFound(LightSource p, double vy)
  {
    setDodging(false);
  }
  protected void followHeldTarget()
  {
    // Only a barrier whose flag value is 2 carries the sprite, which moves by the barrier's change
    // since the last call; a barrier going from x 100 to 104 shifts posX by 4.
    if (target != null && target.getFlagsWithoutClampBit() == 2)
    {
      double targetX = target.getPosX();
      double targetY = target.getPosY();
      if (targetX != lastTargetX)
      {
        setPosX(posX + (targetX - lastTargetX));
        lastTargetX = targetX;
      }
      if (targetY != lastTargetY)
      {
        setPosY(posY + (targetY - lastTargetY));
        lastTargetY = targetY;
      }
    }
  }

  protected GameSprite fireShot(int shot)
  {
    // Cleared first, so a shot code other than 0 or 1 returns null and adds no child.
    currentShot = null;
    if (shot == 0)
    {
      currentShot = BattleUnit.createUnit(computeAttackX(), computeDodgeY(), 0.0, 0.0,
          0, this);
    }
    else if (shot == 1)
    {
      currentShot = BattleUnit.createUnit(computeDodgeX(), computeAttackY(), 0.0, 0.0,
          1, this);
    }
    if (currentShot != null)
    {
      addChild(currentShot);
    }
    return currentShot;
  }

  protected void drawShape(GraphicsPainter x)
  {
    applyColor(x);
    drawShape(x, currentPoints[0], currentPoints[1], screenX, screenY, figureScale, mirrored);
  }

  protected void drawShapeAt(GraphicsPainter x, int[] dx, int[] dy)
  {
    drawShape(x, dx, dy, prevScreenX, prevScreenY, figureScale, mirrored);
  }

  public void drawShapeWith(GraphicsPainter x, int[] dx, int[] dy, int px, int py, double s)
  {
    drawShape(x, dx, dy, px, py, s, mirrored);
  }

  /**
   * Draws the figure alone at its current position, even outside the camera view, as the intro's
   * screen-space copies need.
   */
  public void drawActor(GraphicsPainter x)
  {
    savePreviousScreenPos();
    renderInactive(x);
  }

  protected void setDodging(boolean b)
  {
    dodging = b;
    pendingSpeed = 0.0;
    if (b)
    {
      target = null;
    }
  }

  @Override
  public int resolveCollisions(ObjectList<LightSource> p)
  {
    // The pre-move state is saved because the base call may change position and velocity, and the
    // solid-barrier branches roll back to it.
    double beforeX = posX;
    double beforeY = posY;
    double beforeVx = vx;
    double beforeVy = vy;
    boolean missed = true;
    int caughtIndex = super.resolveCollisions(p);
    if (caughtIndex == -1)
    {
      setDodging(true);
    }
    else
    {
      // The entry at the returned index is assumed to be a Barrier; any other LightSource there
      // throws.
      Barrier caught = (Barrier) p.get(caughtIndex);
      int caughtScreenX = caught.getScreenX();
      int caughtScreenY = caught.getScreenY();
      int caughtHalfWidth = caught.getWidth() >> 1;
      int caughtHalfHeight = caught.getHeight() >> 1;
      boolean affordable = true;
      boolean dodge = false;
      int myHalfHeight = height >> 1;
      if (caught.isSolid())
      {
        // hitting a solid barrier from below or from the side: undo the move
        if (caughtScreenY - caughtHalfHeight < beforeY + myHalfHeight
            || (beforeVx != vx && beforeVy == vy))
        {
          setPos(beforeX, beforeY);
          setVelocity(beforeVx, beforeVy);
          return -1;
        }
        // A fall faster than 3 during cooldown steps 1 to 8 is blocked. The move is undone,
        // vertical speed is capped at 3, the sprite stays locked until phaseTimer reaches 20, and
        // it enters dodging.
        if (1 <= attackCooldown && attackCooldown <= 8 && 3.0 < beforeVy)
        {
          setPos(beforeX, beforeY);
          setVelocity(beforeVx, 3.0);
          locked = true;
          affordable = false;
          dodge = true;
          phaseTimer = 1;
        }
        else if (caughtScreenY - caughtHalfHeight < posY - beforeVy + myHalfHeight)
        {
          setPos(beforeX, beforeY);
          setVelocity(beforeVx, beforeVy * 1.03);
          affordable = false;
          dodge = false;
        }
      }
      // When the centre lies inside the barrier, posY is set so the bottom rests on the barrier
      // top. A barrier at y 200 with height 40 and a sprite of height 20 give 200 - 20 - 10 = 170.
      if (affordable && caughtScreenX - caughtHalfWidth <= screenX
          && screenX <= caughtScreenX + caughtHalfWidth && caughtScreenY
          - caughtHalfHeight <= screenY && screenY <= caughtScreenY + caughtHalfHeight)
      {
        setPosY(caughtScreenY - caughtHalfHeight - myHalfHeight);
      }
      if (dodge)
      {
        setDodging(true);
      }
      else if (screenY + myHalfHeight <= caught.getScreenY() - caughtHalfHeight)
      {
        target = caught;
        lastTargetX = caught.getPosX();
        lastTargetY = caught.getPosY();
        onTargetFound(caught, beforeVy);
      }
      // Stored after the setDodging calls above, which would otherwise wipe it.
      if (vx == 0.0 && beforeVx != 0.0)
      {
        pendingSpeed = beforeVx;
      }
      missed = false;
    }
    // A caught barrier with no vertical speed left ends dodging, which also clears pendingSpeed.
    if (!missed && dodging && vy == 0.0)
    {
      setDodging(false);
    }
    return caughtIndex;
  }

  @Override
  public void update(ObjectList<LightSource> p)
  {
    if (attackCooldown > 0)
    {
      // Any positive cooldown counts up to 30 and then resets, so a cooldown started at 1 lasts 29
      // updates.
      attackCooldown++;
      if (attackCooldown == 30)
      {
        attackCooldown = 0;
      }
    }
    if (phaseTimer > 0)
    {
      phaseTimer++;
      if (phaseTimer == 20)
      {
        phaseTimer = 0;
        locked = false;
      }
    }
    if (hp != 0 && dodging && pendingSpeed != 0.0)
    {
      setVx(pendingSpeed);
    }
    super.update(p);
  }

  @Override
  public void clearDrawn()
  {
    clearChildren();
    setDodging(false);
    attackCooldown = 0;
    phaseTimer = 0;
    currentShot = null;
  }

  @Override
  public void drawShape(GraphicsPainter x, int[] dx, int[] dy, int px, int py, double s, boolean mirror)
  {
    super.drawShape(x, dx, dy, px, py, s, mirror);
  }

  @Override
  protected void applyColor(GraphicsPainter x)
  {
    x.setColorStyle(color);
  }

  @Override
  public void setScale(double d)
  {
    super.setScale(d);
    // Height is kept even so the >> 1 halves in resolveCollisions are exact; a height of 21
    // becomes 22, with a half of 11.
    if (height % 2 == 1)
    {
      height++;
    }
  }
}
