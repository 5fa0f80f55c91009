/*
 * Sprite launched by another sprite, its owner (for example a shot and the character that fired
 * it). The constructor takes a direction in radians and a speed: the velocity points that way,
 * and scale keeps the speed, which subclasses read as their flight speed. power is the damage the
 * sprite deals on contact.
 */
package jp.ne.valrevex.util.andr_applet.game;

public class OwnedSprite extends GameSprite {
  /** The sprite that launched this one (a container that children may be added to). */
  protected GameSprite owner;

  public OwnedSprite(double x, double y, double angle, double speed, int flags, int power,
      GameSprite owner) {
    super(x, y, flags);
    setVelocityRadians(angle, speed);
    scale = speed;
    damage = power;
    this.owner = owner;
  }

  public GameSprite getOwner() {
    return owner;
  }
}
