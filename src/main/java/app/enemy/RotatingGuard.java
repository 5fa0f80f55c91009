/*
 * Draws a rotating polygon guard that flies along its constructor angle, leaving a fading trail
 * from its start point to its current position. It can spawn one stationary child copy, which it
 * updates in beforeUpdate and draws at the end of renderInactive; tint changes pass down to that
 * child. dismiss switches it to splitting into two halves that drift apart while fading.
 * frameCount drives the trail and child fade and is reset by setAngle, while age ends the guard
 * after 200 frames.
 */
package app.enemy;

import app.mine.BattleUnit;
import jp.ne.valrevex.util.andr_applet.GraphicsPainter;
import jp.ne.valrevex.util.andr_applet.MathUtil;
import jp.ne.valrevex.util.andr_applet.MathUtil2;
import jp.ne.valrevex.util.andr_applet.RgbColor;
import jp.ne.valrevex.util.andr_applet.game.GameSprite;

public class RotatingGuard extends BattleUnit implements Damageable {
	/**
	 * Mode 0 moves and draws in yellow; mode 1 is disabled, tinted, and grows as it fades.
	 */
	private int mode;
	private boolean armRaised;
	private boolean hidden;
	private int startX;
	private int startY;
	private RgbColor tint;
	/**
	 * Drawing scale for the polygon only; the inherited scale is set separately from the speed
	 * argument.
	 */
	private double scale;
	private boolean dying;
	/**
	 * Grows by 4 per frame while dismissed, pushing the two halves apart.
	 */
	private int pushOffset;
	private double angle;
	private RotatingGuard child;
	private int alpha;
	private int frameCount;

	
	public RotatingGuard(double posX, double posY, double heading, double speed, int flags, GameSprite owner) {
		this(posX, posY, heading, speed, flags, owner, 0);
	}

	public RotatingGuard(double posX, double posY, double heading, double speed, int flags, GameSprite owner, int mode) {
		super(posX, posY, 0,0, flags, 1, owner);
		hp = 10000;
		type = 6;
		persistent = true;
		width = 100;
		height = 90;
		hitWidth = 90;
		super.scale = speed;
		startX = screenX;
		startY = screenY;
		angle = heading;
		this.mode = mode;
		if (mode == 0) {
			// Mode 1 guards never get a velocity.
			setVelocityRadians(heading, speed);
		} else {
			disabled = true;
		}
		alpha = 255;
		scale = 1;
	}

	public void setHidden(boolean hidden) {
		this.hidden = hidden;
	}

	public void setAlpha(int alpha) {
		this.alpha = alpha;
	}

	public void setTint(RgbColor tint) {
		this.tint = tint;
		if (child != null) {
			child.setTint(tint);
		}
	}

	public void spawnChild() {
		int flags = getFlags();
		// The child is built with this guard as its owner, speed 0 and mode 1, so it stays at the
		// spawn point.
		child = new RotatingGuard(screenX, screenY, Math.PI / 2, 0, flags, this, 1);
		child.setTint(tint);
	}

	public void setArmRaised(boolean raised) {
		armRaised = raised;
	}
	

	public void setScale(double scale) {
		this.scale = scale;
	}

	public void setAngle(double angle) {
		this.angle = angle;
		// Restarting frameCount brings the trail and child back to full opacity.
		frameCount = 0;
	}

	@Override
	public void dismiss() {
		dying = true;
		disabled = true;
	}

	@Override
	protected void beforeUpdate() {
		if (dying) {
			// From 255, alpha drops by 6 per frame and passes zero on the 43rd frame, which
			// destroys the guard.
			alpha -= 6;
			if (alpha <= 0) {
				destroy();
				return;
			}
			pushOffset += 4;
		}
		++frameCount;
		if (200 < age) {
			destroy();
		}
		if (child != null) {
			// The child is not registered anywhere else, so it only advances through this call.
			child.update(null);
		}
	}

