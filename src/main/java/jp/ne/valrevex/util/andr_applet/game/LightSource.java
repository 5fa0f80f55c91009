/*
 * Obstacle or platform that GameSprite.resolveCollisions pushes sprites out of: posX/posY is the
 * centre of the box and width/height its full size. The map updates and draws these every frame,
 * so they are persistent and stay in place when they leave the screen. baseWidth/baseHeight keep
 * the size the box was built with. getMargin is the band along the view edges that clamped
 * sprites keep clear of.
 */
package jp.ne.valrevex.util.andr_applet.game;

public class LightSource extends GameSprite {
  private static final int MARGIN = 10;

  protected int baseWidth;
  protected int baseHeight;

  public LightSource(double x, double y, int flags) {
    super(x, y, flags);
    persistent = true;
  }

  public static int getMargin() {
    return MARGIN;
  }
}
