/*
 * Sprite that owns a list of child sprites and drives them from its own update and draw. Children
 * are updated before the container and drawn after it, so they appear on top. Every loop runs from
 * the last index down to 0, which lets updateChildren remove entries while it iterates. A scene
 * change through setSceneState destroys all children, and finalize does the same.
 */
package jp.ne.valrevex.util.andr_applet.game;

import jp.ne.valrevex.util.andr_applet.ObjectList;
import jp.ne.valrevex.util.andr_applet.GraphicsPainter;

/**
 * A sprite that owns, updates and draws a list of child sprites.
 */
public class SpriteContainer extends GameSprite {
  protected int sceneId;
  protected int sceneStage;
  protected double childSpeed;

  protected ObjectList<GameSprite> children;

  public SpriteContainer(double x, double y, int flags) {
    super(x, y, flags);
    sceneStage = 1;
    childSpeed = 6;
    children = new ObjectList<GameSprite>();
  }

  public void clearChildren() {
    GameSprite sprite;
    // Each child is destroyed from the end of the list down, and then the list is emptied in one
    // step.
    for (int i = children.size() - 1; i >= 0; i--) {
      sprite = children.get(i);
      if (sprite != null) {
        sprite.destroy();
      }
    }
    children.clear();
  }

  public void updateChildren(ObjectList<LightSource> blockList) {
    GameSprite sprite;
    // Walking backward means that removing the current child never shifts a child that has not yet
    // been visited.
    for (int i = children.size() - 1; i >= 0; i--) {
      sprite = children.get(i);
      if (sprite != null) {
        // && binds tighter than ||, so a child is removed when it is expired, or when it is both
        // non-persistent and off screen.
        if (sprite.isExpired() || !sprite.persistent && sprite.isOffScreen()) {
          sprite.destroy();
          children.remove(sprite);
        } else {
          sprite.update(blockList);
        }
      }
    }
  }

  public void drawChildren(GraphicsPainter g) {
    // Children are drawn from the last index down, so index 0 is drawn last and ends up on top;
    // addChildFirst therefore places a sprite above the others.
    for (int i = children.size() - 1; i >= 0; i--) {
      GameSprite sprite = children.get(i);
      if (sprite != null) {
        sprite.draw(g);
      }
    }
  }

  public GameSprite removeChild(GameSprite sprite) {
    return children.remove(sprite);
  }

  public boolean addChild(GameSprite sprite) {
    if (null == sprite) {
      return false;
    }
    children.add(sprite);
    return true;
  }

  public boolean addChildFirst(GameSprite sprite) {
    if (null == sprite) {
      return false;
    }
    children.insert(0, sprite);
    return true;
  }

  @Override
  public boolean isExpired() {
    // A container stays alive while it still has children, even after its own expiry conditions
    // are met.
    return super.isExpired() && children.size() == 0;
  }

  /**
   * Changes to a new scene.
   */
  protected void setSceneState(int sceneId, int stage) {
    // Calling this with the same scene id changes only the stage and keeps the current children.
    if (sceneId != this.sceneId) {
      clearChildren();
    }

    this.sceneId = sceneId;
    sceneStage = stage;
  }

  @Override
  public void update(ObjectList<LightSource> blockList) {
    updateChildren(blockList);
    super.update(blockList);
  }

  @Override
  public void finalize() {
    clearChildren();
    super.finalize();
  }

  @Override
  public void draw(GraphicsPainter g) {
    super.draw(g);
    drawChildren(g);
  }
}
