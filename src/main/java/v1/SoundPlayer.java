/*
 * Plays short sound effects by name through an Android SoundPool. load registers a raw resource
 * under a name; play starts it once, playLoop and playBgm start it repeating. Every started stream
 * is remembered so stopAll can stop them. While disabled nothing is started.
 */
package v1;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.SoundPool;

import java.util.ArrayList;
import java.util.HashMap;

public class SoundPlayer {
	private final Context context;
	private SoundPool soundPool;
	private final HashMap<String, Integer> soundIds = new HashMap<String, Integer>();
	private final ArrayList<Integer> streams = new ArrayList<Integer>();
	private int bgmStream;
	private boolean enabled = true;
	/**
	 * Surface size in pixels, as the view last reported it.
	 */
	private int screenWidth, screenHeight;

	public SoundPlayer(Context context) {
		this.context = context;
		soundPool = new SoundPool.Builder().setMaxStreams(8).setAudioAttributes(new AudioAttributes.Builder()
				.setUsage(AudioAttributes.USAGE_GAME).setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION).build())
				.build();
	}

	public void load(String name, int resId) {
		soundIds.put(name, soundPool.load(context, resId, 1));
	}

	public void play(String name) {
		start(name, 0);
	}

	public void playLoop(String name, boolean loop) {
		start(name, loop ? -1 : 0);
	}

	/**
	 * Replaces the sound running as background loop with the named one.
	 */
	public void playBgm(String name) {
		if (bgmStream != 0) {
			soundPool.stop(bgmStream);
		}
		bgmStream = start(name, -1);
	}

	public void stopAll() {
		for (int i = streams.size() - 1; i >= 0; i--) {
			soundPool.stop(streams.get(i));
		}
		streams.clear();
		bgmStream = 0;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
		if (!enabled) {
			stopAll();
		}
	}

	public void setScreenSize(int width, int height) {
		screenWidth = width;
		screenHeight = height;
	}

	/**
	 * Releases the SoundPool; the player plays nothing afterwards.
	 */
	@Override
	public void finalize() {
		if (soundPool != null) {
			soundPool.release();
			soundPool = null;
		}
	}

	private int start(String name, int loop) {
		Integer id = soundIds.get(name);
		if (!enabled || soundPool == null || id == null) {
			return 0;
		}
		int stream = soundPool.play(id, 1.0f, 1.0f, 1, loop, 1.0f);
		if (stream != 0) {
			streams.add(stream);
		}
		return stream;
	}
}
