/*
 * Image with a caption below it that fades in or out. onUpdate steps alpha toward the target
 * chosen by setFadeIn and passes it to the image. onDraw uses that alpha for the optional
 * highlight ring, the red cross, the image and the caption.
 */
package app.mine;

import jp.ne.valrevex.util.andr_applet.BitmapImage;
import jp.ne.valrevex.util.andr_applet.FontStyle;
import jp.ne.valrevex.util.andr_applet.GraphicsPainter;
import jp.ne.valrevex.util.andr_applet.RgbColor;
import jp.ne.valrevex.util.andr_applet.game.MovableObject;

class BlinkingLabel extends MovableObject
{
  private int radius;
  private boolean fadeIn;
  private boolean alerting;
  private boolean highlighted;
  private int alpha;
  private String label;
  private BitmapImage image;

  public BlinkingLabel(BitmapImage i, String text, double x, double y)
  {
    super(x, y);
    label = text;
    image = i;
    // Half the image's display width at construction, so the ring and the cross span the image's
    // width.
    radius = i.getDisplayWidth() / 2;
  }

  @Override
  protected void onUpdate()
  {
    if (fadeIn)
    {
      // Steps of 10 with clamping take 26 updates for a full fade; 250 goes to 255 rather than
      // 260.
      alpha += 10;
      if (255 < alpha)
        alpha = 255;
    }
    else
    {
      alpha -= 10;
      if (alpha < 0)
        alpha = 0;
    }
    image.setAlpha(alpha);
  }

  @Override
  protected void onDraw(GraphicsPainter x)
  {
    int drawX = prevScreenX, drawY = prevScreenY;
    // A fully faded label draws nothing, not even the image.
    if (alpha == 0)
    {
      return;
    }
    if (highlighted)
    {
      x.setColorStyle(new RgbColor(100, 100, 255, alpha));
      x.pushStrokeWidth();
      x.setStrokeWidth(6);
      x.drawOvalOutline(drawX, drawY, radius * 2, radius * 2);
      x.popStrokeWidth();
    }
    if (alerting)
    {
      x.setColorStyle(new RgbColor(255, 0, 0, alpha));
      x.pushStrokeWidth();
      x.setStrokeWidth(6);
      x.drawLine(drawX, drawY, drawX + radius * 2, drawY + radius * 2);
      x.drawLine(drawX + radius * 2, drawY, drawX, drawY + radius * 2);
      x.popStrokeWidth();
    }
    x.drawImage(image, drawX, drawY);
    x.applyPaintStyle(new FontStyle(18));
    x.setColorStyle(new RgbColor(255, 255, 255, alpha));
    x.drawTextCentered(label, drawX + image.getDisplayWidth() / 2, drawY + image.getDisplayHeight()
        + 20);
  }

  public void setFadeIn(boolean b)
  {
    fadeIn = b;
  }

  public void setAlerting(boolean b)
  {
    alerting = b;
  }

  public void setHighlighted(boolean b)
  {
    highlighted = b;
  }
}
