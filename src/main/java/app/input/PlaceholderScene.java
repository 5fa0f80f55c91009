/*
 * A bordered, centred text button that always reads three question marks. It draws the normal
 * button first and then its border on top, so the border is never covered by the fill.
 */
package app.input;

import jp.ne.valrevex.util.andr_applet.FontStyle;
import jp.ne.valrevex.util.andr_applet.GraphicsPainter;
import jp.ne.valrevex.util.andr_applet.RgbColor;
import jp.ne.valrevex.util.andr_applet.TextButton;

//「? ? ?」と表示する枠付きボタン
class PlaceholderScene extends TextButton {

	PlaceholderScene() {
		super("? ? ?", 0, 0, true, new FontStyle(18));
		this.setPadding(16, 8);
		this.centered = true;
		this.setSelectedTextColor(RgbColor.darkGray);
		this.setBordered(true);
	}
	
	@Override
	protected void onDraw(GraphicsPainter g) {
		super.onDraw(g);
		drawBorder(g);
	}
	
}
