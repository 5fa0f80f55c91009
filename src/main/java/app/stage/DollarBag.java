/*
 * Hangs a bag image at the end of a gray line that runs from an anchor point to the sprite's own
 * position. Until launch is called, the anchor moves only through setPosition. After that it
 * drifts by the sprite's velocity each frame, and 500 frames later the bag stops being persistent.
 */
package app.stage;

import app.mine.BattleUnit;
import jp.ne.valrevex.util.andr_applet.BitmapImage;
import jp.ne.valrevex.util.andr_applet.GraphicsPainter;
import jp.ne.valrevex.util.andr_applet.RgbColor;
import jp.ne.valrevex.util.andr_applet.UnitConverter;
import jp.ne.valrevex.util.andr_applet.game.GameSprite;

class DollarBag extends BattleUnit
{
	private boolean active;
	private double  anchorX, anchorY;
	private BitmapImage image;
	public DollarBag(final double pX, final double pY, final GameSprite pTarget)
	{
		super(pX, pY, 0, 0, 100, 1, pTarget);
		hp = 10000;
		height = 60;
		width = 60;
		persistent = true;
		anchorX = pX;
		anchorY = pY;
		image = new BitmapImage("dollarbag.png");
	}

	public void setPosition(final double bx, final double by)
	{
		anchorX = bx;
		anchorY = by;
	}

	public void launch()
	{
		active = true;
		// Resetting age makes the 500-frame countdown in beforeUpdate start at launch rather
		// than at creation.
		age = 0;
	}

	@Override
	protected void beforeUpdate()
	{
		if (active) {
			anchorX += vx;
			anchorY += vy;
			if (age == 500) {
				persistent = false;
			}
		}
	}

	@Override
	protected void renderInactive(final GraphicsPainter g)
	{
		g.setColorStyle(RgbColor.gray);
		g.pushStrokeWidth();
		g.setStrokeWidth(3);
		g.drawLine(UnitConverter.toInt(anchorX), UnitConverter.toInt(anchorY), prevScreenX
				, prevScreenY);
		g.popStrokeWidth();
		g.drawImageCentered(image, prevScreenX, prevScreenY);
	}

}
