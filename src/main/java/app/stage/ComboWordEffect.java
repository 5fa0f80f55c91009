/*
 * Draws a round letter token that waits, harmless and still, for a set number of frames, then
 * deals damage and homes toward the player's unit. It re-aims every 50 frames until it removes
 * itself at age 800. The constructor picks the label and the wait, and beforeUpdate switches the
 * token from waiting to chasing. render adds a white flash that opens outward in the first frames,
 * and renderInactive draws the disc, its ring and the label.
 */
package app.stage;

import app.mine.CreatureActor;
import jp.ne.valrevex.util.andr_applet.GraphicsPainter;
import jp.ne.valrevex.util.andr_applet.RadialGradientShader;
import jp.ne.valrevex.util.andr_applet.RgbColor;
import jp.ne.valrevex.util.andr_applet.UnitConverter;
import jp.ne.valrevex.util.andr_applet.FontStyle;
import jp.ne.valrevex.util.andr_applet.GameContext;
import jp.ne.valrevex.util.andr_applet.game.GameSprite;

class ComboWordEffect extends CreatureActor
{
	private boolean started;
	private RgbColor fillColor = new RgbColor(230, 220, 0);
	private RgbColor ringColor = new RgbColor(250, 240, 0);
	private RgbColor accentColor = new RgbColor(255, 100, 85);
	private RgbColor glowColor = new RgbColor(255, 255, 255, 0);
	private FontStyle textPaint = new FontStyle(FontStyle.BOLD, 60);
	private String label;
	/**
	 * Age at which chasing starts: 79 frames normally, 49 when enhanced.
	 */
	private int startFrame;
	public ComboWordEffect(final double x, final double y, final double pScale, final int n, final boolean enhanced)
	{
		super(x, y, 0, -1);
		scale = pScale;
		damage = 0;
		state = 0;
		persistent = true;
		passive = false;
		height = 120;
		width = 120;
		hitHeight = 100;
		hitWidth = 100;
		type = 6;
		lifetime = 50;
		// Index n of 0, 1 or 2 picks one of three syllables: kana when the "lang" setting is "ja",
		// Latin letters otherwise.
		if (GameContext.getSettings().getValue("lang").equals("ja")) {
			if(n == 0) {
				label = "ご";
			}
			else if(n == 1) {
				label = "わ";
			}
			else if(n == 2) {
				label = "す";
			}
		}
		else {
			if(n == 0) {
				label = "GO";
			}
			else if(n == 1) {
				label = "WA";
			}
			else if(n == 2) {
				label = "SU";
			}
		}

		startFrame = enhanced ? 49 : 79;
	}

	@Override
	protected void beforeUpdate()
	{
		if(started) {
			// Heading is recomputed only on multiples of 50 frames, so between turns the token
			// keeps flying straight at speed scale.
			if(age%50==0)setVelocityRadians(angleToMine(), scale);
			if(age==800) {
				destroy();
			}
			return;
		}
		// Damage stays 0 until this exact frame, so contact during the wait hurts nothing; started
		// then routes every later frame to the chase branch.
		if(age == startFrame) {
			started = true;
			damage = 2;
		}
	}

	@Override
	protected void maybeSpawnBonus(final int hp, final GameSprite it)
	{
	}

	@Override
	protected void render(final GraphicsPainter g)
	{
		// The flash is driven by age over lifetime 50. At age 10, rate is 0.2, alpha is 204 and
		// the clear centre spans 0.4 of the radius. From age 25, x1 reaches 1.0 and nothing is
		// drawn; the rate != 0 test skips age 0.
		final float rate = (float)age / lifetime;
		final int alpha = 255 - UnitConverter.toInt(255 * rate);
		if (alpha > 0 && rate != 0) {
			float x1 = rate * 2;
			if (0.99 <= x1) {
				return;
			}
			// Gradient stops: transparent from the centre out to x1, then a 0.01-wide step to
			// white at the current alpha, which holds out to the rim.
			float[] radio = {0, x1, x1 + 0.01F, 1.0F};
			RgbColor color = new RgbColor(255, 255, 255, alpha);
			RgbColor colors[] = {glowColor, glowColor, color
					, color};
			int half = width / 2;
			g.setShaderPaint(new RadialGradientShader(prevScreenX, prevScreenY, half
					, radio, colors));
			g.fillOval(prevScreenX - half, prevScreenY - half, half*2, half*2);
			g.setShaderPaint(null);
		}
	}

	@Override
	protected void renderInactive(final GraphicsPainter g)
	{
		int half = (width - 8) / 2;
		g.setColorStyle(fillColor);
		g.fillOval(prevScreenX - half, prevScreenY - half, half * 2, half * 2);
		g.pushStrokeWidth();
		g.setStrokeWidth(8);
		g.setColorStyle(ringColor);
		g.drawOvalOutline(prevScreenX - half, prevScreenY - half, half * 2, half * 2);
		g.popStrokeWidth();
		g.setColorStyle(accentColor);
		g.applyPaintStyle(textPaint);
		g.drawTextCentered(label, prevScreenX, prevScreenY);
	}

}
