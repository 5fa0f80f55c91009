/*
 * Shows a growing translucent image pinned to the player for 280 frames. beforeUpdate enlarges it
 * for the first 80 frames and re-anchors it to the player every frame. renderInactive fades it out
 * and makes it flicker.
 */
package app.enemy;

import app.mine.BattleUnit;
import jp.ne.valrevex.util.andr_applet.BitmapImage;
import jp.ne.valrevex.util.andr_applet.GraphicsPainter;
import jp.ne.valrevex.util.andr_applet.MathUtil2;
import jp.ne.valrevex.util.andr_applet.game.GameSprite;

/**
 * プレイキャラの近くに一定期間表示されて消えるエフェクト。
 */
public class OptionDrone extends BattleUnit {
	
	private GameSprite playerShip;
	private int shipOffsetX;

	public OptionDrone(double pX, double pY, int pId, GameSprite pOwner) {
		super(pX, pY, 0.0, 0.0, pId, 1, pOwner);
		parts2D = new BitmapImage[1][1];
		parts2D[0][0] = new BitmapImage("bullet16.png");
		width = parts2D[0][0].getDisplayWidth() / 2;
		height = parts2D[0][0].getDisplayHeight() / 2;
		hitWidth = width - 10;
		hitHeight = height - 10;
		playerShip = game.getMine();
		if (game.getSeries() == 1) {
			shipOffsetX = -15;
		}
	}
	
	@Override
	protected void beforeUpdate() {
		if (age == 0) {
			game.playSound("oraoora");
		}
		// Over 80 frames the width grows by 160 and the height by 240, with the hit box kept 10 px
		// smaller.
		if (age < 80) {
			width += 2;
			height += 3;
			hitWidth = width - 10;
			hitHeight = height - 10;
		}
		// プレイキャラの周りから出現する。
		setPos(playerShip.getScreenX() + shipOffsetX,
				playerShip.getScreenY() + playerShip.getHeight() / 2 - height / 2);
		if (age == 80 + 200) {
			destroy();
		}
	}

	@Override
	protected void renderInactive(GraphicsPainter pPainter) {
		// 半透明で、明滅する。
		int alpha = 220;
		if (80 + 180 < age) {
			// Over the last 20 frames alpha falls from 220 to 0; at age 270 it is 110.
			alpha = MathUtil2.toInt((80 + 200 - age) * 220 / 20.0);
			if (alpha < 0) {
				return;
			}
			if (220 < alpha) {
				alpha = 220;
			}
		}
		int diy = 0;
		// In two frames out of four the image is 4 px taller and 2 px lower.
		if (2 <= age % 4) {
			diy = 2;
		}
		parts2D[0][0].setAlpha(alpha);
		parts2D[0][0].setSize(width, height + diy * 2);
		pPainter.drawImage(parts2D[0][0], prevScreenX - width / 2, prevScreenY - height / 2 + diy);
	}
}
