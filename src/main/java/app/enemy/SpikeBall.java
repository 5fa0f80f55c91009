/*
 * A rotated outline shape with a fill level, driven by setters called from outside. setSpinSpeed
 * sets the rotation per tick, and setFallAcceleration sets how much vy increases per tick. Once
 * that is nonzero and screenY reaches 0, the shape hands off to a DebrisCloud in its paint colour
 * and is destroyed. startFlash draws six random rays from a point for about 200 ticks, and
 * takeDamage lowers the gauge shown as the fill.
 */
package app.enemy;

import app.mine.BattleUnit;
import jp.ne.valrevex.util.andr_applet.GameContext;
import jp.ne.valrevex.util.andr_applet.GraphicsPainter;
import jp.ne.valrevex.util.andr_applet.MathUtil;
import jp.ne.valrevex.util.andr_applet.MathUtil2;
import jp.ne.valrevex.util.andr_applet.PathShape;
import jp.ne.valrevex.util.andr_applet.RandomHelper;
import jp.ne.valrevex.util.andr_applet.RgbColor;
import jp.ne.valrevex.util.andr_applet.game.GameSprite;
import jp.ne.valrevex.util.andr_applet.game.SpriteContainer;

public class SpikeBall extends BattleUnit {
	private RandomHelper random;
	private int gauge;
	private int[][] spikePoints;
	private int burstTicks;
	private boolean flashing;
	private int flashX;
	private int flashY;
	private double angle;
	private double spinSpeed;
	private double fallAcceleration;
	private double baseAngle;
	private RgbColor paint;

	public SpikeBall(double screenX, double screenY, boolean mirrored, GameSprite owner) {
		super(screenX, screenY, 0, 0, 100, 1, owner);
		disabled = true;
		locked = true;
		persistent = true;
		random = GameContext.getRandom();
		spikePoints = new int[6][2];
		// Mirroring negates the starting angle and swaps in a different base direction for the
		// flash rays.
		angle = 2.6179938779914944;
		baseAngle = -2.356194490192345;
		if (mirrored) {
			angle *= -1;
			baseAngle = -0.7853981633974483;

		}
		width = 100;
		height = 100;
		gauge = 100;
		paint = RgbColor.black;
	}

	public void takeDamage(int amount) {
		// gauge is clamped at 0 and is never raised in this class; a full gauge of 100 draws a
		// fill 40 pixels tall.
		gauge -= amount;
		if (gauge <= 0)
			gauge = 0;
	}

	public void setSpinSpeed(double speed) {
		spinSpeed = speed;
	}

	public void setPaint(RgbColor color) {
		paint = color;
	}

	public void setFallAcceleration(double acceleration) {
		fallAcceleration = acceleration;
	}

	public void startFlash(int screenX, int screenY) {
		flashing = true;
		flashX = screenX;
		flashY = screenY;
	}

	@Override
	protected void beforeUpdate() {
		if (fallAcceleration != 0) {
			vy += fallAcceleration;
			if (0 <= screenY) {
				// The cloud is placed at the current x with y 0, tinted with paint and added to
				// the same parent, and then this unit is removed.
				DebrisCloud cloud = new DebrisCloud(screenX, 0, owner);
				cloud.setColor(paint);
				((SpriteContainer) owner).addChild(cloud);
				game.addSoundEffect("gachan");
				game.addSoundEffect("bushuu");
				destroy();
			}
		}
		angle += spinSpeed;
		if (flashing) {
			// Flashing stops once burstTicks passes 200.
			if (200 < ++burstTicks)
				flashing = false;
			for (int i = 0; i < spikePoints.length; i++) {
				// Each of the six rays gets a length of 200 plus nextInt(150) and a direction of
				// baseAngle plus nextSigned(30)*PI/360; both are rolled again every tick, so the
				// rays flicker.
				int rayLength = random.nextInt(150) + 200;
				double rayAngle = baseAngle
						+ random.nextSigned(30) * Math.PI / 360;
				spikePoints[i][0] = MathUtil2.toInt(rayLength * MathUtil.cos(rayAngle));
				spikePoints[i][1] = MathUtil2.toInt(rayLength * MathUtil.sin(rayAngle));
			}
		}
	}

	@Override
	protected void renderInactive(GraphicsPainter painter) {
		// Local outline, with an x row and a y row, 14 wide and 48 tall; it is rebuilt on every
		// draw because the loop below overwrites it in place with screen positions.
		int[][] vertexCoords = {
				{-2, -4, -7, -7, 7, 7, 4, 2},
				{-24, -10, -4, 24, 24, -4, -10, -24}
		};
		for (int i = 0; i < vertexCoords[0].length; i++) {
			// Rotates by angle: x' = x cos - y sin and y' = x sin + y cos; at angle 0 the point
			// (7, 24) stays at (7, 24) from screenX, screenY.
			double cosineSum = vertexCoords[0][i] * MathUtil.cos(angle)
					- vertexCoords[1][i] * MathUtil.sin(angle);
			double sineSum = vertexCoords[0][i] * MathUtil.sin(angle)
					+ vertexCoords[1][i] * MathUtil.cos(angle);
			vertexCoords[0][i] = screenX + MathUtil2.toInt(cosineSum);
			vertexCoords[1][i] = screenY + MathUtil2.toInt(sineSum);

		}
		painter.setColorStyle(paint);
		painter.drawPolygonOutline(vertexCoords[0], vertexCoords[1]);

		// fill level clipped to the outline
		int gaugeHeight = gauge * 40 / 100;
		painter.clipPath(new PathShape(vertexCoords[0], vertexCoords[1]));
		painter.fillRect(screenX - 20, screenY + 24 - gaugeHeight, 40, gaugeHeight);
		painter.restore();

		if (flashing) {
			for (int i = 0; i < spikePoints.length; i++) {
				int endX = spikePoints[i][0];
				int endY = spikePoints[i][1];
				// Each ray runs from the flash point to that point plus its random end offset.
				painter.drawLine(endX + flashX, endY + flashY, flashX, flashY);
			}
		}
	}
}
