/*
 * A mushroom item that falls with growing speed and gives the main character one of two effects,
 * chosen by the stage's series number read at construction. The constructor caches the stage and
 * its character. Each update speeds the fall and checks a trigger for that series, and activation
 * plays a sound and then calls the effect.
 */
package app.mine;

import jp.ne.valrevex.util.andr_applet.BitmapImage;
import jp.ne.valrevex.util.andr_applet.GameContext;
import jp.ne.valrevex.util.andr_applet.GraphicsPainter;
import jp.ne.valrevex.util.andr_applet.game.GameSprite;
import jp.ne.valrevex.util.andr_applet.game.SpecialSprite;

public class KinokoSprite extends SpecialSprite {
    private BattleView view;
    private GameSprite mine;
    private int series;

    public KinokoSprite(double x, double y) {
        super(x, y, 0);
        width = 50;
        height = 50;
        hitWidth = 40;
        hitHeight = 40;
        parts2D = new BitmapImage[1][1];
        parts2D[0][0] = new BitmapImage("kinoko.png");

        lifetime = 0;
        vy = 2.0;
        // The current stage must be a BattleView when this is built, and series stays fixed after
        // this.
        view = (BattleView) GameContext.getGame();
        mine = view.getMine();
        locked = true;
        series = view.getSeries();
    }

    @Override
    protected void beforeUpdate() {
        switch (series) {
            default:
                break;
            case 1:
                vy += 0.1; //落下
                // Series 1 fires on height alone: with the character at screen Y 300, it fires
                // once posY passes 280.
                if (mine.getScreenY() - 20 < posY) { //主人公の頭付近にきたら
                    activate();
                }
                break;
            case 2:
                vy += 0.1; //落下
                // Series 2 keeps x on the character, so it fires only on real contact.
                setPosX(mine.getScreenX()); //主人公の落ちるところにずっと追尾
                if (mine.overlaps(this)) { //主人公に当たったら
                    activate();
                }
                break;

        }
    }

    @Override
    protected void renderInactive(GraphicsPainter g) {
        // Centres the 50-pixel image on the previous screen position.
        g.drawImage(parts2D[0][0], prevScreenX - width/2, prevScreenY - height/2);
    }

    @Override
    protected void onActivate() {
        view.addSoundEffect("kinoko");
        // Series 1 needs the character to be a BossEnemy and series 2 a BattleCharacter.
        switch (series) {
            case 1:
                ((BossEnemy) mine).startAdvance();
                break;

            case 2:
                ((BattleCharacter) mine).recoverToGround();
                break;
        }
    }
}
