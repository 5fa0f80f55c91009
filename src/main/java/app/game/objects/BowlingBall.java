/*
 * A ball that sits on the ground as a target until it is hit, then falls and rolls to a halt.
 * Damage while in phase 1 gives it a push away from the hitter and angers its SpiderSprite
 * controller. beforeUpdate then applies gravity until the ball lands and slows its roll. draw
 * shows an orange cross on the ball only while phase is 0.
 */
package app.game.objects;

import app.enemy.ThunderColumn;
import app.mine.TurretUnit;
import jp.ne.valrevex.util.andr_applet.GraphicsPainter;
import jp.ne.valrevex.util.andr_applet.RgbColor;
import jp.ne.valrevex.util.andr_applet.game.GameSprite;

public class BowlingBall extends TurretUnit
{
	private SpiderSprite controller;
	private RgbColor blueColor;
	private RgbColor orangeColor;
	
	public BowlingBall(double x, double y, SpiderSprite pController)
	{
		super(x, y);
		controller = pController;
		height = width = 18;
		hitWidth = hitHeight = 14;
		blueColor = new RgbColor(0, 190, 225);
		orangeColor = new RgbColor(230, 180, 60);
	}

	@Override
	public boolean canHit(GameSprite h) {
		// ThunderColumn sprites can never hit the ball; all other sprites defer to TurretUnit.
		if (h instanceof ThunderColumn) return false;
		return super.canHit(h);
	}

	@Override
	public boolean isExpired()
	{
		return isLifetimeOver();
	}

	@Override
	protected void beforeUpdate() {
		// In phase 0 the ball does not move at all.
		if (phase == 0) return;
		switch (stage)
		{
		case 10: // falling until it lands
			vy += 0.4d;
			// The ball rests with its center at -(height / 2). For example, with screenY -10 and
			// vy 1.4 the next position is -8.6, which is at or past -9, so the ball snaps to -9
			// and stops falling.
			if (-(height / 2) <= screenY + vy)
			{
				vy = 0;
				setPosY(-(height / 2));
				game.playSound("bowling_don");
				setPattern(11);
			}
			break;
		case 11: // rolling to a stop
			if (vx < 0)
			{
				// Speed drops by 0.04 per update and is clamped to zero, so vx never changes sign.
				// A push of 3 stops after 75 updates.
				if (0 <= (vx += 0.04d)) vx = 0;
			}
			else if (0 < vx)
			{
				if ((vx -= 0.04d) <= 0) vx = 0;
			}
			break;
		}
	}

	@Override
	public void takeDamage(int val, GameSprite from)
	{
		super.takeDamage(val, from);
		if (phase == 1)
		{
			// A hitter to the left sends the ball right at 3, and the reverse sends it left; vy of
			// 1 starts the fall.
			setVelocity((from.getScreenX() < screenX? 1: -1) * 3, 1);
			setPattern(10);
			controller.setAngry(true);
		}
	}
	
	@Override
	public void draw(GraphicsPainter g)
	{
		if (isOffScreen()) return;
		// This must run before the draw calls, which read prevScreenX and prevScreenY.
		savePreviousScreenPos();
		g.setColorStyle(blueColor);
		int halfSize = width / 2;
		g.fillOval(prevScreenX - halfSize, prevScreenY - halfSize, halfSize * 2, halfSize * 2);
		
		if (phase == 0)
		{
			int cx = prevScreenX;
			int cy = prevScreenY + 8;
			g.setColorStyle(orangeColor);
			g.pushStrokeWidth();
			g.setStrokeWidth(5f);
			g.drawLine(cx - 8, (cy - 5), (cx + 8), (cy + 5));
			g.drawLine(cx - 8, (cy + 3), (cx + 8), (cy - 3));
			g.popStrokeWidth();
		}
	}
}
