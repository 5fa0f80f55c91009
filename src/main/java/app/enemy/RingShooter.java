/*
 * Runs a two-stage laser: a charging ring for 40 frames, then a beam of ShrinkingBlock hit boxes
 * laid along the aim angle. At age 40 beforeUpdate adds the blocks to the shared container and
 * keeps them in bullets. Every later frame it re-lays and shrinks them and narrows the beam until
 * radius runs out, then destroys them and itself. renderInactive draws from the same stage,
 * radius, angle and target. activate also clears the blocks.
 */
package app.enemy;

import app.mine.BattleUnit;
import jp.ne.valrevex.util.andr_applet.GameContext;
import jp.ne.valrevex.util.andr_applet.GraphicsPainter;
import jp.ne.valrevex.util.andr_applet.LinearGradientShader;
import jp.ne.valrevex.util.andr_applet.MathUtil;
import jp.ne.valrevex.util.andr_applet.MathUtil2;
import jp.ne.valrevex.util.andr_applet.ObjectList;
import jp.ne.valrevex.util.andr_applet.RadialGradientShader;
import jp.ne.valrevex.util.andr_applet.RgbColor;
import jp.ne.valrevex.util.andr_applet.game.GameSprite;
import jp.ne.valrevex.util.andr_applet.game.SpriteContainer;

/**
 * リングを出してレーザーを発射する。
 */
public final class RingShooter extends BattleUnit {

	
	private int chargeFrames;
	private int radius;
	/** レーザーの向き（ラジアン） */
	private double angle;
	private boolean hasTarget;
	private GameSprite target;
	private ObjectList<ShrinkingBlock> bullets = new ObjectList<ShrinkingBlock>();
	
	/**
	 * Per-variant tuning. While charging, orbitRadius shrinks by radiusDecay every second frame
	 * and hit size grows by hitGrowth every frame. After firing, phase2Speed is how much beam and
	 * hit size shrink each frame.
	 */
	private int radiusDecay, hitGrowth, orbitRadius, phase2Speed;
	private int shrinkInterval, shrinkStep;
	
	/**
	 * @param pAngle レーザーの向き。radを渡す。
	 */
	public RingShooter(double pX, double pY, double pAngle, double pSpeed, int pFlags,
			int pPower, GameSprite pOwner) {
		super(pX, pY, pAngle, pSpeed, pFlags, pPower, pOwner);
		height = width = 200;
		angle = pAngle;
		persistent = true;
		drawOffscreen = true;
		shrinkInterval = 3;
		shrinkStep = 2;
		chargeFrames = 15;
		radiusDecay = 5;
		radius = orbitRadius = 200;
		hitGrowth = 5;
		phase2Speed = 1;
		// Ids 8 and 106 select the thick beam, with a longer effect and a larger ring and blocks.
		if (pFlags == 8 || pFlags == 106) {
			// 極太レーザー
			chargeFrames = 30;
			shrinkInterval = 2;
			shrinkStep = 3;
			radiusDecay = 15;
			orbitRadius = 400;
			radius = 600;
			hitGrowth = 15;
			phase2Speed = 2;
		}
	}
	
	/** 必要なら対象キャラをセットする。 */
	public void setTarget(GameSprite pObj) {
		// With a target set, the drawn beam ends at the target instead of running 1.5 draw widths.
		hasTarget = true;
		target = pObj;
	}
	
	/** ラジアン単位 */
	public void setAngle(double pAngleRad) {
		angle = pAngleRad;
	}

	@Override
	protected void beforeUpdate() {
		if (stage == 0) {
			// レーザーを出す時間
			if (age == 1) {
				GameContext.getGame().playSound("laser");
			}
			// 最初はでっかいリングが収縮していく。
			if (age == 40) {
				// The stage switch happens mid-frame, so the ring decay and hit growth below still
				// run once in this frame.
				orbitRadius = 40;
				stage = 1;
				int rad = radius * 3 / 4;
				// 画面の端までいく
				int screenX = this.screenX, screenY = this.screenY;
				// Unit vector scaled to 50 px, so blocks are spaced 50 px apart along the aim.
				int vx = MathUtil2.toInt(MathUtil.cos(angle) * 100.0 / 2.0);
				int vy = MathUtil2.toInt(MathUtil.sin(angle) * 100.0 / 2.0);
				int drawWidth = GameContext.getGame().getDrawWidth();
				int customFlags = getFlagsWithoutStopBit();
				SpriteContainer cont = (SpriteContainer) owner;
				while (true) {
					screenX += vx;
					screenY += vy;
					// Ends once either axis is more than one draw width from the unit; both axes
					// are compared against the width.
					if (drawWidth < MathUtil.abs(this.screenX - screenX) || 
							drawWidth < MathUtil.abs(this.screenY - screenY)) {
						break;
					}
					// Each block is radius*3/4 square (150, or 450 for the thick beam) and carries
					// this unit's damage.
					ShrinkingBlock bul = new ShrinkingBlock(screenX, screenY, damage, rad, rad,
							shrinkInterval, shrinkStep, customFlags, owner, this);
					cont.addChild(bul);
					bullets.add(bul);
				}
				GameContext.getGame().configureScreenShake(true, 2, 0, chargeFrames);
			}
			if (age % 2 == 0) {
				orbitRadius -= radiusDecay;
			}
			hitWidth += hitGrowth;
			hitHeight += hitGrowth;
			return;
		} else {
			// 発射後
			// 弾を照準方向に並べ直し、幅を縮めていく。
			int screenX = this.screenX, screenY = this.screenY;
			int vx = MathUtil2.toInt(MathUtil.cos(angle) * 100.0 / 2.0);
			int vy = MathUtil2.toInt(MathUtil.sin(angle) * 100.0 / 2.0);
			// Blocks are placed again each frame from the unit outward, so a later setAngle swings
			// the whole beam; the last block added takes the nearest spot.
			for (int i = bullets.size() - 1; 0 <= i; i--) {
				screenX += vx;
				screenY += vy;
				ShrinkingBlock bul = bullets.get(i);
				bul.setPos(screenX, screenY);
				bul.shrink();
			}
			hitWidth -= phase2Speed;
			hitHeight -= phase2Speed;
			radius -= phase2Speed;
			// The normal beam (radius 200, step 1) lasts 199 frames after firing; the thick one
			// (600, step 2) lasts 299.
			if (radius <= phase2Speed) {
				for (int i = bullets.size() - 1; 0 <= i; i--) {
					bullets.get(i).destroy();
				}
				destroy();
			}
		}
	}

