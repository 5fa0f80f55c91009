/*
 * A round label showing a text at its position; it stays persistent for its first 100 frames,
 * after which beforeUpdate clears that flag.
 */
package app.stage;

import app.mine.BattleUnit;
import jp.ne.valrevex.util.andr_applet.FontStyle;
import jp.ne.valrevex.util.andr_applet.GraphicsPainter;
import jp.ne.valrevex.util.andr_applet.RgbColor;
import jp.ne.valrevex.util.andr_applet.game.GameSprite;

class LabelBox extends BattleUnit {
    private String text;
    private RgbColor fillColor;
    private RgbColor borderColor;
    private FontStyle font;

    public LabelBox(double x, double y, double angle, double speed,
                    GameSprite owner, String text) {
        super(x, y, angle, speed, 1000, 1, owner);
        this.text = text;
        persistent = true;
        height = 40;
        width = 40;
        // The 30 px hit box is smaller than the 40 px drawn circle.
        hitWidth = hitHeight = 30;
        fillColor = new RgbColor(230, 110, 210);
        borderColor = new RgbColor(160, 250, 140);
        font = new FontStyle(FontStyle.NORMAL, 30);
    }

    @Override
    protected void beforeUpdate() {
        if (100 < age) {
            persistent = false;
        }
    }

    @Override
    protected void renderInactive(GraphicsPainter painter) {
        painter.setColorStyle(fillColor);
        painter.fillOval(prevScreenX - width / 2, prevScreenY - height / 2 ,
                width, height);
        // borderColor serves as the text colour; no outline is drawn.
        painter.setColorStyle(borderColor);
        painter.applyPaintStyle(font);
        painter.drawTextCentered(text, prevScreenX, prevScreenY);
    }

}
