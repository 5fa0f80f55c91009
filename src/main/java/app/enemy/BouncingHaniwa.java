/*
 * Bouncing haniwa that starts above the top edge, falls under gravity, lands on barriers and hops
 * around within the screen bounds. The constructor takes over and removes the map's lead object if
 * there is one. If the player is a HaniwaBoss, it fires a rocket punch and destroys itself at
 * once. beforeUpdate moves it from entry (pattern 0) to bouncing (pattern 1) and releases it at
 * age 800, while resolveCollisions decides whether a barrier hit counts as a landing.
 */
package app.enemy;

import app.mine.Barrier;
import app.mine.BattleUnit;
import app.mine.StageScene;
import app.mine.StageScene3;
import app.stage.HaniwaBoss;
import jp.ne.valrevex.util.andr_applet.BitmapImage;
import jp.ne.valrevex.util.andr_applet.GameContext;
import jp.ne.valrevex.util.andr_applet.GraphicsPainter;
import jp.ne.valrevex.util.andr_applet.ObjectList;
import jp.ne.valrevex.util.andr_applet.game.GameSprite;
import jp.ne.valrevex.util.andr_applet.game.LightSource;

public class BouncingHaniwa extends BattleUnit {
	private BitmapImage sprite;
	private double gravity;
	private int jumpTimer;

	public BouncingHaniwa(double x, int flags, GameSprite boss, boolean movingRight) {
		super(x, 0, 0, 5 , flags, 2, boss);
		hp = 10000;
		persistent = true;
		locked = false;
		sprite = new BitmapImage("haniwa.png");
		width = sprite.getDisplayWidth();
		height = sprite.getDisplayHeight();
		hitHeight = height;
		hitWidth = width - 20;
		setPosY(-height / 2);
		// The horizontal speed is the inherited scale, with its sign set by movingRight.
		vx = ((movingRight)? 1 : -1) * scale;
		gravity = 0.2;
		if (((StageScene3)game.getController()).isSpecialStage()) {
			gravity /= 2;
		}
		
		GameSprite leadObject = ((StageScene)game.getMap()).getLeadObject();
		if (leadObject != null) {
			if (leadObject.isOffScreen()) {
				// When the lead object is off screen, the haniwa heads toward the middle of the
				// view instead of taking its position.
				double middle = (game.getScreenLeftX() + game.getScreenRightX()) / 2.0;	
				setVx(((screenX < middle)? 1 : -1) * scale);
			} else {
				setPos(leadObject.getScreenX(), leadObject.getScreenY());
			}
			// screenY is capped at -height/2, which keeps the haniwa from starting lower than
			// that.
			if (-height / 2 < screenY) {
				setPosY(-height / 2);
			}
			leadObject.destroy();
			game.removeEnemy(leadObject);
			game.removeAlly(leadObject);
			
		}
		
		GameSprite player = game.getController().getPlayer();
		if (player instanceof HaniwaBoss) {
			((HaniwaBoss)player).launchRocketPunch();
			destroy();
		}
	}
	
	@Override
	public int resolveCollisions(ObjectList<LightSource> barriers) {
		// Keeps the state from before the base resolution so that it can be undone.
		double oX = posX;
		double oY = posY;
		double ovX = vx;
		double ovY = vy;
		int index = super.resolveCollisions(barriers);
		if (index != -1) {
			Barrier b = (Barrier)barriers.get(index);
			int bX = b.getScreenX();
			int bY = b.getScreenY();
			int w = b.getWidth() >> 1;
			int h = b.getHeight() >> 1;
			int myH = this.height >> 1;
			boolean toBeOn = true;
			if (b.isSolid()) {
				// Rejects the hit, restores the old state and returns -1 if it was not above the
				// barrier top, if only vx was changed (a side hit), or if it was falling slower
				// than one frame of gravity.
				if ((bY - h < oY + myH) ||
						(ovX != vx && ovY == vy) || 
						(ovY < gravity)) {
					setPos(oX, oY);
					setVelocity(ovX, ovY);
					return -1;
				} else if (posY - ovY < bY - h + myH) {
					toBeOn = false;
					setPos(oX, oY);
				}
			}
			// The horizontal speed is always restored, so a landing never stops sideways travel.
			setVx(ovX);
			if (toBeOn) {
				if (bX - w <= screenX && screenX <= bX + w) {
					if (bY - h <= screenY && screenY <= bY + h) {
						// Snaps onto the barrier top; for example, a top of 300 with a half height
						// of 40 gives y = 260.
						setPosY(bY - h - myH);
					}
				}
			}
		}
		return index;
	}
	

	@Override
	protected void beforeUpdate() {
		vy += gravity;
		double left = game.getScreenLeftX();
		double right = game.getScreenRightX();
		double top = game.getScreenTopY();
		int pattern = stage;
		if (pattern == 0) {
			if ((0 < vx && left < screenX) || (vx < 0 && screenX < right)) {
				// The first hop comes 1 to 100 frames after it fully enters the view.
				jumpTimer = GameContext.getRandom().nextInt(100) + 1;
				setPattern(1);
			}
		} else if (pattern == 1) {
			// At the left or right edge it is clamped inside and sent back the other way; at the
			// top it is clamped and its upward speed cleared.
			if (screenX < left + width / 2) {
				setPosX(left + width / 2);
				vx = scale;
			} else if (right - width / 2 < screenX) {
				setPosX(right - width / 2);
				vx = -scale;
			}
			if (screenY < top + height / 2) {
				setPosY(top + height / 2);
				vy = 0;
			}
			// Equality test, so a hop fires only if age lands exactly on jumpTimer.
			if (age == jumpTimer) {
				setPosY(screenY - 1);
				// Launch speed ranges from -6 to -13.9; the next hop is scheduled 90 to 189 frames
				// later.
				vy = -6 - GameContext.getRandom().nextInt(80) / 10.0;
				game.playSound("boyon");
				jumpTimer = age + 90 + GameContext.getRandom().nextInt(100);
			}
			if (age == 800) {
				persistent = false;
				setPattern(2);
			}
		}
	}

	@Override
	protected void renderInactive(GraphicsPainter g) {
		g.drawImageCenteredFlipped(sprite, prevScreenX, prevScreenY, 0 < vx, false);
	}
}
