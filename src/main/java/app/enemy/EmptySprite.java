/*
 * An invisible, persistent unit whose hit box is exactly the width and height passed in, giving a
 * collision area with nothing drawn, since renderInactive is empty.
 */
package app.enemy;

import app.mine.BattleUnit;
import jp.ne.valrevex.util.andr_applet.GraphicsPainter;
import jp.ne.valrevex.util.andr_applet.game.GameSprite;

public class EmptySprite extends BattleUnit {
	public EmptySprite(double screenX, double screenY, int width, int height, double angle,
			double speed, int flags, GameSprite owner) {
		super(screenX, screenY, angle, speed, flags, 1, owner);
		hitWidth = width;
		this.width = width;
		hitHeight = height;
		this.height = height;
		persistent = true;
	}

	@Override
	protected void renderInactive(GraphicsPainter painter) {
	}
}
