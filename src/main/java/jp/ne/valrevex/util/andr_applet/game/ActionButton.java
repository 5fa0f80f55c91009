/*
 * Push button for the game screens (pause menu reset, result retry / to title / share, the pause
 * toggle). A text button stands on a rounded plate shaded from topColor down to bottomColor,
 * darker while pressed or disabled, with its border around it; an image button draws only its
 * image. x and y are the padded top-left corner, as in TextButton.
 */
package jp.ne.valrevex.util.andr_applet.game;

import jp.ne.valrevex.util.andr_applet.BitmapImage;
import jp.ne.valrevex.util.andr_applet.GraphicsPainter;
import jp.ne.valrevex.util.andr_applet.LinearGradientShader;
import jp.ne.valrevex.util.andr_applet.RgbColor;
import jp.ne.valrevex.util.andr_applet.TextButton;

public class ActionButton extends TextButton {
  protected RgbColor topColor = new RgbColor(255, 255, 255);
  protected RgbColor bottomColor = new RgbColor(200, 200, 200);

  public ActionButton(String text, int x, int y) {
    super(text, x, y, false, null);
    setPadding(20, 10);
    setPosition(x, y);
    setBordered(true);
  }

  public ActionButton(BitmapImage image, int x, int y) {
    super(image, x, y, false);
  }

  @Override
  protected void onDraw(GraphicsPainter g) {
    if (image == null) {
      RgbColor top = topColor;
      RgbColor bottom = bottomColor;
      if (checked || !enabled) {
        top = top.darken();
        bottom = bottom.darken();
      }
      g.setShaderPaint(new LinearGradientShader(posX, posY - paddingY, top, posX,
          posY + height + paddingY, bottom));
      g.fillRoundRect(posX - paddingX, posY - paddingY, width + paddingX * 2,
          height + paddingY * 2, 6, 6);
      g.setShaderPaint(null);
    }
    super.onDraw(g);
  }
}
