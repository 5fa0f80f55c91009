/*
 * A target drawn from a given image, with a hit box smaller than the picture. Damage that leaves
 * it in phase 1 moves it to phase 5.
 */
package app.game.objects;

import app.mine.TurretUnit;
import jp.ne.valrevex.util.andr_applet.BitmapImage;
import jp.ne.valrevex.util.andr_applet.GraphicsPainter;
import jp.ne.valrevex.util.andr_applet.game.GameSprite;

public class ImageItem extends TurretUnit
{
	private BitmapImage image;
	
	public ImageItem(double x, double y, BitmapImage image)
	{
		super(x, y);
		this.image = image;
		width = image.getDisplayWidth();
		height = image.getDisplayHeight();
		// The hit box is 20 pixels narrower and 20 shorter than the image. A 100 by 80 image gets
		// an 80 by 60 box.
		hitWidth = width - 20;
		hitHeight = height - 20;
	}

	@Override
	protected void renderInactive(GraphicsPainter g)
	{
		g.drawImage(image, prevScreenX, prevScreenY);
	}

	@Override
	public void takeDamage(int val, GameSprite from)
	{
		super.takeDamage(val, from);
		if (phase == 1)
		{
			phase = 5;
		}
	}
}
