/*
 * Spider drawn from plain shapes: a jointed line figure built from legOffsets above a dark 40x50
 * body, with optional eyes, a highlight dot and an angry cross. launch sets falling and vy to -6;
 * beforeUpdate then either lets gravity reverse the motion when rising or pins the sprite at its
 * rest line, and destroys it at a fixed age. The setters only flip flags read at draw time.
 */
package app.game.objects;

import jp.ne.valrevex.util.andr_applet.GraphicsPainter;
import jp.ne.valrevex.util.andr_applet.MathUtil2;
import jp.ne.valrevex.util.andr_applet.RgbColor;
import jp.ne.valrevex.util.andr_applet.game.GameSprite;

public class SpiderSprite extends GameSprite {
    private boolean angry;
    private boolean highlighted;
    /**
     * Row 0 holds the x offsets and row 1 the y offsets of 11 points; drawBody scales them and
     * joins them by index.
     */
    private final int[][] legOffsets = {{-8, -14, -15, -20, -4,  -7, -7, 5, 14, 4, 12},
            {20, 11, -12, -2, 7, -6, -10, -13, -18, 9, 20}};
    private RgbColor idleColor = new RgbColor(0, 190, 225);
    private boolean showEyes = true;
    private RgbColor bodyColor = new RgbColor(70, 70, 70);
    private RgbColor angryColor = new RgbColor(230, 180, 60);
    private boolean falling;
    private boolean rising;
    private RgbColor alertColor = new RgbColor(245, 220, 20);

    public SpiderSprite(double x, double y) {
        super(x, 0, 0);
        persistent = true;
        locked = true;
        hitWidth = 50;
        width = hitWidth;
        height = 100;
        hitHeight = height - 20;
        // The position is set 50 above the given y, and the hit box is 20 shorter than the 100 px
        // drawn height.
        setPosY(y - height / 2.0);
    }

    private void drawBody(GraphicsPainter painter, int x0, int y0, double r) {
        int[] ax = new int[legOffsets[0].length];
        int[] ay = new int[legOffsets[0].length];
        for (int i = legOffsets[0].length - 1; i >= 0; i--) {
            ax[i] = MathUtil2.toInt(legOffsets[0][i] * r) + x0;
            ay[i] = MathUtil2.toInt(legOffsets[1][i] * r) + y0;
        }
        // Draws a link from i to i + 1 except from 1, 3, 6 and 8, giving 0-1, 2-3, 4-5, 5-6, 7-8
        // and 9-10; the four lines after the loop join the remaining points.
        for (int i = 0; i < 10; i++) {
            if (i == 1 || i == 3 || i == 6 || i == 8) {
                continue;
            }
            painter.drawLine(ax[i], ay[i], ax[i + 1], ay[i + 1]);
        }
        painter.drawLine(ax[1], ay[1], ax[4], ay[4]);
        painter.drawLine(ax[3], ay[3], ax[5], ay[5]);
        painter.drawLine(ax[7], ay[7], ax[5], ay[5]);
        painter.drawLine(ax[9], ay[9], ax[4], ay[4]);
        if (highlighted) {
            // The 18 px dot is centred on point 6, in whatever colour is current.
            painter.fillOval(ax[6] - 9, ay[6] - 9, 18, 18);
        }
    }

    public void setHighlighted(boolean highlighted) {
        this.highlighted = highlighted;
    }

    public void setShowEyes(boolean showEyes) {
        this.showEyes = showEyes;
    }

    public void setAngry(boolean angry) {
        this.angry = angry;
    }

    public void setRising(boolean rising) {
        this.rising = rising;
    }

    public void launch(boolean falling) {
        this.falling = falling;
        this.vy = -6;
        flags = 10000;
    }

    @Override
    protected void beforeUpdate(){
        if(falling){
            if(rising){
                // When rising, vy climbs 0.1 per tick from -6, reaching 0 after 60 ticks and then
                // pointing down.
                vy += 0.1;
            }else{
                if(vy != 0){
                    // Otherwise vy stays at -6 until screenY reaches -50, where the sprite is
                    // pinned at rest.
                    if(screenY <= -height/2){
                        vy = 0;
                        setPosY(-height/2);
                    }
                }
            }
            // An equality test, so destroy runs on the tick age equals 100 when rising, else 50.
            if(age == (rising ? 100 : 50)){
                destroy();
            }
        }
    }

    @Override
    protected void renderInactive(GraphicsPainter painter) {
        int h2 = height / 2;
        // onScreen guards both clipRect and restore, so the clip set here is undone in the same
        // call.
        boolean onScreen = -h2 < screenY;
        if (onScreen) {
            painter.clipRect(prevScreenX - width / 2, -height, width, height);
        }
        painter.pushStrokeWidth();
        painter.setStrokeWidth(6);
        painter.setColorStyle(falling ? alertColor : idleColor);
        // At scale 1.5, point 0 at (-8, 20) lands at (-12, 30), which cancels the -30 shift and
        // puts it on prevScreenY.
        drawBody(painter, prevScreenX, prevScreenY - 30, 1.5);
        if (angry) {
            int x = prevScreenX - 10;
            int y = prevScreenY - h2 + 8;
            painter.setColorStyle(angryColor);
            painter.setStrokeWidth(5);
            int d = 8;
            painter.drawLine(x - d,y - 5, x + d, y + 5);
            painter.drawLine(x - d,y + 3, x + d, y - 3);
        }
        painter.popStrokeWidth();

        int y = prevScreenY + h2;
        painter.setColorStyle(bodyColor);
        painter.fillRect(prevScreenX - 20, y - 50, 40, 50);
        // Eyes are a white 10x4 bar with a grey 4x2 pupil 4 px in, hidden while falling.
        if (!falling && showEyes) {
            painter.setColorStyle(RgbColor.white);
            painter.fillRect(prevScreenX + 7, y - 5, 10, 4);
            painter.setColorStyle(RgbColor.gray);
            painter.fillRect(prevScreenX + 7 + 4, y - 5, 4, 2);
        }
        if (onScreen) {
            painter.restore();
        }
    }
}
