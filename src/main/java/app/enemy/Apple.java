/*
 * A plain projectile unit drawn as a single image, with a hit box 6 pixels smaller than the image
 * in each dimension, so contact at the edge of the image does not count as a hit.
 */
package app.enemy;

import app.mine.BattleUnit;
import jp.ne.valrevex.util.andr_applet.BitmapImage;
import jp.ne.valrevex.util.andr_applet.GraphicsPainter;
import jp.ne.valrevex.util.andr_applet.game.GameSprite;

class Apple extends BattleUnit {
	private BitmapImage appleImage;

	public Apple(double screenX, double screenY, double angle, double speed,
			GameSprite owner) {
		super(screenX, screenY, angle, speed, 1001, 1, owner);
		appleImage = new BitmapImage("apple.png");
		width = appleImage.getDisplayWidth();
		height = appleImage.getDisplayHeight();
		hitWidth = width - 6;
		hitHeight = height - 6;
	}

	@Override
	protected void renderInactive(GraphicsPainter painter) {
		painter.drawImageCentered(appleImage, prevScreenX, prevScreenY);
	}
}
