/*
 * Abstract Actor that is also a Shockwave, built from an ActorInfo.
 */
package app.base;

import info.ActorInfo;

import actor.Actor;
import actor.Shockwave;

public abstract class ActorBase extends Actor implements Shockwave {

  private ActorBase() {
  }

  public ActorBase(ActorInfo info) {
    this();
  }
}
