/*
 * Scenery that draws one image, mirrored sideways when asked. It stays in the game and never
 * moves.
 */
package app.game.objects;

import jp.ne.valrevex.util.andr_applet.BitmapImage;
import jp.ne.valrevex.util.andr_applet.GraphicsPainter;
import jp.ne.valrevex.util.andr_applet.game.GameSprite;

public class HaniwaTree extends GameSprite
{
	private boolean flipped;
	private BitmapImage image;

	public HaniwaTree(double x, double y, boolean flip)
	{
		super(x, 0, 0);
		flipped = flip;
		persistent = true;
		locked = true;
		image = new BitmapImage("haniwa_tree.png");
		width = image.getDisplayWidth();
		height = image.getDisplayHeight();
		// Subtracting half the height makes y the bottom edge of the image. The height is halved
		// with integer division before the subtraction.
		setPosY(y - height / 2);
	}

	@Override
	protected void renderInactive(GraphicsPainter g)
	{
		g.drawImageCenteredFlipped(image, prevScreenX, prevScreenY, flipped, false);
	}
}
