/*
 * Empty stand-in for the outside ActorInfo type that app.base.ActorBase is built from.
 */
package info;

public class ActorInfo {
}
