/*
 * A short-lived shrinking star drawn at a fixed screen point; its owner steps it each frame and
 * drops it once it expires.
 */
package app.enemy;

import jp.ne.valrevex.util.andr_applet.GraphicsPainter;
import jp.ne.valrevex.util.andr_applet.RgbColor;

class ShockFlash {

	private int age, offsetX, offsetY;

	ShockFlash(int pOffsetX, int pOffsetY) {
		offsetX = pOffsetX;
		offsetY = pOffsetY;
	}

	boolean isExpired() {
		// 12コマを超えたら終わり。
		return 12 < age;
	}

	void advance() {
		age++;
	}

	void draw(GraphicsPainter pPainter) {
		pPainter.setColorStyle(new RgbColor(255, 255, 220));
		int startSize = 14;
		// 初めに大きく、だんだん小さくなる。
		int minLen = startSize - age;
		// Called after advance, a flash is drawn at ages 1 to 12, since it expires at 13, so
		// minLen runs from 13 down to 2; at age 1 longLen is 19, making the star taller than wide.
		int longLen = minLen * 3 / 2;
		int[][] outline = new int[][] {
			{-minLen, -minLen / 3, 0, minLen / 3, minLen, minLen / 3, 0, -minLen / 3},
			{0, -longLen / 3, -longLen, -longLen / 3, 0, longLen / 3, longLen, longLen / 3}
		};
		// 出現位置にずらす
		for (int i = 0; i < outline[0].length; i++) {
			outline[0][i] += offsetX;
			outline[1][i] += offsetY;
		}
		// 素直に直線で結ぶ。
		pPainter.fillPolygon(outline[0], outline[1]);
	}

}
