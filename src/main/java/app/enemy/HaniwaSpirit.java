/*
 * Haniwa projectile launched by a boss, following one of three movement patterns chosen by kind.
 * Kind 0 travels in a straight line and weaves from side to side. Kind 1 spirals outward, waits,
 * aims at the player once, and then orbits a centre that travels toward that aim point. Kind 2
 * keeps the velocity it was given and only picks its facing from it. It stops being persistent at
 * age 200.
 */
package app.enemy;

import app.mine.BattleUnit;
import jp.ne.valrevex.util.andr_applet.BitmapImage;
import jp.ne.valrevex.util.andr_applet.GraphicsPainter;
import jp.ne.valrevex.util.andr_applet.MathUtil;
import jp.ne.valrevex.util.andr_applet.game.GameSprite;
import jp.ne.valrevex.util.andr_applet.game.PolygonSprite;

public class HaniwaSpirit extends BattleUnit {
	private BitmapImage sprite;
	private double startX;
	private double startY;
	private int kind;
	private int direction;
	private double dirX, dirY;
	private double angle;
	private double swingAngle;
	private int radius;
	private boolean facingRight;

	public HaniwaSpirit(double posX, double posY, double rad, double vel, int kind, int direction, GameSprite boss) {
		super(posX, posY, rad, vel, 124, 2, boss);
		startX = posX;
		startY = posY;
		angle = rad;
		this.kind = kind;
		this.direction = direction;
		persistent = true;
		sprite = new BitmapImage("haniwa.png");
		// Halves the image; the size and hit box below are taken from the halved image.
		sprite = sprite.scaled(sprite.getDisplayWidth() / 2, sprite.getDisplayHeight() / 2);
		width = sprite.getDisplayWidth();
		height = sprite.getDisplayHeight();
		hitWidth = width - 10;
		hitHeight = height - 10;
		// The starting facing copies the boss's mirroring, which is why boss must be a
		// PolygonSprite.
		facingRight =((PolygonSprite)boss).isMirrored();
		if (kind == 0) {
			setVelocity(0, 0);
			dirY = MathUtil.sin(rad);
			dirX = MathUtil.cos(rad);
		} else if (kind == 1) {
			setVelocity(0, 0);
			swingAngle = direction * Math.PI / 4;
		} else if (kind == 2) {
			facingRight = 0 < vx;
		}
	}

	@Override
	protected void beforeUpdate() {
		if (age == 200) {
			persistent = false;
		}
		if (kind == 0) {
			// Distance grows by the inherited scale each frame; w is a sideways weave of up to 30
			// pixels with a period of 20 frames, and direction 0 picks which side it starts on.
			double length = age * scale;
			double w = 30 * ((direction == 0)? 1 : -1) * MathUtil.sin(age * Math.PI / 10);
			setPos(startX + length * dirX - w * dirY,  startY + length * dirY + w * dirX);
		} else if (kind == 1) {
			if (stage == 0) {
				swingAngle += 0.2 * ((facingRight)? 1 : -1);
				// The radius grows by 3 per frame up to 60, so the spiral lasts 20 frames while
				// the angle turns 0.2 radians per frame.
				radius += 3;
				setPos(startX + radius * MathUtil.cos(swingAngle), startY + radius * MathUtil.sin(swingAngle));
				if (60 <= radius) {
					radius = 60;
					setPattern(1);
				}
			} else if (stage == 1){
				// The aim is fixed once, at age 10 of this stage, from the start point toward the
				// player.
				if (age == 10) {
					GameSprite myChar = game.getMine();
					angle = angleBetween(startX, startY, myChar.getPosX(), myChar.getPosY());
					facingRight = screenX < myChar.getScreenX();
					dirX = MathUtil.cos(angle);
					dirY = MathUtil.sin(angle);
					setPattern(2);
				}
			} else if (stage == 2) {
				swingAngle += 0.2 * ((facingRight)? 1 : -1);
				double length = age * scale;
				double x = startX + dirX * length;
				double y = startY + length * dirY;
				// Keeps orbiting at radius 60 around a centre that moves along the aimed line.
				setPos(x + radius * MathUtil.cos(swingAngle), y + radius * MathUtil.sin(swingAngle));
			}
		}
	}

	@Override
	protected void renderInactive(GraphicsPainter g) {
		g.drawImageCenteredFlipped(sprite, prevScreenX, prevScreenY, facingRight, false);
	}
}
