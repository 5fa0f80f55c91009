/*
 * Models a unit that falls to ground level, walks sideways and swings its trunk, launching an
 * Apple from the trunk tip whenever age is a multiple of 8. Render computes noseX and noseY, and
 * the next update reads them, so spawns use the previous frame's tip. Before the first render the
 * tip is 0. Setting active switches to the tinted images and draws a spinning star and a surprise
 * marker driven by timer. setGameHandler must be set before a spawn, because the handler is cast
 * to SpriteContainer.
 */
package app.enemy;

import app.mine.BattleUnit;
import jp.ne.valrevex.util.andr_applet.BitmapCache;
import jp.ne.valrevex.util.andr_applet.BitmapImage;
import jp.ne.valrevex.util.andr_applet.ColorScaleFilter;
import jp.ne.valrevex.util.andr_applet.GraphicsPainter;
import jp.ne.valrevex.util.andr_applet.MathUtil;
import jp.ne.valrevex.util.andr_applet.MathUtil2;
import jp.ne.valrevex.util.andr_applet.RgbColor;
import jp.ne.valrevex.util.andr_applet.SpriteFilter;
import jp.ne.valrevex.util.andr_applet.game.GameSprite;
import jp.ne.valrevex.util.andr_applet.game.PolygonSprite;
import jp.ne.valrevex.util.andr_applet.game.SpriteContainer;

/**
 * 象の敵。鼻を振りながら一定間隔で鼻先から弾を出す。
 */
public class Elephant extends BattleUnit
{
	private BitmapImage[]	bodyFrames;
	private BitmapImage[]	tintedBodyFrames;
	private BitmapImage		noseSprite;
	private BitmapImage		tintedNoseSprite;
	private BitmapImage		bikkuriSprite;
	private int				noseX;
	private int				noseY;
	private double			angle;
	private int				noseWidth;
	private int				timer;
	private boolean active;
	private boolean facingLeft;

	public Elephant(double pX, double pY, double pVx, int pFlags, GameSprite pGame)
	{
		super(pX, 0, 0, 0, pFlags, 1, pGame);
		if (pGame instanceof PolygonSprite) {
			facingLeft = ((PolygonSprite)pGame).isMirrored();
		}
		// vx is positive only when the game is mirrored. From then on facingLeft is recomputed
		// from the sign of vx on every update.
		setVx(pVx * (facingLeft ? 1 : -1));
		persistent = true;

		// 色調変換フィルタ
		ColorScaleFilter filter = new ColorScaleFilter(2.2, 0.5, 1.);

		// Loads the first row of 300x200 frames from the sheet.
		bodyFrames = BitmapCache.getInstance().loadImagesByName("elephant.png", 0, 0, 300, 200)[0];
		tintedBodyFrames = SpriteFilter.filterAll(bodyFrames, filter);
		noseSprite = new BitmapImage("elephant_nose.png");
		tintedNoseSprite = SpriteFilter.filter(noseSprite, filter);
		bikkuriSprite = new BitmapImage("bikkuri.png");
		noseWidth = noseSprite.getDisplayWidth();

		// The box is 60 wider than one frame, and the hit box is 80 narrower than the box.
		width = bodyFrames[0].getDisplayWidth() + 60;
		hitWidth = width - 80;
		height = bodyFrames[0].getDisplayHeight();
		hitHeight = height;
		setPosY(pY - height / 2);
		angle = Math.PI / 4;
	}

	public void setActive(boolean pActive, boolean pShowMarker)
	{
		active = pActive;
		if (pShowMarker == false) {
			// Passing false starts timer at 100, past the marker's 50-frame window, so the marker
			// never shows.
			timer = 100;
		}
	}

	public void setGameHandler(GameSprite pGameHandler)
	{
		owner = pGameHandler;
	}

