/*
 * A yellow eight-point star that shrinks over the first 11 frames of each repeating period and is
 * hidden for the rest. It is pinned at a fixed offset from whatever position it is given. update
 * is overridden to advance both frameCount and the looping frame counter. It also kills the object
 * at triggerFrame when one is set.
 */
package app.stage2;

import jp.ne.valrevex.util.andr_applet.GraphicsPainter;
import jp.ne.valrevex.util.andr_applet.MathUtil2;
import jp.ne.valrevex.util.andr_applet.RgbColor;
import jp.ne.valrevex.util.andr_applet.game.MovableObject;

public class SpikeBurst extends MovableObject {
  private double offsetX2
      , offsetY2;
  private double spikeRadius // デフォルト1 // 棘の長さ係数
      ;
  private int frame; // 着目フレーム
  private int period // デフォルト40 // アニメーションが1周するのに必要なフレーム数
      ;
  private int triggerFrame // -1 = 無効 // 指定時に自己消滅
      ;

  public SpikeBurst(double offsetX, double offsetY) {
    this(offsetX, offsetY, 1);
  }

  public SpikeBurst(double offsetX, double offsetY, double spikeRadius) {
    // Placed far off screen until setPosition is called.
    super(-10000.0, -10000.0);
    offsetX2 = offsetX;
    offsetY2 = offsetY;
    this.spikeRadius = spikeRadius;
    triggerFrame = -1;
    period = 40;
  }

  @Override
  public void update() {
    ++frameCount;
    // frame loops from 0 to period-1, so with the default of 40 the star shows on frames 0 to 10
    // and stays hidden for the other 29.
    if (++frame == period)
      frame = 0;

    if (triggerFrame != -1 && frameCount == triggerFrame)
      kill();
  }

  @Override
  public void setPosition(double x, double y) {
    // Every position passed in is shifted by the offset given at construction.
    super.setPosition(x + offsetX2, y + offsetY2);
  }

  @Override
  protected void onDraw(GraphicsPainter painter) {
    int f = frame; // 着目フレーム
    int s; // for work
    // Star outline as rows of x and y. It is rebuilt on every draw because the loop below
    // overwrites it with screen coordinates.
    int points[][] = {
        {-2, -1, 0, 1, 2, 1, 0, -1},
        {0, -1, -4, -1, 0, 1, 4, 1}
    };

    if (10 < f) {
      // 11以降は棘表示なし
    } else {
      // The scale shrinks as frame grows: with spikeRadius 1, frame 0 gives 12/4 = 3, so the tips
      // reach 2*3*4 = 24 px, and frame 8 gives 1, so they reach 8 px.
      double ss = 12 - f;
      ss *= spikeRadius;
      ss /= 4;
      s = MathUtil2.toInt(ss);

      for (int j = 0; j < points[0].length; ++j) {
        points[0][j] = prevScreenX + s * 2 * points[0][j];
        points[1][j] = prevScreenY + s * 2 * points[1][j];
      }
      painter.setColorStyle(RgbColor.yellow);
      painter.fillPolygonFromPairs(points);
    }
  }

  /**
   * Frame count at which the burst kills itself; -1, the default, keeps it alive.
   */
  public void setTriggerFrame(int triggerFrame) {
    this.triggerFrame = triggerFrame;
  }

  /**
   * Sets the phase within the period, so several bursts can be started at different points of the
   * cycle.
   */
  public void setFrame(int frame) {
    this.frame = frame;
  }
}
