/*
 * A persistent punch sprite that can be held, and that on dismiss splits into two halves drawn
 * apart while it fades. It stays persistent for 30 frames, then drops under gravity unless held.
 * dismiss sets dying, after which beforeUpdate fades it and widens the split, and
 * renderInactive draws the two clipped halves.
 */
package app.enemy;

import app.mine.BattleUnit;
import jp.ne.valrevex.util.andr_applet.BitmapImage;
import jp.ne.valrevex.util.andr_applet.GraphicsPainter;
import jp.ne.valrevex.util.andr_applet.game.GameSprite;

public class RocketPunch2 extends BattleUnit implements Damageable {

	/** 保持されているか、消滅演出中か */
	private boolean held, dying;
	
	private int pullDistance;
	
	/** 消滅演出中の残りアルファ値 */
	private int remainingLife = 255;
	
	private BitmapImage sprite;

	public RocketPunch2(double pX, double pY, double pAngle, double pSpeed, int pId,
			GameSprite pOwner) {
		super(pX, pY, pAngle, pSpeed, pId, 1, pOwner);
		sprite = new BitmapImage("rocket_punch.png");
		width = sprite.getDisplayWidth();
		height = sprite.getDisplayHeight();
		hitWidth = width - 10;
		hitHeight = height - 10;
		persistent = true;
	}
	
	private final void drawSprite(GraphicsPainter pPainter) {
		pPainter.drawImageCenteredFlipped(sprite, prevScreenX, prevScreenY, 0.0 < vx, false);
	}
	
	public boolean isHeld() {
		return held;
	}
	
	public void setHeld(boolean pHeld) {
		held = pHeld;
		// Damage becomes 2 whichever way the flag is set.
		damage = 2;
	}
	
	@Override
	public void dismiss() {
		dying = true;
		disabled = true;
	}

	@Override
	protected void beforeUpdate() {
		if (dying) {
			// Each dying frame takes 6 from remainingLife and destroys the unit at zero or
			// below; otherwise the value becomes the sprite alpha and the halves part by 4 more
			// px.
			remainingLife -= 6;
			if (remainingLife <= 0) {
				destroy();
				return;
			}
			sprite.setAlpha(remainingLife);
			pullDistance += 4;
		}
		if (30 < age) {
			// 永続性をやめる。
			persistent = false;
			// 時間が経ったら落下する。
			if (! held) {
				vy += 0.1;
			}
		}
	}

	@Override
	protected void renderInactive(GraphicsPainter pPainter) {
		if (dying) {
			// Upper half: a half-height clip raised by pullDistance, with the image shifted up the
			// same amount.
			pPainter.clipRect(prevScreenX - width / 2, prevScreenY - height / 2 - pullDistance, width, height / 2);
			pPainter.pushMatrix();
			pPainter.translate(0.0, - pullDistance);
			drawSprite(pPainter);
			pPainter.popMatrix();
			pPainter.restore();
			pPainter.clipRect(prevScreenX - width / 2, prevScreenY + pullDistance, width, height / 2);
			pPainter.pushMatrix();
			pPainter.translate(0.0, pullDistance);
			drawSprite(pPainter);
			pPainter.popMatrix();
			pPainter.restore();
		} else {
			drawSprite(pPainter);
		}
	}
}
