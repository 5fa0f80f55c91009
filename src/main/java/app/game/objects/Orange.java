/*
 * An orange target drawn from an image. It moves to phase 10 when damage leaves it in phase 1, and
 * it plays its own sound when hit.
 */
package app.game.objects;

import app.mine.TurretUnit;
import jp.ne.valrevex.util.andr_applet.BitmapImage;
import jp.ne.valrevex.util.andr_applet.GameContext;
import jp.ne.valrevex.util.andr_applet.GraphicsPainter;
import jp.ne.valrevex.util.andr_applet.game.GameSprite;

public class Orange extends TurretUnit
{
	private BitmapImage mikanImage;

	public Orange(double x, double y)
	{
		super(x, y);
		mikanImage = new BitmapImage("mikan.png");
		// playHitEffect plays this sound name.
		hitSound = "yooo";
		width = 36;
		hitWidth = 36;
		height = 36;
		hitHeight = 36;
	}

	@Override
	protected void renderInactive(GraphicsPainter g)
	{
		// The image is drawn at the previous screen position with no rotation or mirroring.
		g.drawImage(mikanImage, prevScreenX, prevScreenY);
	}

	@Override
	public void takeDamage(int val, GameSprite from)
	{
		super.takeDamage(val, from);
		if (phase == 1) phase = 10;
	}

	@Override
	protected void playHitEffect(GameSprite h)
	{
		// Only the sound is played, through the game held by GameContext.
		GameContext.getGame().playSound(hitSound);
	}
}
