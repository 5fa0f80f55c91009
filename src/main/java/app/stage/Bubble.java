/*
 * Runs a falling hazard that spins as it drops and disappears once it passes y = height/2 (25).
 * Gravity adds to vy before the parent update. A hit can stop the fall, and the hit never changes
 * the bubble's own damage value.
 */
package app.stage;

import app.mine.TurretUnit;
import jp.ne.valrevex.util.andr_applet.GraphicsPainter;
import jp.ne.valrevex.util.andr_applet.RgbColor;
import jp.ne.valrevex.util.andr_applet.game.GameSprite;

class Bubble extends TurretUnit {
  public Bubble(double x, double y) {
    super(x, y);
    damage = 100;
    width = 40;
    height = 50;
    hitWidth = width - 10;
    hitHeight = height - 10;
    locked = true;
    // A hit may set this to zero.
    gravity = 0.1d;
  }
  @Override
  protected void beforeUpdate() {
    vy += gravity;
    super.beforeUpdate();
    // Destroyed once its centre passes screen y 25.
    if(height/2 < screenY) {
      destroy();
    }
  }
  @Override
  protected void renderInactive(GraphicsPainter painter) {
    // The spin grows with age, 0.2 per frame.
    double deg = age * 0.2d;
    painter.setColorStyle(new RgbColor(180,130,40));
    painter.pushStrokeWidth();
    painter.setStrokeWidth(5f);
    painter.pushMatrix();
    painter.rotate(deg, prevScreenX, prevScreenY);
    painter.drawArcOutline(prevScreenX - 6, prevScreenY, 12, 10, 30, 240);
    painter.drawLine(prevScreenX, prevScreenY - 5 + 3,
        prevScreenX, prevScreenY - 29 + 11);
    painter.popMatrix();
    painter.popStrokeWidth();
  }
  @Override
  public void takeDamage(int damage, GameSprite sprite) {
    // Damage is zeroed during the parent call and restored after it. If the parent call sets
    // damage to exactly 1, the fall stops.
    int d = this.damage;
    this.damage = 0;
    super.takeDamage(damage, sprite);
    // a hit that leaves damage at 1 stops the fall
    if(this.damage == 1) {
      gravity = 0;
    }
    this.damage = d;
  }
}
