/*
 * Models a projectile fired along pRadian plus random spread at speed 12, drawn as a double-size
 * bullet image turned to its heading.
 */
package app.enemy;

import app.mine.BattleUnit;
import jp.ne.valrevex.util.andr_applet.BitmapImage;
import jp.ne.valrevex.util.andr_applet.GameContext;
import jp.ne.valrevex.util.andr_applet.GraphicsPainter;
import jp.ne.valrevex.util.andr_applet.game.GameSprite;

public class Turret extends BattleUnit
{
	public BitmapImage	bulletSprite;
	private double		radian;

	public Turret(double pX, double pY, double pRadian, int pFlags, GameSprite pGame)
	{
		super(pX, pY, 0, 0, pFlags, 1, pGame);
		width = 128;
		height = 128;
		hitWidth = width - 20;
		hitHeight = height - 20;
		// The spread is nextSigned(35) read as degrees and converted to radians.
		radian = pRadian + GameContext.getRandom().nextSigned(35) * (Math.PI / 180);
		setVelocityRadians(radian, 12);

		bulletSprite = new BitmapImage("bullet16.png");
		// The display size of the loaded image is doubled; bulletSprite is public, so others can
		// reach it.
		bulletSprite.setSize(bulletSprite.getDisplayWidth() * 2, bulletSprite.getDisplayHeight() * 2);

	}

	@Override
	protected void renderInactive(GraphicsPainter pGraphics)
	{
		// The image is turned by radian - π/2 about the unit's screen point and anchored three
		// quarters of its height above it.
		pGraphics.rotate(radian - Math.PI / 2, prevScreenX, prevScreenY);
		pGraphics.drawImage(bulletSprite, prevScreenX - bulletSprite.getDisplayWidth() / 2, prevScreenY - bulletSprite.getDisplayHeight() * 3 / 4);
	}

}
