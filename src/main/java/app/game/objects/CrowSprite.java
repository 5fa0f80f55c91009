/*
 * Crow that glides left 1.5 px per tick, dashes at 8 px per tick from age 250, and cycles through
 * three 20x20 frames cut from crow.png.
 */
package app.game.objects;

import jp.ne.valrevex.util.andr_applet.BitmapCache;
import jp.ne.valrevex.util.andr_applet.GraphicsPainter;
import jp.ne.valrevex.util.andr_applet.MathUtil2;
import jp.ne.valrevex.util.andr_applet.game.GameSprite;

public class CrowSprite extends GameSprite {
    public CrowSprite(double x, double y) {
        super(x, y, 0);
        BitmapCache cache = BitmapCache.getInstance();
        parts2D = cache.loadImagesByName("crow.png", 0, 0, 20, 20);
        width = parts2D[0][0].getDisplayWidth();
        height = parts2D[0][1].getDisplayHeight();
        vx = -1.5;
    }

    @Override
    protected void beforeUpdate() {
        if (age == 250) {
            vx = -8;
        }
    }

    @Override
    protected void renderInactive(GraphicsPainter painter) {
        // animation frame changes every 30 ticks
        int frame = MathUtil2.toInt((age % 90 / 30));
        painter.drawImageCentered(parts2D[0][frame], prevScreenX, prevScreenY);
    }
}
