/*
 * Huge fist projectile whose height fills the space from the top of the view down to y = 0,
 * keeping the image's proportions.
 */
package app.enemy;

import app.mine.BattleUnit;
import jp.ne.valrevex.util.andr_applet.BitmapImage;
import jp.ne.valrevex.util.andr_applet.GraphicsPainter;
import jp.ne.valrevex.util.andr_applet.MathUtil2;
import jp.ne.valrevex.util.andr_applet.game.GameSprite;

public class RocketPunch extends BattleUnit {
	private BitmapImage punchImage;

	public RocketPunch(double x, double y, double angle, double speed, GameSprite boss) {
		super(x, y, angle, speed, 125, 100, boss);
		hp = 10000;
		punchImage = new BitmapImage("rocket_punch.png");
		// For example, a view top of -400 and a 100 by 200 image give a 400 high, 200 wide fist.
		height = -MathUtil2.toInt(game.getScreenTopY());
		width = height * punchImage.getDisplayWidth() / punchImage.getDisplayHeight();
		punchImage = punchImage.scaled(width, height);
		hitWidth = width - 20;
		hitHeight = height - 10;
		// Shifted half its width forward along vx, and centred vertically so that its bottom sits
		// at y = 0.
		double newX = ((0 < this.vx)? 1 : -1) * width / 2 + x;
		int newY = -height / 2;
		setPos(newX, newY);
	}

	@Override
	protected void renderInactive(GraphicsPainter g) {
		g.drawImageCenteredFlipped(punchImage, prevScreenX, prevScreenY, 0 < vx, false);
	}
}
