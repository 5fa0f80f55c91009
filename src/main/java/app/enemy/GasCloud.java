/*
 * A stationary gas effect that plays a sound when created and draws up to three smoke frames
 * stacked above its position. It fades out over its last 20 ticks and removes itself when age
 * equals the duration given to the constructor.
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

/** ガス放出。 */
class GasCloud extends BattleUnit {
	private BitmapImage[] frames;
	private int duration;

	GasCloud(int screenX, int screenY, int duration, GameSprite owner) {
		super(screenX, screenY, 0, 0, 0, 1, owner);
		this.duration = duration;
		frames = BitmapCache.getInstance().loadImagesByName("smoke.png", 0, 0, 48, 48)[0];
		for (int i = 0; i < frames.length; i++) {
			frames[i] = SpriteFilter.filter(frames[i], new ColorScaleFilter(1.2, 0.6, 1.4));
			// The hit box comes from this 192 by 240 size, made 10 narrower.
			frames[i].setSize(192, 240);
		}
		width = frames[0].getDisplayWidth();
		height = frames[0].getDisplayHeight();
		hitWidth = width - 10;
		hitHeight = height;
		// Offsets the position by a quarter of the scaled height, which is 60 for 240.
		setPosY(screenY - height / 4);
		game.addSoundEffect("gas");
	}

	@Override
	protected void beforeUpdate() {
		if (age == duration) {
			destroy();
		}
	}

	@Override
	protected void renderInactive(GraphicsPainter painter) {
		int alpha = 255;
		int fadeBegin = duration - 20;
		if (fadeBegin < age) {
			// Alpha drops by 13 per tick after fadeBegin; with a duration of 100, age 85 gives 255
			// - 13*5 = 190, and age 100 gives -5, which is clamped to 0.
			alpha = 255 - 13 * (age - fadeBegin);
			if (alpha < 0)
				alpha = 0;

		}
		int index = MathUtil2.toInt(age / 3) % frames.length;
		// Draws the current frame and the two before it, each placed 14 pixels further up per
		// index; negative indices are skipped, so just after a wrap fewer frames are drawn.
		for (int i = index - 2; i <= index; i++) {
			if (i < 0)
				continue;
			frames[i].setAlpha(alpha);
			painter.drawImageCentered(frames[i], super.prevScreenX, super.prevScreenY - i * 14);
		}
	}
}
