/*
 * Orange-and-grey hook that can hang from another hook in a chain. While its linked hook is
 * undamaged it tracks that hook's vertical position; once the link is damaged it re-links to the
 * next hook up and falls under gravity until it reaches its rest line. takeDamage doubles its
 * speed whenever damage changes.
 */
package app.game.objects;

import app.enemy.EmptySprite;
import app.mine.BattleCharacter;
import app.mine.TurretUnit;
import jp.ne.valrevex.util.andr_applet.GraphicsPainter;
import jp.ne.valrevex.util.andr_applet.RgbColor;
import jp.ne.valrevex.util.andr_applet.game.GameSprite;

public class HookSprite extends TurretUnit {
    private HookSprite linked;
    private RgbColor fillPaint;
    private boolean falling;

    public HookSprite(double x, double y, HookSprite linked) {
        super(x, 0);
        this.linked = linked;
        width = 78;
        height = 54;
        hitWidth = width - 4;
        hitHeight = height - 4;
        // super gets y 0, and then the position is set half a height (27) above the given y.
        setPosY(y - height / 2.0);

        fillPaint = new RgbColor(255, 170, 50);
    }

    @Override
    protected void beforeUpdate() {
        if (linked != null) {
            if (linked.getDamage() == 0) {
                // getHookY returns a screen y 24 above the linked hook's screenY, and this hook is
                // placed a further 27 higher.
                setPosY(linked.getHookY() - height / 2);
            } else {
                linked = linked.getLinked();
                falling = true;
            }
        }
        if (falling) {
            vy += gravity;
            // Falling stops once screenY passes -27 while undamaged; the hook snaps there, drops
            // its link and stays put.
            if (-height / 2 < screenY && damage == 0) {
                setPosY(-height / 2);
                setVy(0);
                falling = false;
                linked = null;
            }
        }
    }

    @Override
    protected void renderInactive(GraphicsPainter painter) {
        int x0 = prevScreenX - width / 2;
        int y0 = prevScreenY - height / 2;
        painter.setColorStyle(fillPaint);
        // Offsets run from the top-left corner; the orange shank rises 12 above it, and the right
        // edge ends at x0 + 78, the full width.
        painter.fillRect(x0, y0 + 2, 51, 7);
        painter.fillRect(x0 + 46, y0 + 21, 32, 7);
        painter.fillRect(x0 + 71, y0 - 12, 7, 33);

        painter.setColorStyle(RgbColor.lightGray);
        painter.fillRect(x0 + 2, y0 + 9, 47, 10);
        painter.fillRect(x0 + 10, y0 + 18, 8, 30);
        painter.fillRect(x0 + 10, y0 + 48, 31, 5);
        painter.fillRect(x0 + 73, y0 + 28, 5, 25);
        painter.fillRect(x0 + 46, y0 + 28, 5, 25);
    }

    public int getHookY() {
        return screenY - 24;
    }

    public HookSprite getLinked() {
        return linked;
    }

    @Override
    public void takeDamage(int d, GameSprite from) {
        int damage0 = damage;
        super.takeDamage(d, from);
        if (damage != damage0) {
            if (from instanceof EmptySprite) {
                if (((EmptySprite)from).getOwner() instanceof BattleCharacter) {
                    // A punch from the character owning the EmptySprite clears vertical speed
                    // before the doubling, so (3, -4) becomes (6, 0) instead of (6, -8).
                    if (((BattleCharacter) (((EmptySprite)from).getOwner())).isPunching()) {
                        setVy(0);
                    }
                }
            }
            setVelocity(getVx() * 2, getVy() * 2);
        }
        if (damage == 1) {
            damage = 2;
        }

    }
}
