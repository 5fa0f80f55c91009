/*
 * A falling tissue image that gains vy each tick and is destroyed on the first tick its age passes
 * 200. When a BattleCharacter owns it, its hit box is 20 larger than the image; otherwise it is 20
 * smaller.
 */
package app.enemy;

import app.mine.BattleCharacter;
import app.mine.BattleUnit;
import jp.ne.valrevex.util.andr_applet.BitmapImage;
import jp.ne.valrevex.util.andr_applet.GraphicsPainter;
import jp.ne.valrevex.util.andr_applet.game.GameSprite;

public class TissueSprite extends BattleUnit {
	private BitmapImage tissueImage;
	private double speed;
	private boolean active;

	public TissueSprite(double screenX, double screenY, double angle, double launchSpeed,
			int unused, GameSprite owner) {
		super(screenX, screenY, angle, launchSpeed, 113, 1, owner);
		persistent = true;
		tissueImage = new BitmapImage("tissue.png");
		width = tissueImage.getDisplayWidth();
		height = tissueImage.getDisplayHeight();
		if (owner instanceof BattleCharacter) {
			hitWidth = width + 20;
			hitHeight = height + 20;
		} else {
			hitWidth = width - 20;
			hitHeight = height - 20;
		}
		speed = 0.1;
	}

	/**
	 * Stops the acceleration whatever the flag is; only an active tissue goes back to 0.1 per tick
	 * at age 100, while an inactive one keeps its current vy.
	 */
	public void setActive(boolean flag) {
		active = flag;
		speed = 0.0;
	}

	@Override
	protected void beforeUpdate() {
		if (active && (age == 100)) {
			speed = 0.1;
		}
		vy += speed;
		// The tissue is destroyed at age 201.
		if (200 < age)
			destroy();
	}

	@Override
	protected void renderInactive(GraphicsPainter painter) {
		painter.drawImageCentered(tissueImage, prevScreenX, prevScreenY);
	}
}
