/*
 * Factory and base class for units spawned during a battle. createUnit maps a kind code to one of
 * the enemy sprite classes. BattleUnit itself is a locked, passive owned sprite with a large
 * health pool, and it reads the running BattleView from GameContext. canHit lets a charging
 * projectile glance off instead of registering a hit.
 */
package app.mine;

import app.enemy.BouncingEnemy;
import app.enemy.BowlingCharacter;
import app.enemy.EmptySprite;
import app.enemy.Hotoke;
import app.enemy.KickShoe;
import app.enemy.OptionDrone;
import app.enemy.RingShooter;
import app.enemy.ThunderColumn;
import app.enemy.Turret;
import app.enemy.UfoBoss;
import jp.ne.valrevex.util.andr_applet.GameContext;
import jp.ne.valrevex.util.andr_applet.game.GameSprite;
import jp.ne.valrevex.util.andr_applet.game.OwnedSprite;

public class BattleUnit extends OwnedSprite
{
  protected BattleView game;

  public BattleUnit(double px, double py, double angle, double speed, int flags, int power, GameSprite owner)
  {
    super(px, py, angle, speed, flags, power, owner);
    hp = 10000;
    maxHp = 10000;
    locked = true;
    passive = true;
    // The cast assumes the running game is a BattleView; any other game throws here.
    game = (BattleView) GameContext.getGame();
  }

  public static GameSprite createUnit(double px, double py, double vx, double vy, int k, GameSprite p)
  {
    GameSprite ans = null;
    // Kinds 7 and 10, and any code not listed, leave the result null, so callers must check it, as
    // TrackingUnit.fireShot does. Kinds 2 and 8 both build a RingShooter but keep their own kind.
    switch (k)
    {
    case 0:
      ans = new EmptySprite(px, py, 20 , 20, vx, vy, k, p);
      break;
    case 1:
      ans = new EmptySprite(px, py, 50 , 36, vx, vy, k, p);
      break;
    case 2:
      ans = new RingShooter(px, py, vx, vy, k, 1, p);
      break;
    case 3:
      ans = new BowlingCharacter(px, py, k, p);
      break;
    case 4:
      ans = new ThunderColumn(px, py, k, p);
      break;
    case 5:
      ans = new OptionDrone(px, py, k, p);
      break;
    case 6:
      ans = new Hotoke(px, py, k, p);
      break;
    case 8:
      ans = new RingShooter(px, py, vx, vy, k, 1, p);
      break;
    case 9:
      ans = new BouncingEnemy(px, py, vx, k, p);
      break;
    case 11:
      ans = new UfoBoss(k, p);
      break;
    case 12:
      ans = new KickShoe(px, py, k, p);
      break;
    case 13:
      ans = new Turret(px, py, 2.2689280275926285, k, p);
      break;
    default:
      break;
    }
    return ans;
  }

  @Override
  public boolean canHit(GameSprite p)
  {
    {
      boolean hit = super.canHit(p);
      if (hit && p instanceof BattleCharacter)
      {
        BattleCharacter shot = (BattleCharacter) p;
        // A charging shot is bounced and the hit is reported as false, so it does no damage to
        // this unit.
        if (shot.isCharging())
        {
          shot.bounceOffBarrier(p);
          return false;
        }
      }
      return hit;
    }
  }
}
