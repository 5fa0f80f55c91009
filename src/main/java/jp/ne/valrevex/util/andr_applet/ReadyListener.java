/*
 * Told when a service has finished setting up.
 */
package jp.ne.valrevex.util.andr_applet;

public interface ReadyListener {
	void onReady();
}
