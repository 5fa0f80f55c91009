/*
 * Single branch piece that sits at an offset from a given centre, then from age 50 flies outward
 * along its angle at the speed held in the inherited scale. Its own scale field only enlarges the
 * drawing and the offset. It is drawn rotated by its angle with a white flash for its first two
 * frames. It stops being persistent at age 200.
 */
package app.enemy;

import app.mine.BattleCharacter;
import app.mine.BattleUnit;
import jp.ne.valrevex.util.andr_applet.BitmapImage;
import jp.ne.valrevex.util.andr_applet.GraphicsPainter;
import jp.ne.valrevex.util.andr_applet.RgbColor;
import jp.ne.valrevex.util.andr_applet.game.GameSprite;

class Branch extends BattleUnit {
	private double offsetX;
	private double offsetY;
	private BitmapImage image;
	private double angle;
	private boolean breakable;
	/**
	 * Drawing scale, kept apart from the inherited scale, which is used as the flight speed.
	 */
	private double scale;

	public Branch(double posX, double posY, double offX, double offY, double angle, double scale, int flags, GameSprite owner) {
		super(posX + offX, posY + offY, 0, 0, flags, 1, owner);
		hp = 10000;
		offsetX = offX;
		offsetY = offY;
		this.angle = angle;
		this.scale = 1;
		type = 6;
		super.scale = scale;
		image = new BitmapImage("branch.png");
		height = width = image.getDisplayWidth();
		// Branches owned by a BattleCharacter use the full image as their hit box; any others get
		// a 24 pixel box and are activated at age 100.
		if (owner instanceof BattleCharacter) {
			hitWidth = hitHeight = width;
		} else {
			hitWidth = hitHeight = 24;
			breakable = true;
		}
		persistent = true;
	}

	public void moveTo(double x, double y) {
		setPos(x + offsetX, y + offsetY);
	}

	public void scaleBy(double scale) {
		this.scale = scale;
		// Offsets are multiplied, so after scaleBy(3) an offset of (40, 0) becomes (120, 0).
		offsetX *= scale;
		offsetY *= scale;
	}

	@Override
	protected void beforeUpdate() {
		if (breakable){
			if (age == 100) {
				activate();
			}
		}
		if (50 <= age) {
			setVelocityRadians(angle, super.scale);
		}
		if (age == 200) {
			persistent = false;
		}
	}

	@Override
	protected void renderInactive(GraphicsPainter g) {
		g.pushMatrix();
		if (scale != 1) {
			// Scaling is done about the sprite centre, so it does not shift the position.
			g.translate(prevScreenX, prevScreenY);
			g.scale(scale);
			g.translate(-prevScreenX, -prevScreenY);
		}
		g.rotate(angle, prevScreenX, prevScreenY);
		// The image is centred across the rotated pivot and hangs from 2 pixels above it.
		g.drawImage(this.image, prevScreenX - this.image.getDisplayWidth() / 2, prevScreenY - 2);
		g.popMatrix();
		if (age < 2) {
			g.setColorStyle(RgbColor.white);
			g.fillOval(prevScreenX - 15, prevScreenY - 15, 30, 30);
		}
	}

}
