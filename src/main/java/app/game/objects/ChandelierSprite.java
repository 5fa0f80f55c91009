/*
 * Chandelier prop that hangs until hit, then drops and lands. takeDamage turns the first hit into
 * a fall by setting damage to 5 and a downward speed of 1; beforeUpdate then adds gravity each
 * tick until the sprite crosses its landing line, where it stops, activates and plays a sound, and
 * draw fades it out once hp is zero.
 */
package app.game.objects;

import app.mine.TurretUnit;
import jp.ne.valrevex.util.andr_applet.BitmapImage;
import jp.ne.valrevex.util.andr_applet.GraphicsPainter;
import jp.ne.valrevex.util.andr_applet.game.GameSprite;

public class ChandelierSprite extends TurretUnit {
    private BitmapImage chandelierImage = new BitmapImage("chandelier.png");
    private boolean landed;

    public ChandelierSprite(double x, double y) {
        super(x, y);

        this.width = chandelierImage.getDisplayWidth();
        this.height = chandelierImage.getDisplayHeight();
        // The hit box is 10 narrower and 40 shorter than the image.
        this.hitWidth = width - 10;
        this.hitHeight = height - 40;
        this.lifetime = 100;
    }

    @Override
    protected void beforeUpdate() {
        if (damage != 0) {
            if (!landed) {
                vy += 0.4;
                // The landing line is a quarter height above zero: for a height of 120 the fall
                // stops once screenY exceeds -30.
                if (-height / 4 < screenY) {
                    setVelocity(0, 0);
                    activate();
                    game.playSound("gachan");
                }
            }
        }
    }

    @Override
    public void takeDamage(int d, GameSprite from) {
        // Velocity is saved because super.takeDamage may change it; every hit except the one
        // leaving damage at 1 restores it.
        double vx0 = vx;
        double vy0 = vy;
        super.takeDamage(d, from);
        if (damage == 1) {
            damage = 5;
            setVelocity(0, 1.0);
        } else {
            setVelocity(vx0, vy0);
        }
    }

    @Override
    public void draw(GraphicsPainter painter) {
        if (isOffScreen()) {
            return;
        }
        savePreviousScreenPos();
        int alpha = 255;
        if (hp == 0) {
            // fade out after the first 50 frames
            int fadeStart = 50;
            // Alpha drops 5 per frame after age 50: age 60 gives 205, and from age 101 it is 0 or
            // less, so nothing is drawn.
            if (fadeStart < age) {
                alpha -= 5 * (age - fadeStart);
                if (alpha <= 0) {
                    return;
                }
            }
        }
        chandelierImage.setAlpha(alpha);
        painter.drawImageCentered(chandelierImage, prevScreenX, prevScreenY);
    }

}
