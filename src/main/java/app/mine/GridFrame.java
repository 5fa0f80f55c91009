/*
 * Persistent 200 by 150 panel drawn around its previous screen position, with a light fill, a
 * 5-pixel border and a centre divider, then a 2-pixel grid over them.
 */
package app.mine;

import jp.ne.valrevex.util.andr_applet.GraphicsPainter;
import jp.ne.valrevex.util.andr_applet.RgbColor;
import jp.ne.valrevex.util.andr_applet.game.GameSprite;

class GridFrame extends GameSprite
{
  private RgbColor fillPaint;
  private RgbColor borderPaint;

  public GridFrame(double x, double y)
  {
    super(x, y, 0);
    persistent = true;
    width = 200;
    height = 150;
  }

  @Override
  protected void renderInactive(GraphicsPainter x)
  {
    int hw = width / 2;
    int hh = height / 2;
    fillPaint = new RgbColor(0xFF, 0xFF, 0xF0);
    x.setColorStyle(fillPaint);
    x.fillRect(prevScreenX - hw, prevScreenY - hh, hw * 2, hh * 2);
    borderPaint = new RgbColor(0xBE, 0xAA, 0x14);
    x.setColorStyle(borderPaint);
    x.pushStrokeWidth();
    x.setStrokeWidth(5);
    x.drawRectOutline(prevScreenX - hw, prevScreenY - hh, hw * 2, hh * 2);
    x.drawLine(prevScreenX, prevScreenY - hh + 2, prevScreenX, prevScreenY + hh - 2);
    x.setStrokeWidth(2);
    // Vertical lines fall at offsets 50, 100 and 150, the middle one over the divider. Every line
    // stops 2 pixels short of the border.
    for (int i = 50; i < width; i += 50)
    {
      x.drawLine(prevScreenX - hw + i, prevScreenY - hh + 2, prevScreenX - hw + i, prevScreenY + hh
          - 2);
    }
    // Horizontal lines fall at offsets 30, 60, 90 and 120.
    for (int j = 30; j < height; j += 30)
    {
      x.drawLine(prevScreenX - hw + 2, prevScreenY - hh + j, prevScreenX + hw - 2, prevScreenY - hh
          + j);
    }
    x.popStrokeWidth();
  }
}
