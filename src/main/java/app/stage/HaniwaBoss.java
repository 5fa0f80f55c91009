/*
 * Drives a boss that alternates between teleporting and attacking. onPatternSet(0) chooses a block
 * top, or the map centre, as a target and sends the boss there while it is invisible. Stage 0
 * fades it in and snaps it onto the target, then returnToIdle picks an attack stage (1–3) that
 * launches HaniwaSpirit children. After each attack it goes back to stage 0. Before the fight,
 * stages -1 and -2 run an intro: the boss faces the mine, then startCharge shakes it and launches
 * a rocket copy of its sprite. isArmed reports when that sequence has finished. In punch mode,
 * launchRocketPunch makes the boss draw a pulsing heart and destroy itself at the end of its
 * lifetime.
 */
package app.stage;

import app.enemy.HaniwaSpirit;
import app.game.objects.MovingSprite;
import app.mine.Barrier;
import app.mine.StageScene;
import jp.ne.valrevex.util.andr_applet.BitmapImage;
import jp.ne.valrevex.util.andr_applet.GameContext;
import jp.ne.valrevex.util.andr_applet.GraphicsPainter;
import jp.ne.valrevex.util.andr_applet.MathUtil;
import jp.ne.valrevex.util.andr_applet.MathUtil2;
import jp.ne.valrevex.util.andr_applet.ObjectList;
import jp.ne.valrevex.util.andr_applet.game.LightSource;

public class HaniwaBoss extends BossEnemy2 {
  private BitmapImage sprite;
  private BitmapImage demoSprite;
  private BitmapImage heartSprite;
  private ObjectList<LightSource> mapPoints;
  private double baseX;
  private double targetX;
  private double targetY;
  private double targetDist;
  private MovingSprite rocket;
  private boolean punchMode;
  
