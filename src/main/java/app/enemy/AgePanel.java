/*
 * A high-hp unit that moves with the velocity it is given and is drawn as one image, tilted
 * slightly according to its horizontal direction.
 */
package app.enemy;

import app.mine.BattleUnit;
import jp.ne.valrevex.util.andr_applet.BitmapImage;
import jp.ne.valrevex.util.andr_applet.GraphicsPainter;
import jp.ne.valrevex.util.andr_applet.game.GameSprite;

public class AgePanel extends BattleUnit {
	private BitmapImage panelImage;

	public AgePanel(double screenX, double screenY, double angle, double speed,
			GameSprite owner) {
		super(screenX, screenY, angle, speed, 126, 100, owner);
		hp = 10000;
		panelImage = new BitmapImage("agepan.png");
		width = panelImage.getDisplayWidth();
		hitWidth = width;
		height = panelImage.getDisplayHeight();
		hitHeight = height;
	}

	@Override
	protected void renderInactive(GraphicsPainter painter) {
		painter.pushMatrix();
		// Tilts by -0.08 radians while moving right (vx > 0) and by +0.08 otherwise, including
		// when vx is zero.
		painter.rotate((0 < vx ? -1 : 1) * 0.08, prevScreenX, prevScreenY);
		painter.drawImageCentered(panelImage, prevScreenX, prevScreenY);
		painter.popMatrix();
	}
}
