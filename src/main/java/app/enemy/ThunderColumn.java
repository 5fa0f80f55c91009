/*
 * Drops a large glowing column from above the screen onto the ground, bounces it once on impact,
 * then lets it fall away. beforeUpdate applies gravity, puts a ShockFlash into the first free slot
 * every 6 frames, detects the single landing, ages and frees flashes, and removes the column once
 * it is well below the screen. renderInactive draws the glow, a red "1" and the live flashes.
 */
package app.enemy;

import app.mine.BattleUnit;
import jp.ne.valrevex.util.andr_applet.GameContext;
import jp.ne.valrevex.util.andr_applet.FontStyle;
import jp.ne.valrevex.util.andr_applet.GraphicsPainter;
import jp.ne.valrevex.util.andr_applet.MathUtil2;
import jp.ne.valrevex.util.andr_applet.RadialGradientShader;
import jp.ne.valrevex.util.andr_applet.RandomHelper;
import jp.ne.valrevex.util.andr_applet.RgbColor;
import jp.ne.valrevex.util.andr_applet.game.GameSprite;

/**
 * 落雷の柱を落とす。
 */
public class ThunderColumn extends BattleUnit {
	
	/**
	 * Fixed pool where null marks a free entry; if every entry is taken, that frame's flash is
	 * skipped.
	 */
	private ShockFlash[] slots = new ShockFlash[30];
	
	private boolean landed;
	// 着弾地点のy座標
	private int landingY;
	
	public ThunderColumn(double pCx, double pCy, int pId, GameSprite pOwner) {
		super(pCx, pCy, 0.0, 0.0, pId, 1, pOwner);
		height = 300;
		width = 300;
		hitWidth = hitHeight = 280;
		// 着弾地点を確定させる。
		landingY = game.getController().getGroundY();
		// 画面上外から降らせる。
		setPosY(game.getScreenTopY() - height / 2);
	}


	@Override
	protected void beforeUpdate() {
		vy += 0.1;
		// 短いサイクルで閃光を出す。
		if (age % 6 == 0) {
			// スロットを一つ使う。
			RandomHelper random = GameContext.getRandom();
			for (int i_sl = 0; i_sl < slots.length; i_sl++) {
				if( slots[i_sl] == null) {
					// はみ出すくらいに降らせる。
					int r = width * 2 / 3;
					// r is 200 for a width of 300, so flashes scatter up to 200 px from the
					// centre, past the 150 px oval.
					int x = random.nextIntRange(MathUtil2.toInt(screenX - r), MathUtil2.toInt(screenX + r));
					int y = random.nextIntRange(MathUtil2.toInt(screenY - r), MathUtil2.toInt(screenY + r));
					slots[i_sl] = new ShockFlash(x, y);
					break;
				}
			}
		}
		// 着弾判定。
		if (! landed) {
			// True once the lower edge reaches the ground line; landed limits the snap, sound and
			// shake to the first contact.
			if (landingY - height / 2 <= screenY) {
				landed = true;
				// 着弾地点に位置を合わせる。
				setPosY(landingY - height / 2);
				// The column bounces upward at half its impact speed, then gravity carries it back
				// down past the ground.
				vy = - vy / 2;
				game.playSound("jinari");
				game.setScreenShakeState(true, 0);
			}
		}
		// スロットを更新
		for (int i_sl = 0; i_sl < slots.length; i_sl++) {
			if (slots[i_sl] != null) {
				slots[i_sl].advance();
				if (slots[i_sl].isExpired()) {
					slots[i_sl] = null;
				}
			}
		}
		// 画面下に行ったら消す。
		if (game.getScreenBottomY() + 100 < screenY) {
			destroy();
		}
	}

	@Override
	protected void renderInactive(GraphicsPainter pPainter) {
		int cx = prevScreenX, cy = prevScreenY;
		// 一発でかいのと、細かくくっついている小さいのと、
		int r = 50;
		float preshockFadeLimit = 0.4f;
		pPainter.setShaderPaint(new RadialGradientShader(cx - r, cy -r, 150,
				new float[] { 0.0f, preshockFadeLimit, 1.0f },
				new RgbColor[] { RgbColor.white, RgbColor.yellow, new RgbColor(180, 180, 0)}));
		pPainter.fillOval(screenX - width / 2, screenY - height / 2, width, height);
		pPainter.setColorStyle(RgbColor.red);
		pPainter.applyPaintStyle(new FontStyle(FontStyle.FACE_DEFAULT, FontStyle.STYLE_DEFAULT, 250));
		pPainter.drawTextCentered("1", prevScreenX, prevScreenY - 16);
		// 瞬間の閃光
		for (int i = 0; i < slots.length; i++) {
			if (slots[i] != null) {
				slots[i].draw(pPainter);
			}
		}
	}
}
