/*
 * Plays background music by name through an Android MediaPlayer, one track at a time. load
 * registers a raw resource under a name; play stops the current track and starts the named one.
 * pause and resume hold and continue the current track. While disabled nothing is started.
 */
package v1;

import android.content.Context;
import android.media.MediaPlayer;

import java.util.HashMap;

public class BgmPlayer {
	private final Context context;
	private final HashMap<String, Integer> trackIds = new HashMap<String, Integer>();
	private MediaPlayer player;
	private String currentName;
	private boolean currentLoop;
	private boolean enabled = true;

	public BgmPlayer(Context context) {
		this.context = context;
	}

	public void load(String name, int resId) {
		trackIds.put(name, resId);
	}

	public void play(String name) {
		play(name, true);
	}

	public void play(String name, boolean loop) {
		stop();
		currentName = name;
		currentLoop = loop;
		Integer id = trackIds.get(name);
		if (!enabled || id == null) {
			return;
		}
		player = MediaPlayer.create(context, id);
		// create gives null when the resource cannot be opened as media.
		if (player != null) {
			player.setLooping(loop);
			player.start();
		}
	}

	public void playBgm(String name, boolean loop) {
		play(name, loop);
	}

	/**
	 * Starts the last requested track again.
	 */
	public void playBgm() {
		if (currentName != null) {
			play(currentName, currentLoop);
		}
	}

	public void stop() {
		if (player != null) {
			player.stop();
			player.release();
			player = null;
		}
	}

	public void stopBgm() {
		stop();
	}

	public void pause() {
		if (player != null && player.isPlaying()) {
			player.pause();
		}
	}

	public void resume() {
		if (player != null && enabled && !player.isPlaying()) {
			player.start();
		}
	}

	public boolean isPlaying() {
		return player != null && player.isPlaying();
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
		if (!enabled) {
			stop();
		}
	}

	@Override
	public void finalize() {
		stop();
	}
}
