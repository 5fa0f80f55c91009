/*
 * A GameSprite whose flags always include bit 0x2000 on top of the given ones, and whose damage is
 * 0.
 */
package jp.ne.valrevex.util.andr_applet.game;

public class SpecialSprite extends GameSprite {
  public SpecialSprite(double x, double y, int ps) {
    super(x, y, ps | 0x2000);
    damage = 0;
  }
}
