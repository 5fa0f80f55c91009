/*
 * Base moving object with its own clock. Each update advances time by timeStep, refreshes
 * frameCount, runs the onUpdate hook and then moves the object. It moves either by its velocity or
 * to the parent's screen position plus an offset, and it dies when the parent's hp reaches 0 (with
 * followParent) or its lifetime runs out. draw records the last screen position before calling
 * onDraw, and it skips both while the object is inactive.
 */
package jp.ne.valrevex.util.andr_applet.game;

import jp.ne.valrevex.util.andr_applet.GraphicsPainter;
import jp.ne.valrevex.util.andr_applet.UnitConverter;

public class MovableObject {
  protected double time;
  protected double posX;
  protected double posY;
  protected double velocityX;
  protected double velocityY;
  protected int screenX;
  protected int screenY;
  protected int prevScreenX;
  protected int prevScreenY;
  protected int frameCount;
  protected int offsetX;
  protected int offsetY;
  protected boolean dead;
  protected boolean followParent; //Destroy on parent's death.
  protected boolean framesFromTime; //Frame count follows the time instead of counting up
  protected GameSprite parent;
  protected boolean active; //ビジリティーみたいなもの?
  protected int lifeTime;
  protected double timeStep;

  public MovableObject(double x, double y) {
    setPosition(x, y);
    active = true;
    // A lifeTime of -1 means no time limit, because the expiry check in update skips that value.
    lifeTime = -1;
    timeStep = 1;
  }

  public boolean isDead() {
    return dead;
  }

  public void kill() {
    dead = true;
  }

  public void update() {
    time += timeStep;
    if (framesFromTime) {
      // With framesFromTime, frameCount is derived from the accumulated time, so with timeStep 0.5
      // it advances one step every two updates instead of once per update.
      frameCount = UnitConverter.toInt(time);
    } else {
      frameCount++;
    }
    // A negative frame count, for example from a negative timeStep, restarts both the counter and
    // the clock at zero.
    if (frameCount < 0) {
      frameCount = 0;
      time = 0;
    }
    onUpdate();
    // Without a parent the object moves by its velocity; with a parent the velocity is ignored and
    // the position is locked to the parent's screen point plus offsetX/offsetY.
    if (parent == null) {
      setPosition(posX + velocityX, posY + velocityY);
    } else {
      setPosition(parent.getScreenX() + offsetX, parent.getScreenY() + offsetY);
      if (followParent) {
        if (parent.getHp() == 0) {
          kill();
        }
      }
    }
    // Expiry compares against time rather than frameCount, so a timeStep other than 1 changes how
    // many updates the lifetime lasts.
    if (lifeTime != -1 && lifeTime <= time) {
      kill();
    }
  }

  protected void onUpdate() {
  }

  protected void onDraw(GraphicsPainter g) {
  }

  public void draw(GraphicsPainter g) {
    if (!active) return;
    // The screen position is saved before drawing so subclasses can use where the object was when
    // last drawn.
    prevScreenX = screenX;
    prevScreenY = screenY;
    onDraw(g);
  }

  @Override
  public void finalize() {
  }

  public void setVelocity(double angle, double speed) {
    velocityX = speed * Math.cos(angle);
    velocityY = speed * Math.sin(angle);
  }

  public void setPosition(double x, double y) {
    posX = x;
    posY = y;
    // The cast truncates toward zero, so x = -1.5 gives screenX = -1 and 2.9 gives 2.
    screenX = (int)x;
    screenY = (int)y;
  }
}
