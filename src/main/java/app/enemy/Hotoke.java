/*
 * Summons a large hotoke figure beside the player, with a hand that slams down repeatedly. Stage 0
 * fades the figure in over 40 frames while it stays disabled. Stage 1 enables it and moves the
 * hand up and down on an 8 frame cycle for 240 frames, shaking the screen on each slam. Stage 2
 * disables it again and fades it out, and it is destroyed after 40 more frames.
 */
package app.enemy;

import app.mine.BattleUnit;
import app.mine.TrackingUnit;
import jp.ne.valrevex.util.andr_applet.BitmapImage;
import jp.ne.valrevex.util.andr_applet.GraphicsPainter;
import jp.ne.valrevex.util.andr_applet.MathUtil2;
import jp.ne.valrevex.util.andr_applet.game.Camera;
import jp.ne.valrevex.util.andr_applet.game.GameSprite;

public class Hotoke extends BattleUnit {
	private BitmapImage hotokeImage;
	private BitmapImage handImage;
	private TrackingUnit player;
	private boolean flipped;
	private int offsetX;
	private int offsetY;
	
	public Hotoke(double posX, double posY, int flags, GameSprite owner) {
		super(0,0,0,0, flags, 1, owner);
		hp = 10000;
		hotokeImage = new BitmapImage("hotoke.png");
		handImage = new BitmapImage("hotoke_hand.png");
		width = hitWidth = handImage.getDisplayWidth();
		height = hitHeight = handImage.getDisplayHeight();
		disabled = true;
		this.game.playSound("hotoke");
		player = (TrackingUnit)this.game.getMine();
		offsetX = ((player.isMirrored())? -1 : 1) * 20;
		// The vertical offset from the player is fixed once here and reused every frame when the
		// figure is drawn.
		offsetY = MathUtil2.toInt(posY - player.getScreenY());
		Camera camera = this.game.getViewCamera();
		// x is the camera centre, or half the draw width when there is no camera, and it stays
		// there.
		posX = (camera == null)? this.game.getDrawWidth() / 2 : camera.getX();
		setPosX(posX);
	}

	@Override
	protected void beforeUpdate() {
		if (stage == 0) {
			flipped = player.isMirrored();
			if (age == 40) {
				// Stages change by direct assignment with age reset to 0, so each stage counts
				// from zero.
				stage = 1;
				age = 0;
				disabled = false;
			}
		} else if (stage == 1) {
			// Aligns the bottom of the hand with the bottom of the player.
			int y = player.getScreenY() + player.getHeight() / 2 - handImage.getDisplayHeight() / 2;
			// Ages 0 to 3 of each 8 hold the hand 100 pixels up; on age 4 it drops, so there are
			// 30 slams in 240 frames.
			if (age %8 < 4) {
				y -= 100;
			}
			if (age %8 == 4) {
				game.setScreenShakeState(true, 1);
				game.playSound("jinari");
			}
			setPosY(y);
			
			if (age == 240) {
				disabled = true;
				stage = 2;
				age = 0;
			}
		} else if (stage == 2) {
			if (age == 40) {
				destroy();
			}
		}
	}

	@Override
	protected void renderInactive(GraphicsPainter g) {
		int alpha = 255;
		if (stage == 0) {
			// Rises by 7 per frame and reaches the 255 cap at age 37.
			alpha = MathUtil2.toInt(age * 7);
			if (255 < alpha) {
				alpha = 255;
			}
			hotokeImage.setAlpha(alpha);
		} else if (stage == 1) {
			hotokeImage.setAlpha(255);
		} else if (stage == 2) {
			// Falls by 7 per frame and reaches 0 at age 37, just before the destroy at 40.
			alpha = MathUtil2.toInt(255 - 7 * age);
			if (alpha < 0) {
				alpha = 0;
			}
			hotokeImage.setAlpha(alpha);
		}
		g.drawImageCenteredFlipped(hotokeImage, player.getScreenX() + offsetX, player.getScreenY() + offsetY, flipped, false);
		if (stage == 1) {
			g.drawImageCenteredFlipped(handImage, prevScreenX, prevScreenY, flipped, false);
		}
	}
}
