/*
 * On-screen cross pad: a size by size square whose top-left corner is at (x, y). A touch inside it
 * presses it and sets the direction flags from where the finger is relative to the centre: bit 1
 * up, 2 left, 4 right, 8 down, two bits at once on the diagonals, none in the small dead zone in
 * the middle. It is hit-tested and drawn only while visible.
 */
package jp.ne.valrevex.util.andr_applet.game;

import jp.ne.valrevex.util.andr_applet.GraphicsPainter;
import jp.ne.valrevex.util.andr_applet.RgbColor;

public class DirectionPad {
  private static final RgbColor padColor = new RgbColor(255, 255, 255, 90);
  private static final RgbColor pressedColor = new RgbColor(255, 200, 0, 150);

  private int x;
  private int y;
  private int size;
  private boolean visible = true;
  private boolean pressed;
  private int flags;

  public DirectionPad(int x, int y, int size) {
    this.x = x;
    this.y = y;
    this.size = size;
  }

  /**
   * Direction bits for a point, measured from the pad centre. An axis counts when the point is
   * past the dead zone on it and that offset is at least half the other one.
   */
  public int getDirectionFlagsAt(double px, double py) {
    double dx = px - (x + size / 2);
    double dy = py - (y + size / 2);
    double dead = size / 6;
    double ax = Math.abs(dx);
    double ay = Math.abs(dy);
    int f = 0;
    if (ay > dead && ay * 2 >= ax) {
      f |= (dy < 0) ? 1 : 8;
    }
    if (ax > dead && ax * 2 >= ay) {
      f |= (dx < 0) ? 2 : 4;
    }
    return f;
  }

  /**
   * Flags of the last touch that hit the pad, or 0 while it is not pressed.
   */
  public int getDirectionFlags() {
    return pressed ? flags : 0;
  }

  /**
   * A hit presses the pad and takes the direction from the touch point.
   */
  public boolean isHit(double px, double py) {
    if (!visible || px < x || x + size < px || py < y || y + size < py) {
      return false;
    }
    pressed = true;
    flags = getDirectionFlagsAt(px, py);
    return true;
  }

  public boolean isPressed() {
    return pressed;
  }

  public void setPressed(boolean pressed) {
    this.pressed = pressed;
    if (!pressed) {
      flags = 0;
    }
  }

  public void setVisible(boolean visible) {
    this.visible = visible;
    setPressed(false);
  }

  /**
   * Draws the cross, one arm a third of the size wide, with the pressed arms highlighted.
   */
  public void paint(GraphicsPainter g) {
    if (!visible) {
      return;
    }
    int t = size / 3;
    int f = getDirectionFlags();
    // arm rectangles: up, left, right, down, each with its bit
    int[][] arms = {
        {x + t, y, t, t, 1}, {x, y + t, t, t, 2}, {x + 2 * t, y + t, t, t, 4},
        {x + t, y + 2 * t, t, t, 8}};
    g.setColorStyle(padColor);
    g.fillRect(x + t, y + t, t, t);
    for (int[] a : arms) {
      g.setColorStyle((f & a[4]) != 0 ? pressedColor : padColor);
      g.fillRect(a[0], a[1], a[2], a[3]);
    }
  }
}
