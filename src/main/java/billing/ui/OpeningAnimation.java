/*
 * Special opening over the mode menu: a bouncing arrow above the start button points it out for
 * a few seconds. It finishes on its own or at the first press.
 */
package billing.ui;

import jp.ne.valrevex.util.andr_applet.GraphicsPainter;

public class OpeningAnimation extends MenuLayer
{
  private static final int LENGTH = 300;
  private final Button target;
  private BouncingArrow arrow;

  public OpeningAnimation(Button target)
  {
    this.target = target;
    init();
  }

  @Override
  protected void onInit()
  {
    // The arrow points down at the middle of the button's top edge.
    arrow = new BouncingArrow(target.getX() + target.getWidth() / 2, target.getY() - 30, false);
  }

  @Override
  protected void onUpdate()
  {
    arrow.step();
    if (elapsed >= LENGTH)
    {
      finished = true;
    }
  }

  @Override
  public boolean onPress(double x, double y, int id)
  {
    finished = true;
    return true;
  }

  @Override
  public void onDraw(GraphicsPainter g)
  {
    target.draw(g);
    arrow.draw(g);
  }
}
