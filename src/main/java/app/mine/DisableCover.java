/*
 * A TextButton that lays a semi-transparent cover image over itself to look unavailable. It is
 * created off screen at -100,-100 with a yellow border colour. setDisabled(true) also turns on a
 * thick rounded border. The cover is the small image for variant 2, the big image when the width
 * is 180, and the default image otherwise. All three images are drawn at alpha 80.
 */
package app.mine;

import jp.ne.valrevex.util.andr_applet.BitmapImage;
import jp.ne.valrevex.util.andr_applet.GraphicsPainter;
import jp.ne.valrevex.util.andr_applet.RgbColor;
import jp.ne.valrevex.util.andr_applet.TextButton;

public class DisableCover extends TextButton {
    private boolean disabled;
    private BitmapImage coverImage;
    private BitmapImage coverImageBig;
    private BitmapImage coverImageSmall;
    private int variant;

    public DisableCover(BitmapImage image, int paramVariant) {
        super(image, -100, -100, true);
        coverImage = new BitmapImage("disable_cover.png");
        coverImage.setAlpha(80);
        coverImageBig = new BitmapImage("disable_cover_big.png");
        coverImageBig.setAlpha(80);
        coverImageSmall = new BitmapImage("disable_cover2.png");
        coverImageSmall.setAlpha(80);
        variant = paramVariant;
        setBorderColor(RgbColor.yellow);
    }

    @Override
    protected void drawBorder(GraphicsPainter painter) {
        // The stroke width is pushed and popped so the width of 6 does not leak into later
        // drawing.
        painter.pushStrokeWidth();
        painter.setStrokeWidth(6);
        painter.setColorStyle(borderColor);
        // The outline is the button rectangle grown by the padding on every side, with corner
        // radii of 24.
        painter.drawRoundRectOutline(posX - paddingX,
                posY - paddingY,
                width + paddingX * 2,
                height + paddingY * 2,
                24, 24);
        painter.popStrokeWidth();
    }

    public void setDisabled(boolean b) {
        disabled = b;
        setBordered(b);
    }

    @Override
    protected void onDraw(GraphicsPainter painter) {
        super.onDraw(painter);

        // ボタンが無効になったとき、カバーイメージを表示
        if (variant == 2 || !checked) {
            if (enabled) {
                return;
            }
        }
        BitmapImage imageUse = coverImage;
        if (variant == 2) {
            imageUse = coverImageSmall;
        } else if (getWidth() == 180) {
            imageUse = coverImageBig;
        }
        painter.drawImage(imageUse, posX, posY);
    }
}
