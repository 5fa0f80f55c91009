/*
 * A sign target sized to fit a text taken from the string table, drawn as a light plate with a
 * darker shadow and centered text.
 */
package app.game.objects;

import app.mine.TurretUnit;
import jp.ne.valrevex.util.andr_applet.GameContext;
import jp.ne.valrevex.util.andr_applet.GraphicsPainter;
import jp.ne.valrevex.util.andr_applet.FontStyle;
import jp.ne.valrevex.util.andr_applet.RgbColor;

public class SobaSign extends TurretUnit
{
	/**
	 * The text is looked up when the field is initialized, through the string table held by
	 * GameContext.
	 */
	private String text = GameContext.getStrings().getString("object2_ueno_soba");
	private RgbColor lightColor, midColor, darkColor;

	public SobaSign(double x, double y)
	{
		super(x, y);
		width = 350;
		hitHeight = height = 44;
		hitWidth = width - 40;
		// Moving down by half the height makes the given y the sign's top edge.
		setPosY(screenY + height / 2);
		lightColor = new RgbColor(220, 220, 220);
		midColor = new RgbColor(150, 150, 150);
		darkColor = new RgbColor(100, 100, 100);
	}

	@Override
	protected void renderInactive(GraphicsPainter g)
	{
		g.setColorStyle(lightColor);
		g.applyPaintStyle(new FontStyle(FontStyle.DEFAULT_STYLE, 22));
		// The half-width is half the text's width plus 20, but never less than width / 2 - 20,
		// which is 155. A 200-pixel text gives 120, which is raised to 155.
		int halfWidth = g.measureText(text) / 2 + 20;
		if (halfWidth < width / 2 - 20) halfWidth = width / 2 - 20;
		int halfHeight = height / 2;
		int topY	= prevScreenY - halfHeight;
		int leftX	= prevScreenX - halfWidth;
		g.fillRect(leftX, topY, halfWidth * 2, halfHeight * 2);
		g.setColorStyle(midColor);
		// These strips form a shadow 3 pixels thick below and to the right of the plate, offset by
		// 2 pixels.
		g.fillRect(prevScreenX - halfWidth + 2, topY + halfHeight * 2, halfWidth * 2, 3);
		g.fillRect(prevScreenX + halfWidth, topY + 2, 3, halfHeight * 2);
		g.setColorStyle(darkColor);
		// The text is centered on the plate's vertical middle.
		g.drawTextCentered(text, prevScreenX, topY + halfHeight);
	}
}
