/*
 * A branch-image projectile that flies along a fixed angle. It optionally gains speed every tick
 * and is drawn rotated to that angle.
 */
package app.stage;

import app.mine.BattleUnit;
import jp.ne.valrevex.util.andr_applet.BitmapImage;
import jp.ne.valrevex.util.andr_applet.GraphicsPainter;
import jp.ne.valrevex.util.andr_applet.game.GameSprite;

class BranchShot extends BattleUnit {
	private boolean enhanced;
	private double flightAngle;
	private BitmapImage branchImage;

	public BranchShot(double px, double py, double radians, double speed, GameSprite parent) {
		super(px, py, radians, speed, 117, 1, parent);
		// The flight angle in radians, reused to re-aim and to rotate the image.
		flightAngle = radians;
		// scale carries the speed; when enhanced it grows by 1 per tick, so a start of 3 is 13
		// after ten ticks.
		scale = speed;
		// Persistence is cleared at age 100.
		persistent = true;
		type = 6;

		branchImage = new BitmapImage("branch.png");
		width = height = branchImage.getDisplayWidth();
		hitHeight = 24;
		hitWidth = 24;
	}

	public void setEnhanced(boolean enhanced) {
		this.enhanced = enhanced;
	}

	@Override
	protected void beforeUpdate() {
		if (enhanced) {
			scale += 1;
			setVelocityRadians(flightAngle, scale);
		}
		if (age == 100) {
			persistent = false;
		}
		// Activates once it is below the top of the screen.
		if (screenY > 0) {
			activate();
		}
	}

	@Override
	protected void renderInactive(GraphicsPainter painter) {
		painter.pushMatrix();
		// Rotates about the previous position; the image is centred horizontally and drawn 2 px
		// above it.
		painter.rotate(flightAngle, prevScreenX, prevScreenY);
		painter.drawImage(branchImage, prevScreenX - (branchImage.getDisplayWidth() / 2), prevScreenY - 2);
		painter.popMatrix();
	}

}