  public HaniwaBoss(double x, boolean enhanced) {
      super(x, 0, enhanced);
      // Fixed anchor for the shake in stage -2.
      baseX = x;
      title = GameContext.getStrings().getString("boss2_10_10");
      maxHp = 2;
      lastAttackIndex = 24;
      sprite = new BitmapImage("haniwa.png");
      width = sprite.getDisplayWidth();
      height = sprite.getDisplayHeight();
      hitWidth = width - 10;
      hitHeight = height;
      setPosY(-height/2);
      fixed = true;
      locked = true;
      // The target candidates for teleporting; each is cast to Barrier.
      mapPoints = game.getMap().getObstacles();
      demoSprite = new BitmapImage("haniwa_demo.png");
      heartSprite = new BitmapImage("heart.png");
  }
  public void startCharge() {
    // Ignored outside the stage -2 intro.
    if(stage == PATTERN_ENTRY) {
      setPhase(1);
    }
  }
  @Override
  protected void drawShape(GraphicsPainter painter) {
    painter.drawImageCenteredFlipped(demoSprite, screenX, screenY, mirrored, false);
  }
  @Override
  protected void render(GraphicsPainter g) {
    // Both branches push a matrix, so the one popMatrix below balances either path.
    if(punchMode) {
      renderInactive(g);
      g.pushMatrix();
      int hx = prevScreenX + (mirrored ? 1 : -1) * 70;
      int hy = prevScreenY - 10;
      double d = age % 20;
      g.translate(hx,hy);
      // The heart, 70 px in front of the body, scales from 0.3 up to about 0.585 over each
      // 20-frame cycle.
      g.scale(0.3 + d * 0.3 / 20);
      g.translate(-hx,-hy);
      g.drawImageCentered(heartSprite, hx,hy);
    }else {
      g.pushMatrix();
      // The spin direction follows the sign of vx.
      double rad = (0 < vx ? 1 : -1) * age * spin;
      g.rotate(rad, prevScreenX, prevScreenY);
      renderInactive(g);
    }
    g.popMatrix();
  }
  @Override
  protected void renderInactive(GraphicsPainter painter) {
    if(hp != 0) {
      // While animating and not dead, the body is hidden for 5 of every 20 frames, which makes it
      // blink.
      if(isAnimating() && age % 20 < 5) {
        return;
      }
    }
    painter.drawImageCenteredFlipped(sprite, prevScreenX, prevScreenY + 1, mirrored, false);
    if(rocket != null) {
      rocket.draw(painter);
    }
  }
  @Override
  protected void onPatternSet(int pattern) {
    disabled = false;
    if(pattern == 0) {
      int index;
      double x;
      double y;
      do {
        index = GameContext.getRandom().nextInt(mapPoints.size());
        Barrier block = (Barrier) mapPoints.get(index);
        // During the intro, a non-solid pick is moved on to the next index, wrapping around, but
        // only once; it can still be non-solid.
        if(stage < 0 && !block.isSolid()) {
          index = (index + 1) % mapPoints.size();
          block = (Barrier) mapPoints.get(index);
        }
        if(block.isSolid()) {
          x = block.getScreenX();
          // Places the boss standing on top of the block.
          y = block.getScreenY() - block.getHeight()/2 - height/2;
        }else {
          StageScene map = (StageScene) game.getMap();
          x = (map.getLeftLimit() + map.getBaseX())/2;
          y = -height/2;
        }
      }while(targetX == x && targetY == y);
      targetX = x;
      targetY = y;
      disabled = true;
      // This squared start distance sets the fade scale in stage 0.
      targetDist = MathUtil.distanceSquared(this.screenX, this.screenY, x, y);
      scale = 24;
      speed = 10;
      // Travels 24 px per frame while fully transparent.
      setVelocityRadians(angleToPoint(targetX, targetY), scale);
      sprite.setAlpha(0);
    }

  }
  @Override
  protected void updateBehavior() {
    if(stage == -1) {
      if(age == 100) {
        faceMine();
      }
      if(age == 200) {
        setPattern(PATTERN_ENTRY);
      }
    }else if(stage == PATTERN_ENTRY) {
      if(phase == 1) {
        // Frames 80–179 shake the boss ±2 px around baseX every 3 frames.
        if(80 <= age && age < 180) {
          if(age % 6 == 0) {
            setPosX(baseX + 2);
          }else if(age % 6 == 3) {
            setPosX(baseX - 2);
          }
        }else if(age == 180) {
          rocket = new MovingSprite(this.screenX, this.screenY, sprite);
          rocket.setFlipped(mirrored);
          rocket.setSpeed(0.1d);
          int mx = 2 * (mirrored ? -1 : 1);
          rocket.setVelocity(mx, -6);
          playSound("rocket_punch");
        }else if(rocket != null){
          rocket.update(null);
          // The rocket phase ends, and isArmed can turn true, once the rocket's screen y passes
          // -height/2.
          if(-height/2 < rocket.getScreenY()) {
            rocket.destroy();
            setPhase(2);
          }
        }
      }
    }else if(stage == 0) {
      // fade in while approaching the target point
      double distSq = MathUtil.distanceSquared(posX, posY, targetX, targetY);
      // Within one step (24 px) of the target it snaps there, becomes opaque and picks an attack.
      if(distSq < scale * scale) {
        sprite.setAlpha(255);
        setPos(targetX, targetY);
        setVelocity(0,0);
        this.returnToIdle();
      }else {
        // The fade uses the remaining squared distance. At the start the value is -127, clamped to
        // 0. At half the squared distance it is about 0, and just before the snap it is about 128.
        // The boss only shows in the last stretch.
        int alpha = MathUtil2.toInt(-127d + 255 * (1d - distSq/targetDist));
        alpha = alpha < 0 ? 0 : (255 < alpha) ? 255 : alpha;
        sprite.setAlpha(alpha);
      }
    }else if(stage == 1) {
      if(age == 20) {
        faceMine();
        double rad = angleToMine();
        addChild(new HaniwaSpirit(screenX,screenY, rad,speed + 3,0,0,this));
        addChild(new HaniwaSpirit(screenX,screenY, rad,speed + 3,0,1,this));
        game.playSound("rocket");
      }else if(age == 50) {
        this.returnToIdle();
      }
    }else if(stage == 2) {
      if(age == 20) {
        faceMine();
        for(int i = 7; i >= 0 ; i--) {
          addChild(new HaniwaSpirit(screenX,screenY,0, speed,1,i,this));
        }
        game.playSound("rocket");
      }else if(age == 50) {
        this.returnToIdle();
      }
    }else if(stage == 3) {
      if(20 <= age && age < 39) {
        if(age % 3 == 0) {
          faceMine();
          double rad = angleToMine();
          // Adds a random offset: nextSigned(50) is divided by 10 and converted from degrees to
          // radians. Shots fall on ages 21, 24 … 36, six in all.
          rad += GameContext.getRandom().nextSigned(50) / 10d * (Math.PI / 180);
          addChild(new HaniwaSpirit(screenX,screenY, rad, speed + 5, 2, 0, this));
          game.playSound("rocket");
        }
      }else if(age == 50) {
        this.returnToIdle();
      }
    }
  }
  @Override
  public int[][] getEntryFrames(int page) {
    // The same frames are used for every page.
    return baseShape;
  }
  @Override
  protected void onAnimate() {
    if(punchMode) {
      faceMine();
      if(age == lifetime - 1) {
        destroy();
      }
    }else {
      super.onAnimate();
    }
  }
  @Override
  public void executeSequence() {
    if(rocket != null) {
      // The rocket is cleared before the parent sequence runs.
      rocket.destroy();
    }
    super.executeSequence();
  }
  @Override
  public void returnToIdle() {
    // From stage 0 it picks a random attack with nextIntRange(1, 4); from any other stage it goes
    // back to teleporting.
    this.setPattern(stage == 0 ? GameContext.getRandom().nextIntRange(1, 4) : 0);
  }

  public boolean isArmed() {
    return (stage == PATTERN_ENTRY && phase == 2 && 80 < age);
  }

  public void launchRocketPunch() {
    punchMode = true;
    playSound("rocket_punch");
    activate();
  }
}