	@Override
	protected void beforeUpdate()
	{
		facingLeft = 0. < vx;
		if (active) {
			timer++;
		}
		vy += 0.1;
		// Ground is y 0: once the centre reaches -height/2, it is clamped there and falling stops.
		if (-height / 2 <= screenY) {
			setPosY(-height / 2);
			vy = 0.0;
		}
		// The trunk angle swings between 135 and 235 degrees. The abs makes the period 100 frames.
		// At age 50: 45 + 1·100 + 90 = 235 degrees.
		angle = Math.PI * age / 100;
		angle = 45 + MathUtil.abs(MathUtil.sin(angle)) * 100;
		angle *= Math.PI / 180.0;
		angle += Math.PI / 2;
		if (age == 200) {
			persistent = false;
		}
		if (age % 8 == 0) {
			double appleAngle = angle;
			// The angle is mirrored about vertical so the Apple leaves along the flipped trunk.
			if (facingLeft) {
				appleAngle = Math.PI - angle;
			}
			Apple apple = new Apple(noseX + noseWidth * MathUtil.cos(appleAngle), noseY + noseWidth * MathUtil.sin(appleAngle), appleAngle, 15, owner);
			((SpriteContainer)owner).addChild(apple);
		}
	}

	@Override
	protected void renderInactive(GraphicsPainter pGraphics)
	{
		BitmapImage[] sprites = active ? tintedBodyFrames : bodyFrames;

		BitmapImage nose = active ? tintedNoseSprite : noseSprite;

		int bodyW = sprites[0].getDisplayWidth();
		// The body frame sits at the left edge of the box when facing left, and otherwise 60 in
		// from the left, which aligns it to the right edge.
		int x = prevScreenX - width / 2 + (facingLeft ? 0 : (width - bodyW));
		int noseH = nose.getDisplayHeight();
		noseX = x + (facingLeft ? bodyW - noseH + 20 : 20);
		noseY = prevScreenY + (facingLeft ? -8 : -10);

		// Walk frames cycle 0, 1, 2, 1, changing every 15 frames.
		int f = MathUtil2.toInt(age / 15) % 4;
		if (f == 3) {
			f = 1;
		}
		pGraphics.drawImageFlipped(sprites[f], x, prevScreenY - height / 2, facingLeft, false);

		pGraphics.pushMatrix();
		if (facingLeft) {
			pGraphics.rotate(Math.PI - angle, noseX, noseY + noseH / 2);
		}
		else {
			pGraphics.rotate(angle, noseX, noseY + noseH / 2);
		}
		pGraphics.drawImageFlipped(nose, noseX, noseY, false, facingLeft);
		pGraphics.popMatrix();
		if (active == false) {
			return;
		}

		// お花を生やす
		x += facingLeft ? bodyW - 32 : 32;
		int y = 80 + prevScreenY - height / 2;
		if (timer < 50) {
			// The marker shows while timer is below 50. For timer below 30 it jumps 10 higher on
			// two of every four frames.
			pGraphics.drawImage(bikkuriSprite, x + 20, y - 30 - bikkuriSprite.getDisplayHeight() - ((timer < 30 && (timer % 4) < 2) ? 10 : 0));
		}
		int[][] points = new int[2][10];

		// Builds a ten-point star: even points at radius 10, odd at 20, spaced 36 degrees apart.
		// It spins 0.1 radian per timer tick, in a direction set by facing.
		for (int i = 10-1; 0 <= i; i--) {
			int length = (i % 2 == 0) ? 10 : 20;
			double iAngle = i * Math.PI / 5;
			iAngle += (facingLeft ? 1 : -1) * timer * 0.1;
			points[0][i] = x + MathUtil2.toInt(length * MathUtil.cos(iAngle));
			points[1][i] = y + MathUtil2.toInt(length * MathUtil.sin(iAngle));
		}
		pGraphics.setColorStyle(RgbColor.yellow);
		pGraphics.fillPolygonFromPairs(points);
	}
}
