/*
 * Menu button: a bordered LabelButton in white on the black menu screens, optionally with its own
 * font.
 */
package billing.ui;

import jp.ne.valrevex.util.andr_applet.FontStyle;
import jp.ne.valrevex.util.andr_applet.RgbColor;
import jp.ne.valrevex.util.andr_applet.game.LabelButton;

public class Button extends LabelButton
{
  public Button(String text)
  {
    this(text, LabelButton.defaultLabelFont);
  }

  public Button(String text, FontStyle font)
  {
    super(text, 0, 0, font);
    setSelectedTextColor(RgbColor.white);
    setBorderColor(RgbColor.white);
    shadowColor = RgbColor.black;
  }
}
