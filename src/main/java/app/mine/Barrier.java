/*
 * Rectangular light source that serves as a platform. The constructor keeps integer edges and
 * gives the base class the rectangle's centre. renderInactive fills the rectangle in the current
 * paint unless setVisible(false) was called, and isSolid tells TrackingUnit whether a landing may
 * be undone.
 */
package app.mine;

import jp.ne.valrevex.util.andr_applet.GraphicsPainter;
import jp.ne.valrevex.util.andr_applet.MathUtil2;
import jp.ne.valrevex.util.andr_applet.RgbColor;
import jp.ne.valrevex.util.andr_applet.game.LightSource;

public class Barrier extends LightSource
{
  private int left;
  private int right;
  private int top;
  private int bottom;
  private int kind;
  private boolean active;
  private RgbColor paint;

  public Barrier(double lf, double ri, double tp, double bt, int type)
  {
    // The base position is the rectangle's centre, so edges 10, 60, 0 and 20 give a centre of (35,
    // 10), a width of 50 and a height of 20.
    super((lf + ri) / 2, (tp + bt) / 2, type);
    left = MathUtil2.toInt(lf);
    right = MathUtil2.toInt(ri);
    top = MathUtil2.toInt(tp);
    bottom = MathUtil2.toInt(bt);
    kind = type;
    baseWidth = width = (right - left);
    baseHeight = height = bottom - top;
    active = true;
    paint = new RgbColor(200, 110, 0);
  }

  @Override
  public void setVisible(boolean b)
  {
    active = b;
  }

  @Override
  public void setPos(double x, double y)
  {
    // move the drawn corner and the right edge by the same offset as the centre
    left = (int) (left + (x - screenX));
    top = (int) (top + (y - screenY));
    right = (int) (right + (x - screenX));
    super.setPos(x, y);
  }

    public int getLeft()
    {
        return left;
    }

    public int getRight()
    {
        return right;
    }

    public int getTop()
    {
        return top;
    }

    /**
     * Only kinds 1 and 2 are solid; a unit lands on any other kind without its move being checked
     * for a rollback.
     */
    public boolean isSolid()
    {
        return kind == 1 || kind == 2;
    }

    public void drawDirect(GraphicsPainter x)
    {
        renderInactive(x);
    }

    public void setPaint(RgbColor c)
    {
        paint = c;
    }

    @Override
    protected void renderInactive(GraphicsPainter x)
    {
        if (!active)
            return;
        x.setColorStyle(paint);
        x.fillRect(left, top, width, height);
    }
}
