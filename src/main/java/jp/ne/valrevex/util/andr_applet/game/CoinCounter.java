/*
 * Number display for a running count such as the coins collected. setValue sets the count and
 * update rolls the shown number toward it a step per frame, so a gain counts up on screen. It is
 * drawn with its left edge at x and its baseline at y in its font and colour, with an outline
 * and a drop shadow in the shadow colour when those are turned on.
 */
package jp.ne.valrevex.util.andr_applet.game;

import jp.ne.valrevex.util.andr_applet.FontStyle;
import jp.ne.valrevex.util.andr_applet.GraphicsPainter;
import jp.ne.valrevex.util.andr_applet.RgbColor;

public class CoinCounter {
  private int x;
  private int y;
  private FontStyle font;
  private int value;
  private int shownValue;
  private boolean bordered;
  private boolean shadowEnabled;
  private RgbColor color = RgbColor.black;
  private RgbColor shadowColor = RgbColor.black;

  public CoinCounter(int x, int y, FontStyle font) {
    this.x = x;
    this.y = y;
    this.font = font;
  }

  /**
   * Moves the shown number an eighth of the way to the count, at least 1, each frame; a lower
   * count is shown at once.
   */
  public void update() {
    if (shownValue < value) {
      shownValue += Math.max(1, (value - shownValue) / 8);
    } else {
      shownValue = value;
    }
  }

  public void draw(GraphicsPainter g) {
    String text = "" + shownValue;
    g.applyPaintStyle(font);
    if (shadowEnabled) {
      g.setColorStyle(shadowColor);
      g.drawText(text, x + 2, y + 2);
    }
    if (bordered) {
      g.drawStrokedTextAt(text, x, y, color, shadowColor, 2);
    } else {
      g.setColorStyle(color);
      g.drawText(text, x, y);
    }
  }

  public void reset() {
    value = shownValue = 0;
  }

  public int getValue() {
    return value;
  }

  public void setValue(int value) {
    this.value = value;
  }

  public void setPosition(int x, int y) {
    this.x = x;
    this.y = y;
  }

  public void setBordered(boolean bordered) {
    this.bordered = bordered;
  }

  public void setShadowEnabled(boolean shadowEnabled) {
    this.shadowEnabled = shadowEnabled;
  }

  public void setColor(RgbColor color) {
    this.color = color;
  }

  public void setShadowColor(RgbColor shadowColor) {
    this.shadowColor = shadowColor;
  }
}
