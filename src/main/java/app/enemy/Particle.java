/*
 * A small square effect of random size 4 to 12 in a fixed colour that speeds up downward by 0.1
 * per tick and kills itself once screenY is positive.
 */
package app.enemy;

import jp.ne.valrevex.util.andr_applet.GameContext;
import jp.ne.valrevex.util.andr_applet.GraphicsPainter;
import jp.ne.valrevex.util.andr_applet.RgbColor;
import jp.ne.valrevex.util.andr_applet.game.MovableObject;

class Particle extends MovableObject {
	private int size;
	private RgbColor color;

	public Particle(double screenX, double screenY) {
		super(screenX, screenY);
		size = GameContext.getRandom().nextIntRange(4, 12);
		color = new RgbColor(142, 182, 148);
	}

	@Override
	protected void onUpdate() {
		velocityY += 0.1;
		// A particle that spawns with a positive screenY is removed on its first update.
		if (screenY > 0)
			kill();
	}

	@Override
	protected void onDraw(GraphicsPainter painter) {
		painter.setColorStyle(color);
		painter.fillRect(prevScreenX, prevScreenY, size, size);
	}
}
