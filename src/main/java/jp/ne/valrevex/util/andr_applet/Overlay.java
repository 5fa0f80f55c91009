/*
 * A line of text drawn over the game at a fixed point (its center, or its left edge when not
 * centered), in a color that fades step by step toward a target color. Colors are red, green,
 * blue and alpha from 0 to 255; each update moves every channel by its step toward the target
 * and moves the text by its vertical velocity. The text can be outlined in an edge color and can
 * blink (hidden for the first 10 ticks of every 30). With auto-remove on, which is the default,
 * the overlay is finished once a fade has taken it to alpha 0, and then draws nothing.
 */
package jp.ne.valrevex.util.andr_applet;

public class Overlay {
	private final FontStyle font;
	private final String text;
	private final boolean centered;
	private final int x;
	private double y;
	private double velocityY;
	/**
	 * Current color, target color and steps per update, in the order red, green, blue, alpha.
	 */
	private final int[] color = { 255, 255, 255, 255 };
	private final int[] target = { 255, 255, 255, 255 };
	private final int[] step = { 0, 0, 0, 0 };
	private RgbColor edgeColor;
	private boolean shown = true;
	private boolean blinking;
	private boolean autoRemove = true;
	private boolean finished;
	private int count;

	public Overlay(FontStyle font, String text, boolean centered, int x, int y) {
		this.font = font;
		this.text = text;
		this.centered = centered;
		this.x = x;
		this.y = y;
	}

	public void update() {
		if (finished) {
			return;
		}
		count++;
		y += velocityY;
		boolean fading = false;
		for (int i = 0; i < 4; i++) {
			if (color[i] != target[i] && step[i] != 0) {
				fading = true;
				// Example: 0 toward 245 by 8 reaches 245 after 31 updates, the last step being 5.
				color[i] = color[i] < target[i] ? Math.min(color[i] + step[i], target[i]) : Math.max(color[i] - step[i], target[i]);
			}
		}
		if (autoRemove && fading && color[3] == 0) {
			finished = true;
		}
	}

	public void draw(GraphicsPainter g) {
		if (finished || !shown || (blinking && count % 30 < 10)) {
			return;
		}
		g.applyPaintStyle(font);
		int cx = centered ? x : x + g.measureText(text) / 2;
		RgbColor fill = new RgbColor(color[0], color[1], color[2], color[3]);
		if (edgeColor == null) {
			g.setColorStyle(fill);
			g.drawTextCentered(text, cx, (int) y);
		} else {
			// The edge fades together with the text.
			RgbColor edge = new RgbColor(edgeColor.getRed(), edgeColor.getGreen(), edgeColor.getBlue(), edgeColor.getAlpha() * color[3] / 255);
			g.drawTextWithOutline(text, cx, (int) y, fill, edge);
		}
	}

	/**
	 * Number of updates since the overlay was made.
	 */
	public int getCount() {
		return count;
	}

	public int getElapsed() {
		return count;
	}

	public void setShown(boolean shown) {
		this.shown = shown;
	}

	public void setVisible(boolean visible) {
		setShown(visible);
	}

	public void setAutoRemove(boolean autoRemove) {
		this.autoRemove = autoRemove;
	}

	public void setActive(boolean autoRemove) {
		setAutoRemove(autoRemove);
	}

	public void setBlinking(boolean blinking) {
		this.blinking = blinking;
	}

	public void setVelocityY(double velocityY) {
		this.velocityY = velocityY;
	}

	/**
	 * Sets the current color at once and stops any fade.
	 */
	public void setColor(int r, int g, int b, int a) {
		set(color, r, g, b, a);
		set(target, r, g, b, a);
	}

	public void setStartColor(int r, int g, int b, int a) {
		setColor(r, g, b, a);
	}

	public void setTextColor(RgbColor c) {
		setColor(c.getRed(), c.getGreen(), c.getBlue(), c.getAlpha());
	}

	public void setEdgeColor(RgbColor c) {
		edgeColor = c;
	}

	public void setShadowColor(RgbColor c) {
		setEdgeColor(c);
	}

	public void setBorderColor(RgbColor c) {
		setEdgeColor(c);
	}

	/**
	 * Fades toward the given color with the steps already set.
	 */
	public void fadeTo(int r, int g, int b, int a) {
		set(target, r, g, b, a);
	}

	/**
	 * Fades the red, green and blue channels toward the given values, keeping alpha.
	 */
	public void setTint(int r, int g, int b) {
		fadeTo(r, g, b, target[3]);
	}

	public void setFade(int stepR, int stepG, int stepB) {
		set(step, stepR, stepG, stepB, step[3]);
	}

	/**
	 * Starts at one opaque color and fades to another by the given steps.
	 */
	public void startFade(int r1, int g1, int b1, int r2, int g2, int b2, int stepR, int stepG, int stepB) {
		startFade(r1, g1, b1, 255, r2, g2, b2, 255, stepR, stepG, stepB, 0);
	}

	public void startAnimation(int r1, int g1, int b1, int r2, int g2, int b2, int stepR, int stepG, int stepB) {
		startFade(r1, g1, b1, r2, g2, b2, stepR, stepG, stepB);
	}

	/**
	 * Starts at one color and fades to another by the given steps, alpha included.
	 */
	public void startFade(int r1, int g1, int b1, int a1, int r2, int g2, int b2, int a2, int stepR, int stepG, int stepB, int stepA) {
		set(color, r1, g1, b1, a1);
		set(target, r2, g2, b2, a2);
		set(step, stepR, stepG, stepB, stepA);
	}

	public void setAnimation(int r1, int g1, int b1, int a1, int r2, int g2, int b2, int a2, int stepR, int stepG, int stepB, int stepA) {
		startFade(r1, g1, b1, a1, r2, g2, b2, a2, stepR, stepG, stepB, stepA);
	}

	public void fadeColor(int r1, int g1, int b1, int a1, int r2, int g2, int b2, int a2, int stepR, int stepG, int stepB, int stepA) {
		startFade(r1, g1, b1, a1, r2, g2, b2, a2, stepR, stepG, stepB, stepA);
	}

	private static void set(int[] channels, int r, int g, int b, int a) {
		channels[0] = r;
		channels[1] = g;
		channels[2] = b;
		channels[3] = a;
	}
}
