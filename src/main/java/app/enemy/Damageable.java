/*
 * One call that makes an enemy leave play.
 */
package app.enemy;

public interface Damageable {
	
	void dismiss();

}
