/*
 * Builds an open Android Path through parallel coordinate arrays: it moves to the first point,
 * then draws a straight line to each next point.
 */
package jp.ne.valrevex.util.andr_applet;

import android.graphics.Path;

public class PathShape {
	public PathShape(int[] xx, int[] yy) {
		this.path = new Path();
		this.path.moveTo(xx[0], yy[0]);
		// xx sets the number of points; yy must be at least as long, and an empty array fails at
		// index 0.
		for (int i = 1; i < xx.length; i++) {
			this.path.lineTo(xx[i], yy[i]);
		}
	}

	public Path getPath() {
		return this.path;
	}

	private Path path;
}
