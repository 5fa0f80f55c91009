/*
 * A shoe sprite that falls and bounces on a fixed line while spinning, drawn over a looping smoke
 * animation, and removed at age 100. The constructor tints and enlarges the smoke frames and sizes
 * the hit box from them. beforeUpdate moves the shoe's own vertical coordinate shoeY, which is
 * kept apart from the unit's position, and renderInactive reads shoeY and age to draw.
 */
package app.enemy;

import app.mine.BattleUnit;
import jp.ne.valrevex.util.andr_applet.BitmapImage;
import jp.ne.valrevex.util.andr_applet.ColorScaleFilter;
import jp.ne.valrevex.util.andr_applet.GraphicsPainter;
import jp.ne.valrevex.util.andr_applet.MathUtil2;
import jp.ne.valrevex.util.andr_applet.BitmapCache;
import jp.ne.valrevex.util.andr_applet.SpriteFilter;
import jp.ne.valrevex.util.andr_applet.game.GameSprite;

class SmokingShoe extends BattleUnit {
	private BitmapImage[] smokeFrames;
	private BitmapImage shoeImage;
	private double shoeY;
	private double velocity;
	private double bounceY;
	private int cycle;
	private boolean facingRight;

	public SmokingShoe(double screenX, double groundY, int flags, GameSprite owner,
			boolean faceRight) {
		super(screenX, 0, 0, 0, flags, 2, owner);
		facingRight = faceRight;
		shoeImage = new BitmapImage("shoe.png");
		smokeFrames = BitmapCache.getInstance().loadImagesByName("smoke.png", 0, 0, 48, 48)[0];
		for (int i = 0; i < smokeFrames.length; i++) {
			// Each frame is replaced by a filtered copy and scaled to 160 by 160, so the width and
			// height below come from the scaled size.
			smokeFrames[i] = SpriteFilter.filter(smokeFrames[i],
					new ColorScaleFilter(1.2, 0.6, 1.4));
			smokeFrames[i].setSize(160, 160);
		}
		width = smokeFrames[0].getDisplayWidth();
		height = smokeFrames[0].getDisplayHeight();
		hitWidth = width - 10;
		hitHeight = height;
		persistent = true;
		bounceY = groundY;
		// shoeY starts exactly on the bounce line bounceY, and the initial velocity of -4 lifts it
		// off on the first tick.
		shoeY = groundY;
		setPosY(groundY - height / 2);
		velocity = -4;
	}

	@Override
	protected void beforeUpdate() {
		velocity += 0.1;
		shoeY += velocity;
		// bounce back up, a little weaker each time
		if (bounceY <= shoeY) {
			// Trace: the first landing sets velocity to -3, then -2, then -1, and from the fourth
			// landing on it is 0 or more.
			velocity = ++cycle - 4;
		}
		if (age == 100) {
			destroy();
		}
	}

	@Override
	protected void renderInactive(GraphicsPainter painter) {
		painter.pushMatrix();
		painter.rotate((age * (facingRight ? 1 : -1)) * 0.15, super.prevScreenX, shoeY);
		painter.drawImageCentered(shoeImage, super.prevScreenX, MathUtil2.toInt(shoeY));
		painter.popMatrix();
		// The smoke frame advances once every 4 ticks and wraps around the sheet's length.
		int index = MathUtil2.toInt(age / 4);
		painter.drawImageCentered(smokeFrames[index % smokeFrames.length], super.prevScreenX,
				super.prevScreenY);
	}
}
