/*
 * A target drawn from an image, with a square hit box. Damage that leaves it in phase 1 moves it
 * to phase 6.
 */
package app.game.objects;

import app.mine.TurretUnit;
import jp.ne.valrevex.util.andr_applet.BitmapImage;
import jp.ne.valrevex.util.andr_applet.GraphicsPainter;
import jp.ne.valrevex.util.andr_applet.game.GameSprite;

public class Yakiniku extends TurretUnit
{
	private BitmapImage image = new BitmapImage("yakiniku.png");
	
	public Yakiniku(double x, double y)
	{
		super(x, y);
		width = image.getDisplayWidth();
		height = image.getDisplayHeight();
		// Both hit sides come from the width alone, so the box is square and 40 pixels narrower
		// than the image, whatever the image's height.
		hitWidth = hitHeight = width - 40;
	}

	@Override
	protected void renderInactive(GraphicsPainter g)
	{
		// The image is drawn at the previous screen position, unchanged.
		g.drawImage(image, prevScreenX, prevScreenY);
	}

	@Override
	public void takeDamage(int val, GameSprite from)
	{
		super.takeDamage(val, from);
		if (phase == 1) phase = 6;
	}
}
