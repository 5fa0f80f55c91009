/*
 * Empty stand-in for the outside Shockwave interface that app.base.ActorBase implements.
 */
package actor;

public interface Shockwave {
}
