/*
 * A persistent building decoration, 350 by 200, made of a filled wall with two small windows and a
 * tall framed panel.
 */
package app.game.objects;

import jp.ne.valrevex.util.andr_applet.GraphicsPainter;
import jp.ne.valrevex.util.andr_applet.RgbColor;
import jp.ne.valrevex.util.andr_applet.game.GameSprite;

public class Building extends GameSprite
{
	public Building(double x)
	{
		super(x, 0, 0);
		persistent = true;
		width = 350;
		height = 200;
	}

	@Override
	protected void renderInactive(GraphicsPainter g)
	{
		g.setColorStyle(new RgbColor(190, 140, 80));
		// The wall always spans y from -height to 0, so prevScreenY plays no part and the building
		// sits on the ground.
		g.fillRect(prevScreenX - width / 2, -height, width, height);
		// wx is 100 pixels left of the right edge, so the 80-wide panel ends 20 pixels short of
		// that edge. For example, cx + 175 - 100 gives cx + 75.
		int wx = prevScreenX + width / 2 - 80 - 20;
		g.setColorStyle(new RgbColor(180, 220, 255));
		g.fillRect(wx - 120, -90, 60, 40);
		g.fillRect(wx - 230, -90, 60, 40);
		g.fillRect(wx, -90, 80, 90);
		g.setColorStyle(new RgbColor(60, 80, 125));
		// These three vertical lines split the tall panel into two 40-pixel halves.
		g.drawLine(wx, -90, wx, -1);
		g.drawLine(wx + 40, -90, wx + 40, -1);
		g.drawLine(wx + 80, -90, wx + 80, -1);
		g.drawLine(wx, -90, wx + 80, -90);
		g.drawRectOutline(wx - 120, -90, 60, 40);
		g.drawRectOutline(wx - 230, -90,60, 40);
	}
}
