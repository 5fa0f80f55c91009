/*
 * Runs a boss unit through numbered stages. It drops from above the screen top at vy 2 and parks
 * 70 below the top. If armed, it first flashes and shakes in stage 3. In stage 1 it sweeps
 * sideways on a sine wave and drops a PlayerShot every 14 frames, then leaves in stage 2 under
 * growing downward speed. dismiss sets a dying flag that runs alongside any stage, fading the
 * sprite and drawing its halves drifting apart. setArmed must be set before it reaches the park
 * line, and the handler before stage 1, which casts it to SpriteContainer to add shots.
 */
package app.enemy;

import app.mine.BattleUnit;
import com.monster.lzlzs.meta.R;
import jp.ne.valrevex.util.andr_applet.BitmapCache;
import jp.ne.valrevex.util.andr_applet.BitmapImage;
import jp.ne.valrevex.util.andr_applet.GradientShader;
import jp.ne.valrevex.util.andr_applet.GraphicsPainter;
import jp.ne.valrevex.util.andr_applet.MathUtil;
import jp.ne.valrevex.util.andr_applet.MathUtil2;
import jp.ne.valrevex.util.andr_applet.RgbColor;
import jp.ne.valrevex.util.andr_applet.SpriteFilter;
import jp.ne.valrevex.util.andr_applet.game.GameSprite;
import jp.ne.valrevex.util.andr_applet.game.SpriteContainer;

/**
 * UFO の敵。画面上から降りてきて左右に揺れながら弾を落とす。
 */
public class UfoBoss extends BattleUnit implements Damageable
{
	private boolean armed;
	private BitmapImage currentSprite;
	private BitmapImage flashSprite;
	private BitmapImage bikkuriSprite;
	private int startX;
	private int alpha;
	private boolean dying;
	private int wobble;
	private BitmapImage[] smokeFrames;

	public UfoBoss(int pFlags, GameSprite pGame)
	{
		super(0, 0, 0, 0, pFlags, 1, pGame);
		persistent = true;

		// スプライト (通常時と武装時の2枚)
		currentSprite = new BitmapImage(R.raw.ufo);
		// The flash copy is assigned to currentSprite at stage 3 age 50 rather than drawn over it,
		// so a later fade's setAlpha acts on this copy.
		flashSprite = SpriteFilter.filter(currentSprite, new GradientShader(new RgbColor(80, 165, 255).getArgb(), new RgbColor(210, 0, 255).getArgb()));
		width = currentSprite.getDisplayWidth();
		height = currentSprite.getDisplayHeight();
		// The hit box is 20 smaller than the image in each dimension.
		hitWidth = width - 20;
		hitHeight = height - 20;


		bikkuriSprite = new BitmapImage("bikkuri.png");
		smokeFrames = BitmapCache.getInstance().loadImages(R.raw.smoke, 0, 0, 48, 48)[0];

		vy = 2;
		game.addSoundEffect("ufo");
		// Starts centred across the screen and 50 above its top; startX keeps that centre as the
		// midpoint of the stage-1 sweep.
		setPos((game.getScreenRightX() + game.getScreenLeftX()) / 2., game.getScreenTopY() - 50);
		startX = screenX;

		alpha = 255;
	}

	public void setArmed(boolean armed)
	{
		this.armed = armed;
	}

	public void setGameHandler(GameSprite handler)
	{
		owner = handler;
	}

	/**
	 * 撃破時のエフェクトを開始
	 */
	@Override
	public void dismiss()
	{
		dying = true;
		disabled = true;
	}

	@Override
	protected void beforeUpdate()
	{
		if (dying) {
			// From 255 at 6 per frame, alpha reaches -3 on the 43rd dying frame and the unit is
			// destroyed; the return skips all stage logic that frame. wobble reaches 168 by then.
			alpha -= 6;
			if (alpha <= 0) {
				destroy();
				return;
			}
			currentSprite.setAlpha(alpha);
			wobble += 4;
		}
		switch (stage) {
		case 0:
			// Snapping to the park line removes any overshoot from vy. Resetting age makes stages
			// 3 and 1 count their timings from zero.
			if (game.getScreenTopY() + 70 <= screenY) {
				setPosY(game.getScreenTopY() + 70);
				vy = 0;
				age = 0;
				if (armed) {
					stage = 3;
				}
				else {
					stage = 1;
				}
			}
			break;
		case 1:
			// The amplitude is half the draw width minus 30, and age/80 inside the sine gives a
			// 160-frame cycle. At age 40 the unit sits at startX minus the full amplitude.
			setPosX(startX - (game.getDrawWidth() / 2 - 30) * MathUtil.sin(Math.PI * age / 80.0));
			if (!dying) {
				// Shots fall at ages 0, 14, 28 and so on. While dying, both firing and the exit to
				// stage 2 stop, so a dying boss keeps sweeping until it fades out.
				if (age % 14 == 0) {
					SpriteContainer container = (SpriteContainer)owner;
					PlayerShot shot = new PlayerShot(screenX, screenY, getFlagsWithoutStopBit(), container);
					container.addChild(shot);
					game.addSoundEffect("fire");
				}
				if (386 < age) {
					game.addSoundEffect("ufo_burst");
					vx = 3;
					stage = 2;
					age = 0;
					// It is no longer persistent once it starts leaving.
					persistent = false;
				}
			}
			break;
		case 2:
			vy += 0.2;
			break;
		case 3:
			// The sprite switches to the flash copy at age 50, and stage 1 starts at 81. Render
			// shakes the unit and shows the surprise marker for those 31 frames.
			if (age == 50) {
				currentSprite = flashSprite;
			}
			else if (age == 81) {
				stage = 1;
				age = 0;
			}
		}
	}

	@Override
	protected void renderInactive(GraphicsPainter pGraphics)
	{
		int shakeOff = 0;
		if (stage == 3) {
			if (50 <= age) {
				// The offset alternates between +2 and -2 every two frames.
				shakeOff += ((age % 4 < 2) ? 1 : -1) * 2;
				pGraphics.drawImage(bikkuriSprite, prevScreenX + 30, prevScreenY - 66);
			}
		}
		if (dying) {
			// 上半分を上へずらして描く
			pGraphics.clipRect(prevScreenX - width / 2, prevScreenY - height / 2 - wobble, width, height / 2);
			pGraphics.pushMatrix();
			pGraphics.translate(0, -wobble);
			pGraphics.drawImageCentered(currentSprite, prevScreenX + shakeOff, prevScreenY);
			pGraphics.popMatrix();
			pGraphics.restore();
			// 下半分を下へずらして描く
			pGraphics.clipRect(prevScreenX - width / 2, prevScreenY + wobble, width, height / 2);
			pGraphics.pushMatrix();
			pGraphics.translate(0, wobble);
			pGraphics.drawImageCentered(currentSprite, prevScreenX + shakeOff, prevScreenY);
			pGraphics.popMatrix();
			pGraphics.restore();
		}
		else {
			pGraphics.drawImageCentered(currentSprite, prevScreenX + shakeOff, prevScreenY);
		}
		if (stage == 2) {
			// The smoke frame advances every 3 frames. Each later frame is drawn 15 higher, so the
			// puff appears to rise.
			int index = MathUtil2.toInt(age / 3) % smokeFrames.length;
			pGraphics.drawImageCentered(smokeFrames[index], prevScreenX - 20, prevScreenY - 20 - index * 15);
		}
	}
}
