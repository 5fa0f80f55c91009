/*
 * A large rotating unit whose size is derived from the screen top. It turns by an angle that grows
 * with age and sprays four Particle effects per tick along that angle. beforeUpdate sets drift,
 * and renderInactive uses it as the rotation, so drawing shows the value from the most recent
 * update.
 */
package app.enemy;

import app.mine.BattleUnit;
import jp.ne.valrevex.util.andr_applet.BitmapImage;
import jp.ne.valrevex.util.andr_applet.GameContext;
import jp.ne.valrevex.util.andr_applet.GraphicsPainter;
import jp.ne.valrevex.util.andr_applet.MathUtil;
import jp.ne.valrevex.util.andr_applet.MathUtil2;
import jp.ne.valrevex.util.andr_applet.RandomHelper;
import jp.ne.valrevex.util.andr_applet.game.GameSprite;

public class AgeEmitter extends BattleUnit {
	private BitmapImage panelImage;
	private double drift;

	public AgeEmitter(double screenX, double screenY, double angle, double speed, int flags,
			GameSprite owner) {
		super(screenX, screenY, angle, speed, flags, 100, owner);
		this.hp = 10000;
		int paneTop = MathUtil2.toInt(game.getScreenTopY() / 2.0);
		panelImage = new BitmapImage("agepan.png");
		// paneTop is half the screen top Y; a screen top of -200 gives paneTop -100 and width -2 *
		// -100 * 3 / 2 = 300, so hitHeight is 300 and hitWidth 200.
		width = -2 * paneTop * 3 / 2;
		hitHeight = width;
		// Height keeps the image's aspect ratio at the new width.
		height = panelImage.getDisplayHeight() * width / panelImage.getDisplayWidth();
		panelImage = panelImage.scaled(width, height);
		hitWidth = width * 2 / 3;
		setPosY(paneTop);
	}

	@Override
	protected void beforeUpdate() {
		double direction = (0 < vx ? 1 : -1);
		// drift grows by 0.1 radian per tick of age, with its sign taken from vx; at age 30,
		// moving right, it is 3.0.
		drift = direction * 0.1 * age;
		RandomHelper rand = GameContext.getRandom();
		for (int i = 3; i >= 0; i--) {
			// Each particle sits at a random distance between 10 and half the height from the
			// centre, in the drift direction.
			int distance = rand.nextIntRange(10, MathUtil2.toInt(height / 2));
			game.addEffect(new Particle(
					screenX + distance * MathUtil.cos(drift),
					screenY + distance * MathUtil.sin(drift)));
		}

	}

	@Override
	protected void renderInactive(GraphicsPainter painter) {
		painter.pushMatrix();
		painter.rotate(drift, prevScreenX, prevScreenY);
		painter.drawImageCentered(panelImage, prevScreenX, prevScreenY);
		painter.popMatrix();
	}
}
