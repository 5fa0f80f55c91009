/*
 * Splash shown before the story: the app's name fades in on black, stays, fades out, and the
 * scene then reports finished.
 */
package billing.ui;

import jp.ne.valrevex.util.andr_applet.FontStyle;
import jp.ne.valrevex.util.andr_applet.GameContext;
import jp.ne.valrevex.util.andr_applet.GraphicsPainter;
import jp.ne.valrevex.util.andr_applet.RgbColor;

public class IntroScene extends MenuLayer
{
  /**
   * Both values are frames counted by elapsed: fade in over frames 0 to 30, full until 120, fade
   * out to 150.
   */
  private static final int FADE = 30;
  private static final int LENGTH = 150;
  private String[] lines;

  public IntroScene()
  {
    init();
  }

  @Override
  protected void onInit()
  {
    lines = GameContext.getStrings().lookupString("app_name").split("\n");
  }

  @Override
  protected void onUpdate()
  {
    // MenuLayer.update counts elapsed before it calls onUpdate, so finished is set on the update
    // that reaches frame 150.
    if (elapsed >= LENGTH)
    {
      finished = true;
    }
  }

  @Override
  public void onDraw(GraphicsPainter g)
  {
    g.setColorStyle(RgbColor.black);
    g.fillRect(0, 0, baseWidth + 1, baseHeight + 1);
    int alpha = 255;
    if (elapsed < FADE)
    {
      // For example, elapsed 15 gives 255 * 15 / 30 = 127.
      alpha = 255 * elapsed / FADE;
    }
    else if (elapsed > LENGTH - FADE)
    {
      // Elapsed 135 gives 255 * 15 / 30 = 127, and Math.max keeps alpha at 0 if drawing goes past
      // frame 150.
      alpha = Math.max(0, 255 * (LENGTH - elapsed) / FADE);
    }
    g.applyPaintStyle(new FontStyle(FontStyle.BOLD, 40));
    g.setColorStyle(new RgbColor(255, 255, 255, alpha));
    // The lines are 60 apart and centred as a block; two lines sit at baseHeight / 2 - 30 and
    // baseHeight / 2 + 30.
    int y = baseHeight / 2 - (lines.length - 1) * 30;
    for (int i = 0; i < lines.length; i++)
    {
      g.drawTextCentered(lines[i], baseWidth / 2, y + i * 60);
    }
  }
}
