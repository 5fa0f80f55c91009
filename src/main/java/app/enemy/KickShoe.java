/*
 * A shoe kicked up and back that spins while falling, bounces until slow, then spawns a GasCloud
 * and fades out. Landing is found either by beforeUpdate against the ground line or by
 * resolveCollisions when a vertical hit stops a fall. Both go through strikeGround, which starts
 * stage 1 with age reset, so kickRange counts frames to removal.
 */
package app.enemy;

import app.mine.BattleUnit;
import jp.ne.valrevex.util.andr_applet.BitmapImage;
import jp.ne.valrevex.util.andr_applet.GraphicsPainter;
import jp.ne.valrevex.util.andr_applet.ObjectList;
import jp.ne.valrevex.util.andr_applet.game.GameSprite;
import jp.ne.valrevex.util.andr_applet.game.LightSource;
import jp.ne.valrevex.util.andr_applet.game.SpriteContainer;

/**
 * 蹴り上げられた靴。落下して着地すると爆風を出す。
 */
public class KickShoe extends BattleUnit {
	
	private BitmapImage shoeSprite;
	/** 着地したとき出る爆風のサイズ。着地後に消えるまでのフレーム数も兼ねる。 */
	private int kickRange;
	/**
	 * 落下最終地点y（0なら着地判定しない）
	 */
	private int groundY;
	
	public KickShoe(double pX, double pY, int pId, GameSprite pOwner) {
		super(pX, pY, 0.0, 0.0, pId, 1, pOwner);
		locked = false;
		shoeSprite = new BitmapImage("shoe.png");
		width = shoeSprite.getDisplayWidth();
		height = shoeSprite.getDisplayHeight();
		hitWidth = width - 20;
		hitHeight = height - 20;
		// 効果音を出す
		game.playSound("kick");
		// 上向きに蹴り上げる。
		vx = -2.0;
		vy = -9.0;
		groundY = game.getController().getGroundY();
		kickRange = 150;
		if (game.getSeries() == 1) {
			kickRange = 250;
		}
	}
	
	/**
	 * Fast impacts rebound at a quarter speed (6.0 becomes -1.5). Below 1.0 the shoe settles, and
	 * the cloud is added first among the player's children.
	 */
	private final void strikeGround() {
		// 地面に着く。
		if (vy < 1.0) {
			// 爆風を出現させる。
			((SpriteContainer)game.getMine()).addChildFirst(new GasCloud(screenX, screenY, kickRange, owner));
			vx = 0;
			vy = 0;
			stage = 1;
			age = 0;
		} else {
			// 跳ね返る。
			vy = - vy / 4;
		}
	}
	
	@Override
	public int resolveCollisions(ObjectList<LightSource> pLightList) {
		// 横方向の位置と速度は衝突で変えない。
		double l = posX, t = posY, vx = this.vx, vy = this.vy;
		// x, y, vx and vy were saved above (the locals shadow the fields). Horizontal motion is
		// always put back; a vertical stop is undone, and treated as landing only if the shoe was
		// falling.
		int result = super.resolveCollisions(pLightList);
		setPosX(l);
		setVx(vx);
		if (this.vy == 0.0 && vy != 0.0) {
			// 縦方向で止められた。
			setPosY(t);
			setVy(vy);
			// 落下中だった。
			if (0.0 < this.vy) {
				strikeGround();
			}
		}
		return result;
	}
	
	@Override
	public boolean isOffScreen() {
		// Reports on screen while above the top edge, whatever the base check says.
		if (screenY < game.getScreenTopY()) {
			return false;
		}
		return super.isOffScreen();
	}

	@Override
	protected void beforeUpdate() {
		if (stage == 0) {
			// 落ちてくる。
			vy += 0.2;
			if (groundY != 0 && groundY - height / 2 <= screenY) {
				strikeGround();
			}
		} else if (stage == 1) {
			// 着地後、一定時間で消える。
			if (age == kickRange) {
				destroy();
			}
		}
	}

	@Override
	protected void renderInactive(GraphicsPainter pPainter) {
		pPainter.pushMatrix();
		if (stage == 0) {
			pPainter.rotate(age * 0.2, prevScreenX, prevScreenY);
		}
		if (stage == 1 && kickRange - 20 < age) {
			// Fades over the last 20 frames; at age kickRange-1 alpha is 8, and at kickRange it
			// clamps to 0.
			int alpha = 255 - (age - (kickRange - 20)) * 13;
			if (alpha < 0) {
				alpha = 0;
			}
			shoeSprite.setAlpha(alpha);
		}
		pPainter.drawImageCentered(shoeSprite, prevScreenX, prevScreenY);
		pPainter.popMatrix();
	}
}
