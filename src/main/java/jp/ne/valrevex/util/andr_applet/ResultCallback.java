/*
 * Receives the reply text of a request (null on failure).
 */
package jp.ne.valrevex.util.andr_applet;

public interface ResultCallback {
	void onResult(String result);
}
