/*
 * A red marker polygon drawn at the object's position and rotated by angle. Each update fades it
 * by 10 alpha, up while fadingIn and down otherwise, clamped to 0..255. alpha starts at 0 and
 * fadingIn starts false, so the marker stays invisible until setFadingIn(true). It reaches full
 * opacity after 26 updates (250, then 255).
 */
package app.mine;

import jp.ne.valrevex.util.andr_applet.GraphicsPainter;
import jp.ne.valrevex.util.andr_applet.RgbColor;
import jp.ne.valrevex.util.andr_applet.game.MovableObject;

class FlashMarker extends MovableObject
{
    private int size;
    private double angle;
    private boolean fadingIn;
    private int alpha;
    public FlashMarker( double x,  double y, double paramAngle)
    {
        super(x, y);
        angle = paramAngle;
        size = 70;
    }

    @Override
    protected void onUpdate()
    {
        if(fadingIn)
        {
            alpha += 10;
            if(255 < alpha) alpha = 255;
        }
        else
        {
            alpha -= 10;
            if(alpha < 0) alpha = 0;
        }
    }

    @Override
    protected void onDraw( GraphicsPainter painter)
    {
        painter.setColorStyle(new RgbColor(255,0,0, alpha));
        painter.pushMatrix();
        // Translate, rotate and translate back so the rotation turns about the marker point
        // instead of the canvas origin.
        painter.translate(prevScreenX, prevScreenY);
        painter.rotate(angle, 0, 0);
        painter.translate(-prevScreenX, -prevScreenY);

        // Seven vertices relative to the marker point, with a point at (0,0) and the rest
        // extending to -size in x. With size 70 the shape spans x from -70 to 0 and y from -35 to
        // 35.
        int points[][] =
                {
                        {       0,   -size/3,   -size/3,
                                -size,   -size,   -size/3, -size/3},
                        {       0,   -size/2,   -size/4,
                                -size/4,   size/4,   size/4 ,  size/2},
                };
        for(int i = 0; i < points[0].length; i++)
        {
            points[0][i] += prevScreenX;
            points[1][i] += prevScreenY;
        }
        painter.fillPolygonFromPairs( points);
        painter.popMatrix();
    }

    public void setFadingIn(boolean b)
    {
        fadingIn = b;
    }
}