	@Override
	protected void renderInactive(GraphicsPainter pPainter) {
		// 当たり幅が0なら描かない。
		if (hitWidth == 0) {
			return;
		}
		if (stage == 0) {
			// リングを出す。
			pPainter.setShaderPaint(new RadialGradientShader(prevScreenX, prevScreenY, radius,
					new float[] {0.0f, 0.6f, 1.0f},
					new RgbColor[] {RgbColor.white, new RgbColor(255, 255, 0, 180), new RgbColor(255, 255, 0, 0)}));
			// 1. 収縮するもの
			// 芯があって
			if (25 < age) {
				// From age 26 a core grows 3 px and a ring closes 5 px per frame; at age 40 their
				// radii are 45 and 5.
				int rad = (age - 25) * 3;
				int rad2 = 80 - (age - 25) * 5;
				pPainter.fillOval(prevScreenX - rad, prevScreenY - rad, rad * 2, rad * 2);
				pPainter.setShaderPaint(null);
				pPainter.setColorStyle(RgbColor.yellow);
				pPainter.drawOvalOutline(prevScreenX - rad2, prevScreenY - rad2, rad2 * 2, rad2 * 2);
				// グラデーションに戻す
				pPainter.setShaderPaint(new RadialGradientShader(prevScreenX, prevScreenY, radius,
						new float[] {0.0f, 0.6f, 1.0f},
						new RgbColor[] {RgbColor.white, new RgbColor(255, 255, 0, 180), new RgbColor(255, 255, 0, 0)}));
			}
			// ぐわんぐわんする球
			int px = orbitRadius;
			int py = 0;
			for (int i = 0; i < 12; i++) {
				// Each point is the previous one rotated by t, so rotations accumulate, and each
				// result is rounded to int before the next.
				double t = Math.PI * i / 6 + age * 0.01;
				int nextPx = MathUtil2.toInt(MathUtil.cos(t) * px - MathUtil.sin(t) * py);
				py = MathUtil2.toInt(px * MathUtil.sin(t) + py * MathUtil.cos(t));
				px = nextPx;
				int rad = age / 16 + 8;
				int rad2 = age / 32 + 8;
				pPainter.fillOval(prevScreenX + px - rad, prevScreenY + py - rad, rad * 2, rad * 2);
				pPainter.fillOval(prevScreenX + px / 2 - rad2, prevScreenY + py / 2 - rad2, rad2 * 2, rad2 * 2);
			}
			// フェード解除
			pPainter.setShaderPaint(null);
		} else {
			// 2. レーザー照射ビームを出す
			pPainter.rotate(angle, prevScreenX, prevScreenY);
			
			pPainter.setShaderPaint(new LinearGradientShader(
					prevScreenX, prevScreenY - radius / 2 - 1, prevScreenX, prevScreenY + radius / 2 + 1,
					new float[] {0.0f, 0.3f, 0.5f, 0.7f, 1.0f},
					new RgbColor[] {new RgbColor(255, 255, 0, 0), new RgbColor(255, 255, 0, 180),
							RgbColor.white, new RgbColor(255, 255, 0, 180), new RgbColor(255, 255, 0, 0)}));
			int len = GameContext.getGame().getDrawWidth() * 3 / 2;
			if (hasTarget) {
				// The end point is moved 25 px horizontally toward this unit.
				len = MathUtil2.toInt(MathUtil.distance(prevScreenX, prevScreenY,
						target.getScreenX() + ((target.getScreenX() < screenX) ? 25 : -25), target.getScreenY()));
			}
			// Drawn along +x in the rotated frame, radius wide and centred on the unit.
			pPainter.fillRect(prevScreenX, prevScreenY - radius / 2, len, radius);
			pPainter.rotate(-angle, prevScreenX, prevScreenY);
			// 芯を描く。
			pPainter.setShaderPaint(new RadialGradientShader(prevScreenX, prevScreenY, radius,
					new float[] {0.0f, 0.6f, 1.0f},
					new RgbColor[] {RgbColor.white, new RgbColor(255, 255, 0, 180), new RgbColor(255, 255, 0, 0)}));
			pPainter.fillOval(prevScreenX - radius, prevScreenY - radius, radius * 2, radius * 2);
			// フェード解除
			pPainter.setShaderPaint(null);
		}
	}
	
	@Override
	public void activate() {
		super.activate();
		// 収縮ブロックを消す。
		for (int i = bullets.size() - 1; 0 <= i; i--) {
			bullets.get(i).destroy();
		}
	}
}
