/*
 * Bordered text button with a bold 18-point system font and 20 by 10 padding. Its border is drawn
 * in orange while active and otherwise in the selected text color.
 */
package jp.ne.valrevex.util.andr_applet.game;

import jp.ne.valrevex.util.andr_applet.FontStyle;
import jp.ne.valrevex.util.andr_applet.RgbColor;
import jp.ne.valrevex.util.andr_applet.GraphicsPainter;
import jp.ne.valrevex.util.andr_applet.TextButton;

public class LabelButton extends TextButton {

  public static final FontStyle defaultLabelFont =
      new FontStyle(FontStyle.FACE_SYSTEM, FontStyle.STYLE_BOLD, 18);
  public static final RgbColor highlightColor = new RgbColor( 0xf0, 0xaa, 0x78);

  public LabelButton(String s) {
    this(s, 0, 0, defaultLabelFont);
  }

  public LabelButton(String text, int y, int anchor, FontStyle font) {
    super(text, y, anchor, true, font);
    setPadding(20, 10);
    setSelectedTextColor(RgbColor.black);
    setBordered(true);
    // This must run after setSelectedTextColor so that the border starts out black.
    setBorderColor(getSelectedTextColor());
  }

  @Override
  protected void onDraw(GraphicsPainter g) {
    super.onDraw(g);
    // The border color is chosen again on every draw, so a change to active shows up on the next
    // frame.
    RgbColor color = active ? RgbColor.orange : getSelectedTextColor();
    g.setColorStyle(color);
    drawBorder(g);
  }
}
