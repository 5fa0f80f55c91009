/*
 * A falling fragment that draws one quarter of a shared bitmap: vy grows by speed each frame, the
 * persistent flag is dropped after 500 frames, and the shard destroys itself once it is more than
 * half its height below where it started.
 */
package app.stage;

import jp.ne.valrevex.util.andr_applet.BitmapImage;
import jp.ne.valrevex.util.andr_applet.GraphicsPainter;
import jp.ne.valrevex.util.andr_applet.game.GameSprite;
import app.mine.BattleUnit;

class Shard extends BattleUnit {
    private double startY;
    private double speed;
    private BitmapImage image;
    private boolean upperHalf, leftHalf;

    public Shard(double x1, double y1, double angle,
                 double len, GameSprite owner,
                 double speed, BitmapImage image,
                 boolean upperHalf, boolean leftHalf) {
        super(x1, y1, angle, len, 0, 1, owner);
        startY = y1;
        this.speed = speed;
        this.image = image;
        this.upperHalf = upperHalf;
        this.leftHalf = leftHalf;
        disabled = true;
        locked = true;
        persistent = true;
        // Half the image in each direction, so four shards cover the whole image.
        hitWidth = width = image.getDisplayWidth() / 2;
        hitHeight = height = image.getDisplayHeight() / 2;
    }

    @Override
    protected void beforeUpdate() {
        vy += speed;
        if (500 < age) {
            persistent = false;
        }
        if (startY + height / 2 < screenY) {
            destroy();
        }
    }

    @Override
    protected void renderInactive(GraphicsPainter painter) {
        // shift the image so that only the chosen quarter shows inside the clip
        int x = -width / 2 - (leftHalf ? 0 : width);
        // With leftHalf the image's left edge meets the clip's left edge and its left half shows;
        // otherwise it moves a further width left and the right half shows; upperHalf picks the
        // top or bottom half the same way.
        int y = -height / 2 - (upperHalf ? 0 : height);
        painter.clipRect(prevScreenX - width / 2, prevScreenY - height / 2,
                width, height);
        painter.drawImage(image, prevScreenX + x, prevScreenY + y);
        painter.restore();
    }

}
