/*
 * Empty stand-in for the outside Actor base class that app.base.ActorBase extends; nothing calls
 * its members.
 */
package actor;

public abstract class Actor {
}
