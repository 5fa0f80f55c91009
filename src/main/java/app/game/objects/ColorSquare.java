/*
 * A persistent decoration that fills an oval of the given radius in one color.
 */
package app.game.objects;

import jp.ne.valrevex.util.andr_applet.GraphicsPainter;
import jp.ne.valrevex.util.andr_applet.RgbColor;
import jp.ne.valrevex.util.andr_applet.game.GameSprite;

public class ColorSquare extends GameSprite
{
	private int radius;
	private RgbColor color;

	public ColorSquare(int x, int y, int rad, int r, int g, int b)
	{
		super(x, y, 0);
		radius = rad;
		color = new RgbColor(r, g, b);
		// The sprite's size is the diameter, matching the oval drawn in renderInactive.
		width = height = radius * 2;
		persistent = true;
	}

	@Override
	protected void renderInactive(GraphicsPainter g)
	{
		g.setColorStyle(color);
		g.fillOval(prevScreenX - radius, prevScreenY - radius, radius * 2, radius * 2);
	}
}
