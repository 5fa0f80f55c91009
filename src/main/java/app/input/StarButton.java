/*
 * Action button with a light vertical gradient that, when highlighted, draws an orange
 * five-pointed star left of its text and shifts the text right. The star's outline is computed
 * once into a static offset table around the origin. Each highlighted draw adds the button's
 * position to those offsets.
 */
package app.input;

import jp.ne.valrevex.util.andr_applet.GraphicsPainter;
import jp.ne.valrevex.util.andr_applet.LinearGradientShader;
import jp.ne.valrevex.util.andr_applet.MathUtil;
import jp.ne.valrevex.util.andr_applet.MathUtil2;
import jp.ne.valrevex.util.andr_applet.RgbColor;
import jp.ne.valrevex.util.andr_applet.game.ActionButton;

class StarButton extends ActionButton {

	/**
	 * Row 0 holds x offsets and row 1 y offsets for 10 vertices that alternate outer radius 14 and
	 * inner radius 6; the first vertex sits one step (36 degrees) from zero.
	 */
	private static int[][] starPoints = new int[2][10];
	static {
		// initialize star points (step: 2 * PI / 10)
		double rad = 0.6283185307179586;
		for (int i = 0; i < starPoints[0].length; i++) {
			int r = (i%2 == 0) ? 14 : 6;
			starPoints[0][i] = MathUtil2.toInt(r * MathUtil.cos(rad));
			starPoints[1][i] = MathUtil2.toInt(r * MathUtil.sin(rad));
			rad += 0.6283185307179586;
		}
	}
	
	private boolean highlighted;
	
	public StarButton(String text) {
		super(text, -100, -100);
		setPadding(30, 10);
		topColor = new RgbColor(245, 245, 235);
		bottomColor = new RgbColor(255, 255, 255);
	}
	
	/**
	 * Clearing the highlight gives the text back its black colour.
	 */
	public void setHighlighted(boolean b) {
		highlighted = b;
		if (highlighted) {
			setSelectedTextColor(new RgbColor(255, 210, 120));
		} else {
			setSelectedTextColor(RgbColor.black);
		}
	}

	@Override
	protected void drawText(GraphicsPainter g) {
		if (highlighted) {
			g.pushMatrix();
			// The 12-pixel shift moves the text clear of the star centred at posX - 7.
			g.translate(12, 0);
			super.drawText(g);
			g.popMatrix();
		} else {
			super.drawText(g);
		}
	}
	
	@Override
	protected void onDraw(GraphicsPainter g) {
		RgbColor fillColor = topColor;
		RgbColor strokeColor = bottomColor;
		// Only unchecked, enabled buttons keep the base colours.
		if ((!checked) && enabled) {
		} else {
			// checked or disabled: darker colors
			fillColor = fillColor.darken();
			strokeColor = strokeColor.darken();
		}
		g.setShaderPaint(
				new LinearGradientShader(posX,
						(posY - paddingY), fillColor,
                         posX, (posY + height + paddingY * 2), strokeColor));
		g.fillRoundRect(posX - paddingX, posY - paddingY, width + paddingX * 2, height + paddingY * 2, 6, 6);
		g.setShaderPaint(null);
		
		// star
		if (highlighted) {
			g.pushStrokeWidth();
			g.setStrokeWidth(3);
			g.setColorStyle(RgbColor.orange);
			
			int[][] newStarPoints = new int[2][10]; 
			// The star centre sits 7 pixels left of the text area, inside the horizontal padding,
			// and is vertically centred on the text.
			final int starX = posX - 7;
			final int starY = posY + height / 2;
			for (int i = 0; i < newStarPoints[0].length; i++) {
				newStarPoints[0][i] = starX + starPoints[0][i];
				newStarPoints[1][i] = starY + starPoints[1][i];
			}
			g.fillPolygonFromPairs(newStarPoints);

			g.popStrokeWidth();
		}
		//
		g.setColorStyle(selectedTextColor);
		g.applyPaintStyle(font);
		drawText(g);
		drawBorder(g);
	}
}
