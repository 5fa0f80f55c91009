/*
 * A star projectile whose position is recomputed from age on each update rather than from
 * velocity. It moves out from its creation point along angle, optionally wobbling sideways on a
 * sine wave. It spins as it is drawn and removes itself at age 200.
 */
package app.stage;

import static jp.ne.valrevex.util.andr_applet.MathUtil2.toInt;

import app.mine.BattleUnit;
import jp.ne.valrevex.util.andr_applet.GraphicsPainter;
import jp.ne.valrevex.util.andr_applet.MathUtil;
import jp.ne.valrevex.util.andr_applet.RgbColor;
import jp.ne.valrevex.util.andr_applet.game.GameSprite;

class StarBullet extends BattleUnit
{
  //星の頂点オフセット
  private int offsets[][];
  private int radius;
  private double wavePhase;
  //生成場所
  private double originX;
  private double originY;
  //進行方向
  private double angle;

  private RgbColor starColor;

  /**
   * コンストラクタ
   * @param x 初期位置
   * @param y 初期位置
   * @param a 発射方向
   * @param max_velocity 速度
   * @param typeID 種類
   * @param category 1, 2: 揺れながら進む
   * @param self 発射元
   */
  public StarBullet(double x, double y, double a, double max_velocity, int typeID,
          int category, GameSprite self)
  {
    super(x, y, a, max_velocity, 109, typeID, self);
    width = 56;
    height = 42;
    hitWidth = 42;
    originX = x;
    originY = y;
    angle = a;
    starColor = new RgbColor(255,255,110);
    offsets = new int[2][5];
    // Five tips at multiples of 144 degrees on a radius of half the width, 28 px; joined in order
    // they trace a five-pointed star.
    for (int c = 0; c < 5; c++)
    {
      double d = ((double)c * 4) * Math.PI / 5;
      offsets[0][c] = toInt((width / 2) * MathUtil.cos(d));
      offsets[1][c] = toInt((width / 2) * MathUtil.sin(d));
    }
    //音を鳴らす
    game.playSound("star");
    // Velocity is zeroed because beforeUpdate places the star directly.
    setVelocity(0, 0);
    // Categories 1 and 2 wobble 40 px in opposite phase. Any other value leaves radius 0 and a
    // straight path.
    switch (category)
    {
    case 1:
      radius = 40;
      break;
    case 2:
      radius = 40;
      wavePhase = Math.PI;
      break;
    default:
      break;
    }
    persistent = true;
  }

  @Override
  protected void beforeUpdate()
  {
    double r = (double)age * scale;
    // The sideways offset completes one cycle every 36 frames. Example: with category 1 at age 9,
    // w is 40, so the star sits 40 px off its line along the perpendicular.
    double w = radius * MathUtil.sin(wavePhase + (double)(age*10) * (Math.PI / 180));
    setPos(originX + r * MathUtil.cos(angle) - w * MathUtil.sin(angle),
            originY + r * MathUtil.sin(angle) + w * MathUtil.cos(angle) );
    if (age == 200)
    {
      destroy();
    }
  }

  @Override
  protected void renderInactive(GraphicsPainter p)
  {
    int[][] o = new int[2][5];
    for (int c = 0; c < 5; c++)
    {
      o[0][c] = this.prevScreenX + offsets[0][c];
      o[1][c] = this.prevScreenY + offsets[1][c];
    }
    p.setColorStyle(starColor);
    p.pushMatrix();
    // Turns 0.3 radians per frame around its center, with the direction taken from the sign of vx.
    p.rotate(0.3 * (age * (0.0 < vx? 1 : -1)), prevScreenX, prevScreenY);
    p.fillPolygonFromPairs(o);
    p.popMatrix();
  }

}
