/*
 * A bowling ball character with a face that runs a timed sequence around the mine. At age 0 it
 * plays a sound; until age 60 it follows 40 above the mine; from 60 to 71 it swings in a circle
 * around the mine; at 72 it drops to the mine's foot level and is thrown along the mine's facing.
 * After the throw it may gain downward speed each tick and bounces off walls. Calling dismiss
 * disables it and makes it split into two fading halves, and it is destroyed once alpha runs out.
 */
package app.enemy;

import app.mine.BattleUnit;
import app.mine.TrackingUnit;
import jp.ne.valrevex.util.andr_applet.GraphicsPainter;
import jp.ne.valrevex.util.andr_applet.MathUtil;
import jp.ne.valrevex.util.andr_applet.MathUtil2;
import jp.ne.valrevex.util.andr_applet.ObjectList;
import jp.ne.valrevex.util.andr_applet.RadialGradientShader;
import jp.ne.valrevex.util.andr_applet.RgbColor;
import jp.ne.valrevex.util.andr_applet.game.GameSprite;
import jp.ne.valrevex.util.andr_applet.game.LightSource;

public class BowlingCharacter extends BattleUnit implements Damageable {
	private double speedStep;
	private boolean dying;
	private int spread;
	private double lastOrientation;
	private int targetY;
	private float[] gradientStops;
	private RgbColor[] gradientColors;
	private int alpha;

	public BowlingCharacter(double screenX, double screenY, int flags, GameSprite owner) {
		super(screenX, screenY - 40, 0, 0, flags, 1, owner);
		locked = false;
		width = 80;
		height = 80;
		hitWidth = width - 20;
		hitHeight = height - 20;
		targetY = game.getController().getGroundY();
		// Series 1 adds no downward acceleration after the throw; any other series adds 0.1 to vy
		// per tick.
		speedStep = game.getSeries() == 1 ? 0.0 : 0.1;
		gradientStops = new float[] {0, 0.2f, 1};
		gradientColors = new RgbColor[] {RgbColor.white, RgbColor.lightGray, RgbColor.black};
		alpha = 255;
	}

	@Override
	public int resolveCollisions(ObjectList<LightSource> footings) {
		double previousX = posX;
		double previousVelocityX = vx;
		// The superclass may stop horizontal motion by zeroing vx; when that happens, the old x is
		// restored and the velocity reversed.
		int collisionFlags = super.resolveCollisions(footings);
		// bounce back off walls
		if ((previousVelocityX != 0.0) && (vx == 0.0)) {
			setPosX(previousX);
			setVx(-previousVelocityX);
		}
		return collisionFlags;
	}

	@Override
	public void dismiss() {
		dying = true;
		disabled = true;
	}

	@Override
	protected void beforeUpdate() {
		if (dying) {
			// From 255 at 6 per tick, alpha reaches -3 after 43 ticks, while spread grows by 4 per
			// tick.
			alpha -= 6;
			spread += 4;
			if (alpha <= 0) {
				destroy();
				return;
			}
			// Each gradient colour is recreated with the current alpha so the ball fades.
			for (int i = gradientColors.length - 1; i >= 0; i--) {
				gradientColors[i] =
						new RgbColor(gradientColors[i].getRed(), gradientColors[i].getGreen(),
								gradientColors[i].getBlue(), alpha);
			}
		}
		// A zero vx is replaced with the last nonzero one; before any nonzero vx has been seen,
		// lastOrientation is 0.
		if (vx == 0.0) {
			setVx(lastOrientation);
		} else {
			lastOrientation = vx;
		}
		// Keeps screenY at most targetY, the value read from the controller in the constructor.
		if (targetY < screenY)
			setPosY(targetY);
		TrackingUnit mine = (TrackingUnit) game.getMine();
		if (72 <= age)
			vy += speedStep;
		if (age == 0) {
			game.addSoundEffect("pikin");
		} else if (age < 60) {
			setPos(mine.getScreenX(), mine.getScreenY() - 40);
		} else if (age == 68) {
			game.addSoundEffect("bowling_don");
		} else if (age < 72) {
			// swing around the mine before the throw
			double angle = 2 * (age - 60) * Math.PI / 36 + 0;
			int offsetX = (mine.isMirrored() ? -1 : 1)
					* MathUtil2.toInt(MathUtil.cos(angle) * 40);
			int offsetY = MathUtil2.toInt(MathUtil.sin(angle) * 40) - 40;
			setPos(mine.getScreenX() + offsetX, mine.getScreenY() + offsetY);
		} else if (age == 72) {
			// Centres the ball so that its bottom edge lines up with the mine's bottom edge.
			setPosY(mine.getScreenY() + mine.getHeight() / 2 - height / 2);
			double facing = mine.isMirrored() ? Math.PI : 0;
			setVelocityRadians(facing, -5);
		}
		if (isOffScreen())
			destroy();
	}

	/**
	 * Fills the gradient ball, then draws the yellow eyes and three dots; after age 72 the painter
	 * is rotated before the face is drawn.
	 */
	private final void drawBody(GraphicsPainter painter) {
		painter.setShaderPaint(new RadialGradientShader(prevScreenX - 15, prevScreenY - 15, 50,
				gradientStops, gradientColors));
		painter.fillOval(prevScreenX - height / 2, prevScreenY - height / 2, height, height);

		painter.setColorStyle(RgbColor.yellow);
		if (72 < age) {
			// At age 97, rolling right, angle is 25 and the rotation is PI*25/50 = PI/2.
			double angle = (vx < 0 ? -1 : 1) * (age - 72);
			painter.rotate(Math.PI * angle / 50, prevScreenX, prevScreenY);
		}
		painter.fillArc(prevScreenX - height * 2 / 5, prevScreenY - height / 4, height / 3,
				height / 4, 0, 180);
		painter.fillArc(prevScreenX + height * 2 / 5 - height / 3, prevScreenY - height / 4,
				height / 3, height / 4, 0, 180);

		painter.fillOval(prevScreenX - 13, prevScreenY + 10, 8, 8);
		painter.fillOval(prevScreenX + 13 - 8, prevScreenY + 10, 8, 8);
		painter.fillOval(prevScreenX - 4, prevScreenY + 20, 8, 8);
	}

	@Override
	protected void renderInactive(GraphicsPainter painter) {
		if (dying) {
			// draw the two halves moving apart
			painter.clipRect(prevScreenX - width / 2, prevScreenY - height / 2 - spread, width,
					height / 2);
			painter.pushMatrix();
			painter.translate(0, -spread);
			drawBody(painter);
			painter.popMatrix();

			painter.restore();

			painter.clipRect(prevScreenX - width / 2, prevScreenY + spread, width, height / 2);
			painter.pushMatrix();
			painter.translate(0, spread);
			drawBody(painter);
			painter.popMatrix();

			painter.restore();

		} else
			drawBody(painter);
	}
}
