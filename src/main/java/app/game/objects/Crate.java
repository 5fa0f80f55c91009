/*
 * A crate target that stands on the ground and reacts to damage while its phase is 1. A closed
 * crate moves to phase 10. An open crate goes back to phase 0 and launches an AgePanel as a child
 * of the player's mine. renderInactive draws the closed box whenever the crate is still or closed,
 * and the open box with its lid only when an open crate is moving.
 */
package app.game.objects;

import app.enemy.AgePanel;
import app.mine.TurretUnit;
import jp.ne.valrevex.util.andr_applet.GameContext;
import jp.ne.valrevex.util.andr_applet.GraphicsPainter;
import jp.ne.valrevex.util.andr_applet.RandomHelper;
import jp.ne.valrevex.util.andr_applet.RgbColor;
import jp.ne.valrevex.util.andr_applet.game.GameSprite;
import jp.ne.valrevex.util.andr_applet.game.PolygonSprite;

public class Crate extends TurretUnit
{
	private boolean open;

	public Crate(double x, boolean open)
	{
		super(x, 0d);
		this.open = open;
		hitWidth = width = 70;
		hitHeight = height = 60;
		// Centering at minus half the height puts the bottom of the 60-pixel box on y = 0.
		setPosY(-(height / 2));
		// Only open crates get a reduced speedScale of 0.06.
		if (open)
			speedScale = 0.06d;
	}

	@Override
	protected void renderInactive(GraphicsPainter g)
	{
		int halfWidth = width / 2;
		int halfHeight = height / 2;
		if (vx == 0 || !open)
		{
			g.setColorStyle(RgbColor.lightGray);
			g.fillRect(prevScreenX - halfWidth, prevScreenY - halfHeight, halfWidth * 2, halfHeight * 2);
			g.setColorStyle(RgbColor.darkGray);
			g.pushStrokeWidth();
			g.setStrokeWidth(2);
			g.drawRectOutline(prevScreenX - halfWidth, prevScreenY - halfHeight, halfWidth * 2, halfHeight * 2 - 1);
			g.drawRectOutline(prevScreenX - halfWidth + 4, prevScreenY - halfHeight + 4, halfWidth * 2 - 8, halfHeight * 2 - 8 - 1);
			// The small 4 by 12 outline near the left edge is drawn centered on the crate's
			// vertical middle.
			g.drawRectOutline(prevScreenX - halfWidth + 10, prevScreenY - 6, 4, 12);
			g.popStrokeWidth();
			g.setColorStyle(RgbColor.gray);
			for (int i = 0; i < 3; i++)
			{
				// Three short lines sit 3 pixels apart near the top, and three mirror them near
				// the bottom.
				g.drawLine(prevScreenX - 9, (prevScreenY - halfHeight + 8 + 3 * i), prevScreenX + 9, (prevScreenY - halfHeight + 8 + 3 * i));
				g.drawLine(prevScreenX - 9, (prevScreenY + halfHeight - 9 - 3 * i), prevScreenX + 9, (prevScreenY + halfHeight - 9 - 3 * i));
			}
		}
		else
		{
			g.pushStrokeWidth();
			g.setStrokeWidth(4);
			g.setColorStyle(RgbColor.lightGray);
			g.drawRectOutline(prevScreenX - halfWidth, prevScreenY - halfHeight, halfWidth * 2, halfHeight * 2 - 3);
			g.drawLine(prevScreenX - halfWidth + 4, prevScreenY + 6, prevScreenX + halfWidth - 4, prevScreenY + 6);
			g.popStrokeWidth();
			g.setColorStyle(RgbColor.gray);
			g.fillRect(prevScreenX - halfWidth + 2, prevScreenY - halfHeight + 2, halfWidth * 2 - 4, halfHeight + 2);
			g.fillRect(prevScreenX - halfWidth + 2, prevScreenY + 8, halfWidth * 2 - 4, halfHeight - 13);
			g.setColorStyle(RgbColor.lightGray);
			// The first row holds the x values and the second the matching y values. With a 70 by
			// 60 crate, the lid runs from cx+35 to cx+70. Its left side spans cy-31 to cy+29, and
			// its right side spans cy-45 to cy+15, so it slants upward.
			g.fillPolygonFromPairs(new int[][]
				{
						{	prevScreenX + halfWidth, prevScreenX + halfWidth + halfWidth, prevScreenX + halfWidth + halfWidth, prevScreenX + halfWidth},
						{	prevScreenY - halfHeight - 1, prevScreenY - halfHeight - halfHeight / 2, prevScreenY + halfHeight - halfHeight / 2, prevScreenY + halfHeight - 1}
				});
		}
	}

	@Override
	public void takeDamage(int val, GameSprite from)
	{
		super.takeDamage(val, from);
		if (phase == 1)
		{
			if (open)
			{
				// Returning to phase 0 lets the open crate be hit again, and each hit launches
				// another panel.
				phase = 0;
				final PolygonSprite mine = (PolygonSprite)(game.getMine());
				final GameSprite panel = new AgePanel(screenX, screenY, 0d, 0d, mine);
				final GameSprite target = game.getController().getTarget();
				mine.addChild(panel);
				// aim at the target only when it lies in the direction the mine faces
				if (target != null && (mine.isMirrored()? target.getScreenX() >= screenX: screenX >= target.getScreenX()))
					panel.setVelocityRadians(panel.angleToObject(target), 9d);
				else
				{
					final RandomHelper random = GameContext.getRandom();
					// nextInt(20) / 10 adds 0 to 1.9 to one and a half times the crate's own
					// velocity on each axis.
					panel.setVx(vx * 1.5d + random.nextInt(20) / 10d);
					panel.setVy(vy * 1.5d + random.nextInt(20) / 10d);
				}
			}
			else
				phase = 10;
		}
	}
}
