/*
 * Spawns a flying enemy at the left or right screen edge and makes it weave up and down as it
 * travels. The constructor fixes speed, facing and start edge. beforeUpdate bends vy by gravity
 * and flips it at a limit taken from the starting vy. renderInactive alternates two outlines on
 * one PolygonSprite.
 */
package app.enemy;

import app.mine.BattleCharacter;
import app.mine.BattleUnit;
import app.mine.TrackingUnit;
import jp.ne.valrevex.util.andr_applet.GameContext;
import jp.ne.valrevex.util.andr_applet.GraphicsPainter;
import jp.ne.valrevex.util.andr_applet.RgbColor;
import jp.ne.valrevex.util.andr_applet.game.GameSprite;
import jp.ne.valrevex.util.andr_applet.game.PolygonSprite;

/**
 * 画面端から出て、上下に揺れながら進む敵。
 */
public class BouncingEnemy extends BattleUnit {

	private PolygonSprite body;
	private double bounceLimit;

	/** 2コマの形 */
	private int[][] shapeFrameA = new int[][]{
		{29, 19, -24, -17, 6, -10, -10, -14, -18, 13, 32},
		{-11, 1, -16, -7, 1, -3, -10, -14, -29, -2, -6}};

	private int[][] shapeFrameB = new int[][]{
		{31, 13, -26, -14, 7, -7, -11, -16, -28, 16, 31},
		{5, 0, 12, 10, -7, -1, 0, 3, 1, -3, -7}};

	public BouncingEnemy(double pX, double pY, double pAngle, int pId,
			GameSprite pOwner) {
		super(pX, pY, pAngle, 6.0, pId, 1, pOwner);
		width = hitWidth = 60;
		height = hitHeight = 30;
		if (pAngle == 0.0) {
			// 直接出す場合。
			int degrees = GameContext.getRandom().nextIntRange(200,  260);
			// With an angle of 0, a heading of 200 to 260 degrees and a speed between
			// 4.0 and 8.0 are drawn at random.
			setVelocityDegrees(degrees, GameContext.getRandom().nextIntRange(40, 80) / 10.0);
		}
		bounceLimit = vy;
		body = new PolygonSprite(0.0, 0.0, 0);
		body.setColor(RgbColor.blue.darken());
		// 左端か右端に配置しなければならない。
		double posX;
		if (pOwner instanceof BattleCharacter) {
			body.setScale(1.4);
			// A character owner facing left mirrors the shape, reverses vx and starts it at the
			// left edge; every other case starts at the right edge.
			if (!((TrackingUnit)pOwner).isMirrored()) {
				body.setMirrored(true);
				setVx(-getVx());
				posX = game.getScreenLeftX();
			} else {
				posX = game.getScreenRightX();
			}
		} else {
			posX = game.getScreenRightX();
		}
		setPosX(posX);
	}

	@Override
	protected void beforeUpdate() {
		vy += 0.1;
		// Once vy climbs to the negated starting vy it is negated; for a start of -3, vy rises 0.1
		// a frame to about 3, then snaps back to about -3.
		if (-bounceLimit <= vy) {
			vy *= -1.0;
		}
	}

	@Override
	protected void renderInactive(GraphicsPainter pPainter) {
		int[][] gShape = shapeFrameA;
		// Each outline shows for 6 frames of every 12.
		if (age % 12 < 6) {
			gShape = shapeFrameB;
		}
		pPainter.setColorStyle(RgbColor.blue.darken());
		body.setShape(gShape);
		body.setPos(prevScreenX, prevScreenY);
		body.draw(pPainter);
	}
}
