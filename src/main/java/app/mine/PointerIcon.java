/*
 * Arrow button drawn as a filled triangle with a bar beside its base, darker when disabled or
 * checked. It starts off screen at -100, -100 with no label.
 */
package app.mine;

import jp.ne.valrevex.util.andr_applet.GraphicsPainter;
import jp.ne.valrevex.util.andr_applet.RgbColor;
import jp.ne.valrevex.util.andr_applet.TextButton;

public class PointerIcon extends TextButton
{
  private boolean facingLeft;

  public PointerIcon(boolean facingLeft)
  {
    super("", -100, -100, true, null);
    this.facingLeft = facingLeft;
    setPadding(0, 0);
    width = 90;
    height = 90;
  }

  @Override
  protected void onDraw(GraphicsPainter x)
  {
    // The triangle tip sits 45 pixels left of this centre and the bar 16 pixels right of it. With
    // facingLeft set, the half turn about the centre puts the tip on the right.
    int cx = posX + (width / 2) + (facingLeft ? -20 : 10);
    int cy = posY + (height / 2);
    RgbColor c0;
    if (facingLeft){
      x.pushMatrix();
      x.rotate(Math.PI, cx, cy);
    }
    if (!enabled || checked)
    {
      c0 = new RgbColor(180, 130, 0);
    }
    else
    {
      c0 = new RgbColor(255, 210, 90);
    }
    x.setColorStyle(c0);
    int[][] path = {{14, -width / 2, 14},
        {-height / 2, 0, +height / 2}};
    for (int i = 0; i < path[0].length; i++)
    {
      path[0][i] += cx;
      path[1][i] += cy;
    }
    x.fillPolygon(path[0], path[1]);
    x.fillRect(cx + 16, cy - height / 2, 4, height);
    if (facingLeft){
      x.popMatrix();
    }
  }
}
