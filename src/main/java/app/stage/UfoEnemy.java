/*
 * A UFO enemy that descends from above the screen, then alternates between about 280 frames of
 * wandering in bursts and 280 frames of firing StarBullets at the mine. Every update keeps it
 * within 50 px of the screen's left and right edges. While wandering it is also kept within 50 px
 * of the top and the controller's bottom line. At each bounce the velocity is reflected and
 * moveAngle recomputed. Once activated it heads horizontally toward the mine's side and falls
 * under gravity.
 */
package app.stage;

import static jp.ne.valrevex.util.andr_applet.MathUtil2.toInt;

import app.mine.CreatureActor;
import jp.ne.valrevex.util.andr_applet.BitmapCache;
import jp.ne.valrevex.util.andr_applet.BitmapImage;
import jp.ne.valrevex.util.andr_applet.GameContext;
import jp.ne.valrevex.util.andr_applet.GraphicsPainter;
import jp.ne.valrevex.util.andr_applet.MathUtil;
import jp.ne.valrevex.util.andr_applet.RandomHelper;

class UfoEnemy extends CreatureActor
{
  private BitmapImage[] smokeFrames;
  private BitmapImage ufoImage;

  /**
   * Heading reused every frame of stage 1, changed every 60 frames and at each bounce.
   */
  private double moveAngle;
  
  public UfoEnemy(double px)
  {
    super(px, 0, 0, 0); 
    state = 0;
    setPosY(game.getScreenTopY()-50);
    setVy(2);
    game.playSound("ufo");
    ufoImage = new BitmapImage("ufo.png");
    width = ufoImage.getDisplayWidth();
    height = ufoImage.getDisplayHeight();
    hitWidth = width - 10;
    hitHeight = height - 6;
    smokeFrames = BitmapCache.getInstance().loadImagesByName("smoke.png", 0, 0, 48, 48)[0];
    dodging = true;
  }
  
  @Override
  protected void beforeUpdate()
  {
    double maxX = game.getScreenRightX() - 50;
    double minX = game.getScreenLeftX() + 50;
    if (screenX < minX)
    {
      setPosX(minX);
      vx *= -1;
      moveAngle = MathUtil.atan2(vy, vx);
    }
    else if (maxX < screenX)
    {
      setPosX(maxX);
      vx *= -1;
      moveAngle = MathUtil.atan2(vy, vx);
    }
    switch (stage)
    {
      case 0:
        // Moves on to wandering once screenY passes -300.
        if (-300 < screenY)
        {
          setPattern(1);
        }
        break;
      case 1:
        {
          int rem = age % 60;
          // Every 60 frames a new heading is chosen: one chance in four aimed at the mine,
          // otherwise a random even number of degrees from 0 to 358.
          if (rem == 0)
          {
            RandomHelper r = GameContext.getRandom();
            if (r.nextInt(4) == 0)
            {
            moveAngle = angleToMine();
            }
            else
            {
            moveAngle = r.nextInt(180) * 2 * (Math.PI / 180);
            }
          }
          // Integer division drops the speed by 1 every 6 frames, from 10 at rem 0 to 1 at rem 54
          // to 59, so each burst slows to a drift.
          setVelocityRadians(moveAngle, 10 - (rem / 6));
          
          // topY holds the upper bound and bottomY the lower one.
          double topY = game.getScreenTopY() + 50;
          double bottomY = game.getController().getLevel() - 50;
          if (screenY < topY)
          {
            setPosY(topY);
            vy *= -1;
            moveAngle = MathUtil.atan2(vy, vx);
          }
          else if (bottomY < screenY)
          {
            setPosY(bottomY);
            vy *= -1;
            moveAngle= MathUtil.atan2(vy, vx);
          }
          if (age == 280)
          {
            setVelocity(0, 0);
            setPattern(2);
          }
        }
        break;
      case 2:
        // Shots go at ages 60, 120, 180 and 240, each aimed at the mine with a random offset in
        // degrees from nextSigned(10). They fly at speed 8 with category 0, a straight path.
        if (40 <= age)
        {
          if (age % 60 == 0)
          {
            double a = angleToMine();
            a += GameContext.getRandom().nextSigned(10) * (Math.PI / 180);
            addChild(new StarBullet(screenX, screenY, a, 8, 1, 0, this));
          }
        }
        if (age == 279)
        {
          setPattern(1); 
        }
        break;
      default:
        break;
    }
    
    
    
  }

  @Override
  protected void render(GraphicsPainter p)
  {
    renderInactive(p);
    // The smoke frame advances every 3 frames and loops. Each later frame is drawn 15 px higher,
    // so the puff rises from the UFO's upper left.
    int anim = toInt(age / 3);
    BitmapImage[] frames = smokeFrames;
    anim %= frames.length;
    p.drawImageCentered(frames[anim], prevScreenX - 20, prevScreenY - 20 - anim * 15);
  }

  @Override
  protected void renderInactive(GraphicsPainter p)
  {
    p.drawImageCentered(ufoImage, prevScreenX, prevScreenY);
  }

  @Override
  protected void onActivate()
  {
    // Horizontal speed 3 toward the side the mine is on; onAnimate then adds 0.2 to vy each frame.
    setVelocity((screenX < game.getMine().getScreenX() ? 1 : -1) * 3, 0);
    game.playSound("ufo_burst");
  }

  @Override
  protected void onAnimate()
  {
    vy += 0.2;
    moveByVelocity();
  }

}
