/*
 * Small button of the colour editor (SettingsScene). Without a label it is an ArrowButton,
 * pointing right when forward is set and drawn centred on its box; with a label ("+", "-") it is
 * a white rounded square showing the label, grey while pressed.
 */
package billing.ui;

import jp.ne.valrevex.util.andr_applet.FontStyle;
import jp.ne.valrevex.util.andr_applet.GraphicsPainter;
import jp.ne.valrevex.util.andr_applet.RgbColor;

public class ObjectList extends ArrowButton
{
  private final String label;
  private final boolean forward;

  public ObjectList(boolean forward)
  {
    this(null, forward);
  }

  public ObjectList(String label, boolean forward)
  {
    super(forward);
    this.label = label;
    this.forward = forward;
    // The editor's rows are 70 apart, so the button stays smaller than that.
    width = 60;
    height = 60;
  }

  @Override
  protected void onDraw(GraphicsPainter g)
  {
    if (label == null)
    {
      // PointerIcon draws off its centre (to the left when pointing right), so it is moved back.
      g.pushMatrix();
      g.translate(forward ? 15 : -5, 0);
      super.onDraw(g);
      g.popMatrix();
      return;
    }
    g.setColorStyle(checked ? RgbColor.gray : RgbColor.white);
    g.fillRoundRect(posX, posY, width, height, 6, 6);
    g.applyPaintStyle(new FontStyle(FontStyle.BOLD, 32));
    g.setColorStyle(RgbColor.black);
    g.drawTextCentered(label, posX + width / 2, posY + height / 2);
  }
}