	@Override
	protected void renderInactive(GraphicsPainter g) {
		// Falls by 10 per frame, so the trail and mode 1 body vanish once frameCount reaches 26.
		int fadeAlpha = 255 - frameCount * 10;
		if (!dying && !hidden && 1 < age) {
			if ((vx != 0 || vy != 0) && fadeAlpha > 0) {
				g.setColorStyle(new RgbColor(255, 255, 230, fadeAlpha));
				// Triangle from the start point to two corners 8 pixels either side of the
				// previous position, at right angles to the heading.
				int[][] points = new int[2][3];
				points[0][0] = startX;
				points[0][2] = points[0][1] = this.prevScreenX;
				points[1][0] = startY;
				points[1][2] = points[1][1] = this.prevScreenY;
				points[0][1] += MathUtil2.toInt(MathUtil.cos(angle + Math.PI / 2) * 8);
				points[1][1] += MathUtil2.toInt(MathUtil.sin(angle + Math.PI / 2) * 8);
				points[0][2] += MathUtil2.toInt(MathUtil.cos(angle + Math.PI / 2) * -8);
				points[1][2] += MathUtil2.toInt(MathUtil.sin(angle + Math.PI / 2) * -8);
				g.fillPolygonFromPairs(points);
			}
		}
		// Each early return pops first, so the matrix stack stays balanced.
		g.pushMatrix();
		if (mode == 0) {
			if (alpha == 0) {
				g.popMatrix();
				return;
			}
			g.setColorStyle((alpha == 255)? RgbColor.yellow : new RgbColor(255, 255, 0, alpha));
		} else if (mode == 1) {
			if (fadeAlpha <= 0) {
				g.popMatrix();
				return;
			}
			if (tint == null) {
				g.setColorStyle(new RgbColor(255, 255, 255, fadeAlpha));
			} else {
				g.setColorStyle(new RgbColor(tint.getRed(), tint.getGreen(), tint.getBlue(), fadeAlpha));
			}
			g.translate(screenX, screenY);
			double s = 1 + 0.2 * age;
			g.scale(s);
			g.translate(-screenX, -screenY);
		}
		// These locals shadow the width and height fields, which the dismissed clipping further
		// down still uses.
		g.rotate(angle, prevScreenX, prevScreenY);
		int width = 76;
		int height = 64;
		if (scale != 1) {
			width *= scale;
			height *= scale;
		}
		int[][] points = new int[2][12];
		// armRaised swaps the two tip x values: normally 38 then 50, raised 50 then 38 at scale 1.
		points[0] = new int[] {-50, -35, -35, -26, -26, (armRaised)? width - 26 : height - 26, (armRaised)? height - 26 : width - 26, -26, -26, -35, -35, -50};
		points[1] = new int[]  {-5, -5, -14, -15, -5, -5, 5, 5, 15, 14, 5, 5};
		for (int i = points[0].length - 1; i >= 0; --i) {
			points[0][i] += screenX + ((hidden)? 50 : 0);
			points[1][i] += screenY;
		}
		// The top half is clipped and moved up by pushOffset and the bottom half moved down, with
		// restore called after each clip.
		if (dying) {
			g.clipRect(prevScreenX - this.width / 2, prevScreenY - this.height / 2 - pushOffset, this.width, this.height / 2);
			g.pushMatrix();
			g.translate(0, -pushOffset);
			g.fillPolygonFromPairs(points);
			g.popMatrix();
			g.restore();
			g.clipRect(prevScreenX - this.width / 2, prevScreenY + pushOffset, this.width, this.height / 2);
			g.pushMatrix();
			g.translate(0, pushOffset);
			g.fillPolygonFromPairs(points);
			g.popMatrix();
			g.restore();
		} else {
			g.fillPolygonFromPairs(points);
		}
		g.popMatrix();
		if (child != null) {
			child.draw(g);
		}
	}
}
