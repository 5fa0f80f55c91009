/*
 * Draws a white arrow and moves it one pixel every third call to step, in the direction it points,
 * then snaps it back to the start each 60 calls. Call step once per frame and draw to paint it.
 */
package billing.ui;

import jp.ne.valrevex.util.andr_applet.GraphicsPainter;
import jp.ne.valrevex.util.andr_applet.RgbColor;

public class BouncingArrow
{
  private int currentY;
  private int originX;
  private int baseY;
  private boolean up;
  private int tick;
  private int[][] outline;
  private RgbColor color;

  /**
   * コンストラクタ
   * 
   * @param x
   *          矢印の中心のx座標
   * @param y
   *          矢印の中心のy座標
   * @param up
   *          trueなら上向き falseなら下向き
   */
  public BouncingArrow(int x, int y, boolean up)
  {
    originX = x;
    // The start is shifted 10 pixels against the pointing direction, so the travel of one cycle
    // roughly straddles y.
    currentY = baseY = y + (up ? 1 : -1) * 10;
    this.up = up;
    outline = new int[2][7];
    // The first row holds the x values and the second the y values of seven vertices: a tip at y
    // +20, a 40-wide head base at y 0, and a 16-wide shaft reaching y -20. Negating y for an up
    // arrow moves the tip to -20.
    outline[0] = new int[] { 0, -20, -8, -8, 8, 8, 20 };
    outline[1] = new int[] { 20, 0, 0, -20, -20, 0, 0 };
    if (up)
    {
      for (int i = 0; i < outline[1].length; i++)
      {
        outline[1][i] *= -1;
      }
    }
    color = RgbColor.white;
  }

  /**
   * 1ステップ分位置を動かす
   */
  public void step()
  {
    tick++;
    // Moves happen at ticks 3 to 57, which is 19 pixels. At tick 60 the move is overwritten by the
    // reset to baseY.
    if ((tick % 3) == 0)
    {
      currentY += up ? -1 : 1;
    }
    if (tick == 60)
    {
      tick = 0;
      currentY = baseY;
    }
  }

  /**
   * 描画する
   * 
   * @param painter
   */
  public void draw(GraphicsPainter painter)
  {
    painter.setColorStyle(color);
    painter.pushMatrix();
    painter.translate(originX, currentY);
    painter.fillPolygonFromPairs(outline);
    painter.popMatrix();
  }

}
