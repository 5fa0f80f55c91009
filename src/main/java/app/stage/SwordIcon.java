/*
 * Holds the pose of a sword image and draws it. A caller sets its position, rotation and flip
 * through the setters, then calls draw, which rotates about (x, y) and restores the matrix
 * afterwards.
 */
package app.stage;

import jp.ne.valrevex.util.andr_applet.BitmapImage;
import jp.ne.valrevex.util.andr_applet.GraphicsPainter;
import jp.ne.valrevex.util.andr_applet.MathUtil2;
import jp.ne.valrevex.util.andr_applet.RgbColor;

class SwordIcon {
  private BitmapImage image;
  private double x;
  private double y;
  private boolean bFlipped;
  private double r;
  public SwordIcon() {
    image = new BitmapImage("gouda_sword.png");
  }
  public void draw(GraphicsPainter painter) {
    int ix = MathUtil2.toInt(x);
    int iy = MathUtil2.toInt(y);
    painter.setColorStyle(RgbColor.red);
    painter.pushMatrix();
    painter.rotate(r, x,y);
    // The image is drawn 5 px left of and 7 px above the pivot; the last flip flag is the inverse
    // of bFlipped.
    painter.drawImageFlipped(image, ix - 5, iy - 7, false, !bFlipped);
    painter.popMatrix();
  }
  public void setAlpha(int alpha) {
    image.setAlpha(alpha);
  }
  public void setFlipped(boolean b) {
    bFlipped = b;
  }
  public void setPosition(double x, double y, double r) {
    this.x = x;
    this.y = y;
    this.r = r;
  }
}
