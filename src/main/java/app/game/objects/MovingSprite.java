/*
 * Draws an image, optionally mirrored, whose vertical speed grows by a set amount every update.
 * setSpeed gives the rate; setFlipped picks the facing.
 */
package app.game.objects;

import jp.ne.valrevex.util.andr_applet.BitmapImage;
import jp.ne.valrevex.util.andr_applet.GraphicsPainter;
import jp.ne.valrevex.util.andr_applet.game.GameSprite;

public class MovingSprite extends GameSprite
{
	private boolean flipped;
	private double speed;
	private BitmapImage image;

	public MovingSprite(double x, double y, BitmapImage image)
	{
		super(x, y, 0);
		persistent = true;
		this.image = image;
		width = image.getDisplayWidth();
		height = image.getDisplayHeight();
	}

	public void setSpeed(double d)
	{
		speed = d;
	}

	public void setFlipped(boolean f)
	{
		flipped = f;
	}

	@Override
	protected void beforeUpdate()
	{
		// speed acts as a vertical acceleration. With speed 0.1, vy has grown by 1 after ten
		// updates.
		vy += speed;
	}

	@Override
	protected void renderInactive(GraphicsPainter g)
	{
		g.drawImageCenteredFlipped(image, prevScreenX, prevScreenY, flipped, false);
	}

}
