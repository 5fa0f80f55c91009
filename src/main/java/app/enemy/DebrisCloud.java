/*
 * Draws six lines fanning upward from a fixed base point. beforeUpdate picks new random endpoints
 * every frame, and render draws them. The unit destroys itself at age 180.
 */
package app.enemy;

import app.mine.BattleUnit;
import jp.ne.valrevex.util.andr_applet.GameContext;
import jp.ne.valrevex.util.andr_applet.GraphicsPainter;
import jp.ne.valrevex.util.andr_applet.MathUtil;
import jp.ne.valrevex.util.andr_applet.MathUtil2;
import jp.ne.valrevex.util.andr_applet.RandomHelper;
import jp.ne.valrevex.util.andr_applet.RgbColor;
import jp.ne.valrevex.util.andr_applet.game.GameSprite;

/**
 * 基点から上方向へ毎フレームランダムな線を描くエフェクト。
 * 180フレームで消滅。
 */
public class DebrisCloud extends BattleUnit
{
	private int[][] points; // 各線の先端 {x, y}
	private RgbColor color;
	private int baseY;
	private RandomHelper random;

	public DebrisCloud(double pX, double pY, GameSprite pGame)
	{
		super(pX, 0, 0, 0, 100, 1, pGame);
		baseY = MathUtil2.toInt(pY);
		persistent = true;
		hitWidth = 70;
		width = 70;
		// height is the negated screen top, so with a top of -400 the box is 400 tall and centred
		// 200 above pY.
		height = -MathUtil2.toInt(game.getScreenTopY());
		hitHeight = height;
		setPosY(pY - height / 2);
		points = new int[6][2];
		random = GameContext.getRandom();
		color = RgbColor.black;
	}

	public void setColor(RgbColor pColor)
	{
		color = pColor;
	}

	@Override
	protected void beforeUpdate()
	{
		// Exactly 3 seconds at 60 frames each.
		if (age == 60 * 3) {
			destroy();
			return;
		}
		for (int i = 0; i < points.length; i++) {
			int r = height - 120 + random.nextInt(150);
			double offset = random.nextSigned(25);
			double angle = -Math.PI / 2 + offset * Math.PI / 360;
			points[i][0] = MathUtil2.toInt(r * MathUtil.cos(angle));
			points[i][1] = MathUtil2.toInt(r * MathUtil.sin(angle));
		}
	}

	@Override
	protected void renderInactive(GraphicsPainter pGraphics)
	{
		pGraphics.setColorStyle(color);
		for (int i = 0; i < points.length; i++) {
			// Endpoints are stored relative to the base. Horizontally they follow the unit's
			// screen x; vertically they stay anchored at baseY.
			pGraphics.drawLine(points[i][0] + prevScreenX, points[i][1] + baseY, prevScreenX, baseY);
		}
	}
}
