/*
 * Label button whose selected text color and border are white with an adjustable alpha, starting
 * fully transparent.
 */
package app.input;

import jp.ne.valrevex.util.andr_applet.RgbColor;
import jp.ne.valrevex.util.andr_applet.game.LabelButton;

class ColorMenuItem extends LabelButton {

  public ColorMenuItem(String text) {
    super(text);
    setSelectedTextColor(RgbColor.white);
    setBorderColor(getSelectedTextColor());
    setAlpha(0);
  }

  /**
   * Keeps each color's RGB and replaces only its alpha, building new RgbColor objects.
   */
  public void setAlpha(int alpha) {
    setSelectedTextColor(new RgbColor(selectedTextColor.getRed(), selectedTextColor.getGreen(), selectedTextColor.getBlue(), alpha));
    setBorderColor(new RgbColor(borderColor.getRed(), borderColor.getGreen(), borderColor.getBlue(), alpha));
  }
}
