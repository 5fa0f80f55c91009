/*
 * Models a straight bullet launched at angle π/2 with speed 6, very high hp and locked set.
 * UfoBoss spawns these during its sweep.
 */
package app.enemy;

import app.mine.BattleUnit;
import com.monster.lzlzs.meta.R;
import jp.ne.valrevex.util.andr_applet.BitmapImage;
import jp.ne.valrevex.util.andr_applet.GraphicsPainter;
import jp.ne.valrevex.util.andr_applet.game.GameSprite;

class PlayerShot extends BattleUnit
{
	private BitmapImage bulletSprite;

	PlayerShot(int pX, int pY, int pFlags, GameSprite pSprite)
	{
		super(pX, pY, Math.PI / 2, 6, pFlags, 1, pSprite);
		hp = 10000;
		bulletSprite = new BitmapImage(R.raw.bullet16);
		width = bulletSprite.getDisplayWidth();
		height = bulletSprite.getDisplayHeight();
		// The hit box is 10 narrower and 20 shorter than the image.
		hitWidth = width - 10;
		hitHeight = height - 20;
		locked = true;
	}

	@Override
	protected void renderInactive(GraphicsPainter pGraphics)
	{
		pGraphics.drawImageCentered(bulletSprite, prevScreenX, prevScreenY);
	}
}
