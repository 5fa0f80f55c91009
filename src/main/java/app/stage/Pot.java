/*
 * A pot hazard that fades in, turns active at age 30, then falls with vy growing by fallSpeed each
 * frame until screenY reaches -height/2, where it plays a sound and removes itself. When onAnimate
 * sees age 2 it throws four Shards, each showing one quarter of its image.
 */
package app.stage;

import app.mine.TurretUnit;
import jp.ne.valrevex.util.andr_applet.BitmapImage;
import jp.ne.valrevex.util.andr_applet.GraphicsPainter;
import jp.ne.valrevex.util.andr_applet.game.GameSprite;

class Pot extends TurretUnit {
    private BitmapImage sprite;
    private double fallSpeed;

    public Pot(double x, double y) {
        super(x, y);
        damage = 1;
        disabled = true;
        sprite = new BitmapImage("tsubo.png");
        // Starts invisible; beforeUpdate raises alpha by 20 per frame, reaching 255 at age 13 (260
        // clamped).
        sprite.setAlpha(0);
        width = sprite.getDisplayWidth();
        height = hitHeight = sprite.getDisplayHeight();
        hitWidth = width - 10;
        fallSpeed = 0.2;
        speedScale = 0;
    }

    @Override
    public boolean isExpired() {
        return isLifetimeOver();
    }

    @Override
    protected void beforeUpdate() {
        if (phase == 0) {
            int alpha = 20 * age;
            if (255 < alpha) {
                alpha = 255;
            }
            sprite.setAlpha(alpha);
            if (age == 30) {
                disabled = false;
                setPhase(1);
            }
        } else if (phase == 1) {
            vy += fallSpeed;
            if (-height / 2 <= screenY) {
                game.playSound("bowling_don");
                destroy();
            }
        }
    }

    @Override
    protected void renderInactive(GraphicsPainter painter) {
        if (hp == 0) {
            return;
        }
        painter.drawImageCentered(sprite, prevScreenX, prevScreenY);
    }

    @Override
    public void takeDamage(int timing, GameSprite sprite) {
        // Runs the inherited damage handling with damage set to 0, then restores the value.
        int damage = this.damage;
        this.damage = 0;
        super.takeDamage(timing, sprite);
        this.damage = damage;
    }

    @Override
    public void onAnimate() {
        if (age == 2) {
            // i = 0 has both flags, so it starts width/4 left and height/4 above the centre at
            // angle -π/2 - π/16; i = 3 has neither and starts right and below at -π/2 + 3π/16.
            for (int i = 0; i < 4; i++) {
                boolean upperHalf = false, leftHalf = false;
                if (i < 2) {
                    upperHalf = true;
                }
                if (i % 2 == 0) {
                    leftHalf = true;
                }
                int x = screenX + (leftHalf ? -1 : 1) * width / 4;
                int y = screenY + (upperHalf ? -1 : 1) * height / 4;
                double a = -Math.PI / 2 + Math.PI * ((leftHalf ? -1 : 1) * (upperHalf ? 1 : 3)) / 16;
                Shard shard = new Shard(x, y, a, 10, this, 2 * fallSpeed, sprite, upperHalf, leftHalf);
                game.addEnemy(shard);
            }
        }
    }

}
