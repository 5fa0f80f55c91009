/*
 * A 40 by 40 rounded color button with no text that can show a selection mark. It fills with its
 * color, darkened while checked. When selected, it draws a circular-arrow icon in black, or in
 * white on a black swatch. It always draws its border last.
 */
package app.input;

import jp.ne.valrevex.util.andr_applet.GraphicsPainter;
import jp.ne.valrevex.util.andr_applet.RgbColor;
import jp.ne.valrevex.util.andr_applet.TextButton;

class ColorSwatch extends TextButton {

  private RgbColor color;
  private boolean selected;

  ColorSwatch(RgbColor color) {
    super("", 0, 0, true, null);
    this.color = color;
    setPadding(0, 0);
    width = 40;
    height = 40;
  }

  public RgbColor getColor() {
    return color;
  }

  public void setColor(RgbColor color) {
    this.color = color;
  }

  public void setSelected(boolean selected) {
    this.selected = selected;
  }

  @Override
  protected void onDraw(GraphicsPainter painter) {
    painter.setColorStyle(checked ? color.darken() : color);
    painter.fillRoundRect(posX, posY, width, height, 6, 6);

    if (selected) {
      // This is an identity comparison, so only the shared RgbColor.black constant gets the white
      // mark, not a separately built black.
      if (color == RgbColor.black)
        painter.setColorStyle(RgbColor.white);
      else
        painter.setColorStyle(RgbColor.black);
      // The push and pop around the 3-pixel width leave the stroke width of later drawing
      // unchanged.
      painter.pushStrokeWidth();
      painter.setStrokeWidth(3f);
      int cx = posX + width / 2;
      int cy = posY + height / 2 - 10;
      // A 270-degree arc plus two short lines that meet at one point form the arrow.
      painter.drawArcOutline(cx - 10, cy, 20, 20, 180, 270);

      cx -= 3;
      painter.drawLine(cx, cy, cx + 4, cy - 5);
      painter.drawLine(cx, cy, cx + 4, cy + 5);
      painter.popStrokeWidth();
    }
    drawBorder(painter);
  }
}
