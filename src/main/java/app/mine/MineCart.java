/*
 * A static 160 by 200 backdrop sprite drawn as a filled body with a thick outline, a centre
 * vertical bar and two 10 px wheels at mid-height, 8 px in from each side.
 */
package app.mine;

import jp.ne.valrevex.util.andr_applet.RgbColor;
import jp.ne.valrevex.util.andr_applet.GraphicsPainter;
import jp.ne.valrevex.util.andr_applet.game.GameSprite;

class MineCart extends GameSprite {

    private RgbColor bodyColor;   // ボディ色
    private RgbColor windowColor; // 枠の色

    public MineCart(double x) {
        super(x, 0, 0);
        persistent = true;
        width = 160;
        height = 200;
        // Centring at -height/2 puts the bottom edge at y 0.
        setPosY(-height / 2);
        bodyColor = new RgbColor(210, 210, 200);
        windowColor = new RgbColor(90, 95, 80);
    }

    @Override
    protected void renderInactive(GraphicsPainter x_) {
        int w = width / 2, h = height / 2;
        int x = prevScreenX, y = prevScreenY;
        // ボディ
        x_.setColorStyle(bodyColor);
        x_.fillRect(x - w, y - h, width, height);
        // 枠と縦棒1本
        x_.setColorStyle(windowColor);
        x_.pushStrokeWidth();
        x_.setStrokeWidth(6);

        x_.drawRectOutline(x - w, y - h, width, height);
        x_.drawLine(x, y - h + 2, x, y + h - 2);
        x_.popStrokeWidth();
        // 車輪2つ
        x_.fillOval(x - w + 8, y - 5, 10, 10);
        x_.fillOval(x + w - 8 - 10, y - 5, 10, 10);
    }
}
