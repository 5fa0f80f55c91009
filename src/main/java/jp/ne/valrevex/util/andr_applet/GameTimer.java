/*
 * Measures play time in milliseconds. While started, each tick adds the wall-clock time since the
 * previous tick; a paused tick only moves the reference point on, so paused frames are not
 * counted. stop keeps the time measured so far and reset sets it back to 0.
 */
package jp.ne.valrevex.util.andr_applet;

public class GameTimer {
	private boolean running;
	private long elapsed;
	private long last;

	public static long now() {
		return System.currentTimeMillis();
	}

	public void start() {
		running = true;
		last = now();
	}

	public void stop() {
		tick();
		running = false;
	}

	public void reset() {
		elapsed = 0;
		last = now();
	}

	public void tick() {
		long t = now();
		if (running) {
			elapsed += t - last;
		}
		last = t;
	}

	public void tickPaused() {
		last = now();
	}

	public long getElapsed() {
		return elapsed;
	}
}
