/*
 * A fixed point in game coordinates.
 */
package jp.ne.valrevex.util.andr_applet;

public class DropPoint {
	private final int x;
	private final int y;

	public DropPoint(int x, int y) {
		this.x = x;
		this.y = y;
	}

	public int getX() {
		return x;
	}

	public int getY() {
		return y;
	}
}
