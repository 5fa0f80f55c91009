/*
 * Drives a boss whose body is drawn from two-row, eleven-column point tables, which are either set
 * directly with setShape or cycled with interpolateLooping, and runs scripted and attack sequences
 * keyed on stage and phase. In the enhanced setup it also creates a companion SpiderSprite and a
 * BowlingBall arm; otherwise the arm can be supplied through setArm. onPatternSet prepares each
 * new behavior, onPhaseChanged reacts to phase steps, and updateBehavior advances the current
 * sequence every frame. Attacks end through returnToIdle, which picks the next one at random.
 * Breaking the arm switches the boss into a one-time enraged state with shorter waits and faster
 * attacks.
 */
package app.stage;

import static jp.ne.valrevex.util.andr_applet.MathUtil2.toInt;

import app.enemy.EmptySprite;
import app.enemy.Spawner;
import app.game.objects.BowlingBall;
import app.game.objects.SpiderSprite;
import jp.ne.valrevex.util.andr_applet.BitmapImage;
import jp.ne.valrevex.util.andr_applet.GameContext;
import jp.ne.valrevex.util.andr_applet.GraphicsPainter;
import jp.ne.valrevex.util.andr_applet.MathUtil;
import jp.ne.valrevex.util.andr_applet.ObjectList;
import jp.ne.valrevex.util.andr_applet.RgbColor;
import jp.ne.valrevex.util.andr_applet.game.GameSprite;
import jp.ne.valrevex.util.andr_applet.game.LightSource;

public class BossStage2 extends BossEnemy2
{
  //ボスの形状変化パターン
  private int[][] spreadPattern = {
                                   {-4,-11,-23,-16,-2,-6, -7,  7, 2, 3, 12},
                                   {12,  2,-26,-19,4,-10,-13,-11,-20,10, 20}, 
                                  };
  private int[][] aimPattern = {
                                {-26,-11,-12,-3,-2,6, 6, 16,10,13,-1},
                                { 10,  6,-29,-20,4,-9,-12,-2,-19, 1,8}, 
                               };
  private int[][] dropPattern = { //降下
                                   {-27,-12,-25,-16,-2,-6, -8,  7,     6, 10, 7},
                                   {20,  13,-10, -9,13, 4,  2,  5,    -4, 11, 20}, 
                                 };
  private int[][] restPattern = { 
                                   {-27,-12,-20,-14,-2,-6, -8,  3, 7,10, 7},
                                   { 20, 13, 20, 10,13,4,  2,   9, 2,11,20}, 
                                 };
  /**
   * Two poses chosen by index: [0] while behavior 1 holds still, [1] once stage 1 spawns its
   * Spawner.
   */
  private int[][][] burstPattern = {
                                 {{-10,  0, 12,  6, 0, 3,  1,-11,-2, 7, 10},
                                   {20,  13,-3,  4, 5,-5, -5,-10,-15,10, 20}}, 
                                 {{-10,-11, -9,  0,-4,-7,-11,-13,-16, 0, 10},
                                   {20,  9, -7, -9,11,1,  1, 12, 20,19, 20}},
                               };
  /**
   * Keyframes cycled during the dashes of stage 2. The last pose equals the first, so the loop
   * closes without a jump.
   */
  private int[][][] sweepPattern = {
                                      {{-1, -9,-18,-17,-3,-8,-10,  3,  9,  3, 12},
                                       {15, 11, 10,  2, 6,-1, -3, -2,  3, 12, 20},},                                   
                                      {{-1, -8,-18,-16,-3,-9,-12, -1,  6, -7, -1},
                                       {20, 14, 13,  6, 9, 1, -1,  1,  7, 12, 17},},
                                     {{12,   3,  9,  3,-3,-8,-10,-17,-18,-9,  -1},
                                      {20,  12,  3, -2, 6,-1, -3,  2, 10,11,  15},},
                                      {{-1, -7,  6, -1,-3,-9,-12,-16,-18,-8,  -1},
                                       {17, 12,  7,  1, 9, 1, -1,  6, 13,14,  20},},
                                       {{-1,-9,-18,-17,-3,-8,-10,  3,  9,  3, 12},
                                         {15, 11, 10,  2, 6,-1, -3, -2,  3, 12, 20},}
                                   };
  private int[][] jumpPattern = {
                                   {-22,-12,-12,-4,0, -3, -5,  8, 18, 2, 5},
                                   {-3,  -1,  5, 0,4, -9,-12,-10, -7,13, 20}, 
                                  };
  /**
   * [0] is set when behavior 3 starts, [1] when the trembling of stage 3 ends at age 150.
   */
  private int[][][] launchPattern = {
                                      {{-8,-14, -1,-10,-4,-1,  2, 14,  5, 11,  8},
                                       {20,  9,-14,-16, 6,-6,-10, -9,-13,  9, 20},},
                                      {{-6,-15,-10, -9,-7,-1,  6, 17, 22, -6,  7},
                                       {16,  6,-28,-18, 0,-6,-10, -8,-11,  7, 14},},
                                  };
  /**
   * Walking keyframes for stages -1 and -2. As in sweepPattern, the first and last poses are
   * equal.
   */
  private int[][][] retreatPattern = {
                                      {{-7, -9,-19,-4, -1, -6, -8, -4, -19, 1,12},
                                       {20, 12,  0, 0,  6,-5, -4,  0,  0, 14,20},},
                                      {{1, -2, -19, -4,-1,-6, -8, -4, -19, -3,0},
                                       {20, 13,  0, -1, 4,-5, -6, -1,  0, 12,20},},
                                      {{12, 1, -19, -4,-1,-6, -8, -4, -19, -9,-7},
                                       {20, 14,  0,  0, 6,-5, -4,  0,  0, 12,20},},               
                                      {{0, -3, -19, -4,-1,-6, -8, -4, -19, -2,1},
                                       {20, 12,  0, -1, 4,-5, -6, -1,  0, 13,20},},               
                                      {{-7, -9,-19,-4, -1, -6, -8, -4, -19, 1,12},
                                       {20, 12,  0, 0,  6,-5, -4,  0,  0, 14,20},},               
                                      };                             

  /**
   * Both companions are created only when enhanced, and the arm otherwise comes from setArm.
   * Both slide by vx during the retreat stages.
   */
  private SpiderSprite spider;
  private BowlingBall mArm;
  //腕が壊されたかどうか
  private boolean enraged = false;

  /**
   * Hit width captured at construction and restored by onPatternSet after behavior 3 has set
   * hitWidth to 0.
   */
  private int savedHitWidth;

  /**
   * Drawn over the body during stage 3 phase 1, scaled in the constructor to twice its width and
   * one and a half times its height.
   */
  private BitmapImage bulletImage;
  /**
   * A 30x30 EmptySprite child created for each jump and kept at shape point 0 while airborne. It
   * is destroyed when the jump ends or when a new pattern starts.
   */
  private EmptySprite shot;
  
  /**
   * In enhanced mode the spider is placed 36 px past half the boss width, and the arm 10 px left of
   * the spider's screen position and half its height up. The normal mode has less hp but a faster
   * vx of 2.
   */
  public BossStage2(double x, double y, boolean enhanced)
  {
    super(x, y, enhanced);
    color = bossPaint = new RgbColor(0,190,225);
    setShape(baseShape);
    if (enhanced)
    {
      title = GameContext.getStrings().lookupString("boss2_4");
      maxHp = 9;
      vx = 0.5;
      spider = new SpiderSprite(x + width/2 + 36, 0);
      spider.setShowEyes(false);
      game.addAlly(spider);
      double screenArmX = spider.getScreenX() - 10;
      double screenArmY = spider.getScreenY() - spider.getHeight() / 2;
      mArm = new BowlingBall(screenArmX, screenArmY, spider);
      game.addEnemy(mArm);
    }
    else
    {
      maxHp = 8;
      vx = 2;
      lastAttackIndex = 15;
    }
    savedHitWidth = hitWidth;
    bulletImage = new BitmapImage("bullet16.png");
    bulletImage.setSize(bulletImage.getDisplayWidth() * 2, bulletImage.getDisplayHeight() * 3/2);
  }

  /**
   * Runs update synchronously until age passes 260, the same point isRetreatDone checks, so the
   * retreat finishes at once. It does nothing outside stage -2 phase 1 and relies on update
   * advancing age.
   */
  public void fastForwardRetreat()
  {
    if (stage == PATTERN_ENTRY)
    {
      if (phase == 1)
      {//260フレームまで更新
        while (age <= 260)
        {
          update(map.getObstacles());
        }
      }
    }
  }

  /**
   * Begins the stage -2 walk: phase 1 moves the spider by vx each frame, and the arm too until age
   * 120.
   */
  public void startFight()
  {
    if (stage == PATTERN_ENTRY)
    {
      vx = 0.5;
      setPhase(1);
    }
  }

  /**
   * Hits from sprites whose flags, without the stop bit, equal 102 or 124 are raised to maxHp, so
   * one such hit takes a full bar (9 in enhanced mode). All other damage passes through unchanged.
   */
  @Override
  protected int computeDamage(int damage, GameSprite from)
  {
    int flag = from.getFlagsWithoutStopBit();
    if ((flag == 102)  
          || (flag == 124) )
    {
      damage = maxHp;
    }    
    return damage;
  }

  @Override
  protected void renderInactive(GraphicsPainter p)
  {
    // In stage 3 phase 0 a red arrow from shape point 6 to the arm blinks, drawn for 25 of every
    // 50 frames. The two 30-pixel strokes 0.6 radians either side of the line angle form its head
    // at the arm end. Stroke width is pushed and popped so the 8-pixel width does not carry into
    // later drawing.
    if (stage == 3)
    {
      switch (phase)
      {
      case 0:
        if (age % 50 < 25)
        {
          int sx = toInt(getX(6));
          int sy = toInt(getY(6));
          int bx = mArm.getScreenX();
          int by = mArm.getScreenY();
          double angle = MathUtil.getAngle(bx, by, sx, sy);
          p.setColorStyle(RgbColor.red);
          p.pushStrokeWidth();
          p.setStrokeWidth(8);
          p.drawLine(sx, sy, bx, by);
          p.drawLine(bx, by, bx + toInt(30 * MathUtil.cos(angle + 0.6)), by + toInt(30 * MathUtil.sin(angle + 0.6)));
          p.drawLine(bx, by, bx + toInt(30 * MathUtil.cos(angle - 0.6)), by + toInt(30 * MathUtil.sin(angle - 0.6)));
          p.popStrokeWidth();
        }
        break;
      case 1:
        // In phase 1 the bullet image alternates every 2 frames between flipped and raised 3 px,
        // and unflipped at rest.
        boolean spinTop = (age % 4) < 2;
        int dy = spinTop ? -3 : 0;
        p.drawImageCenteredFlipped(bulletImage, prevScreenX, prevScreenY + dy, spinTop, false);
        break;
      }
    }
    super.renderInactive(p);
  }

  //各攻撃パターンの開始時
  @Override
  protected void onPatternSet(int behavior)
  {
    // Undoes behavior 3's playBgm and dodging flag when stage still reads 3 as a new pattern is
    // set.
    if (stage == 3)
    {
      GameContext.getBgmPlayer().stopBgm();
      dodging = false;
    }
    // A saved width of 0 means there is nothing to restore.
    if (savedHitWidth != 0)
    {
      hitWidth = savedHitWidth;
    }
    // Drops any jump hitbox left over from the previous pattern.
    if (shot != null)
    {
      shot.destroy();
    }
    switch (behavior)
    {
    case 0:
      // Example: a target 300 px to the right gives vx 0.6.
      vx = (mine.getScreenX() - screenX) / 500.0;//500フレームで自分のところに着く
      // Upward start speed of 5 or 6. Stage 0 phase 0 waits for vy to turn positive, which marks
      // the top of this rise.
      vy = -(5 + GameContext.getRandom().nextInt(2));
      setPosY(screenY - 1);
      setShape(spreadPattern);
      break;
    case 1:
      age = 0;
      faceMine();
      setVelocity(0,0);//しばらく速度は0
      setShape(burstPattern[0]);
      break;
    case 2:
      // Stops horizontally only; stage 2 phase 0 then waits 40 frames before the dash.
      setVx(0);
      setShape(dropPattern);
      break;
    case 3:
      GameContext.getBgmPlayer().playBgm();
      setShape(launchPattern[0]);
      setVelocity(0,0);//しばらく速度は0
      setPosY(screenY - 1);
      // Hit width stays zero for the whole of behavior 3, and the next onPatternSet restores
      // savedHitWidth.
      hitWidth = 0;
      dodging = true;
      // The doubled speed feeds the jump aim in stage 0. In this code behavior 3 is set only when
      // enraged first turns true, so the doubling happens once.
      speed *= 2;
      break;
    }
  }

  @Override
  protected void onPhaseChanged(int phase)
  {
    switch(stage)
    {
    case 2:
      // In stage 2 an even phase starts a jump and an odd one a dash at 8 px per frame, or 12
      // once enraged, toward the side given by mirrored.
      if (phase % 2 == 0)
      {//必ず最初がジャンプ
        // The hitbox is moved with the body by updateBehavior and destroyed when the jump reaches
        // age 10.
        shot = new EmptySprite(getX(0), getY(0), 30, 30, 0, 0, 0, this);
        addChild(shot);
        setShape(jumpPattern);
        game.playSound("kick");
      }
      else
      {
        setVelocity((mirrored ? 1 : -1) * (enraged ? 12 : 8), 0);
      }
      break;
    }
  }
  
  @Override
  protected void updateBehavior()
  {
    SpiderSprite spider = this.spider;
    BowlingBall arm = this.mArm;
    // Requiring stage 0 or above keeps the damage dealt to the arm during stage -2 from triggering
    // this in the scripted retreat. Because enraged never resets, setPattern(3) runs here at most
    // once.
    if (!enraged && stage >= 0)
    {//攻撃フェーズになって
      if (arm != null)
      {
        if (arm.getDamage() != 0)
        {//腕が壊されたら逆襲する
          enraged = true;
          setPattern(3);//launch
        }
      }
    }
    switch (stage)
    {
    case -1:
      switch (phase)
      {
      case 0:
        // Both companions slide by vx with the boss until its screen x reaches 100 px from the
        // left edge, where it is snapped into place and stopped.
        if (spider != null && arm != null)
        {
          spider.setPosX(spider.getPosX() + vx);
          arm.setPosX(arm.getPosX() + vx);
          interpolateLooping(retreatPattern, age, 40, true);
        }
        //画面左端から100の位置まで来たら止まる
        if (game.getScreenLeftX() + 100 <= screenX)
        {
          setPosX(game.getScreenLeftX() + 100);
          setVx(0);
          setPhase(1);
        }
        break;
      case 1:
        //ちょっと待つ
        if (age == 100)
        {
          setPattern(PATTERN_ENTRY);
        }
        break;
      }
      break;
    case PATTERN_ENTRY:
      // Phase 1 is entered through startFight or startRecovery. The spider keeps moving for the
      // whole phase.
      if (phase == 1)
      {
        if (spider != null)
        {
          spider.setPosX(spider.getPosX() + vx);
        }
        // The arm stops following at age 120, the frame it takes 1 damage from mine, and is left
        // behind.
        if (age < 120)
        {
          if (arm != null)
          {
            arm.setPosX(arm.getPosX() + vx);
          }
        }
        if (vx == 0)
        {//停止中は姿勢を固定
          interpolateLooping(retreatPattern, 135, 40, true);
        }
        else
        {
          interpolateLooping(retreatPattern, age, 40, true);
        }
        if (age == 120 && (arm != null))
        {//腕にダメージを与える
          arm.takeDamage(1, mine);
        }
        else if (age == 135)
        {
          vx = 0;
        }
      }
      break;
    case 0://ジャンプ攻撃
      if (phase == 0)
      {//mineのほうを向き、mineに向かってジャンプ
        // Aims at the peak: velocity 14 toward mine, then vy is shifted by speed times the sign of
        // the horizontal gap, divided by vx.
        if (0 < vy)
        {
          setShape(aimPattern);
          setVelocityRadians(angleToMine(), 14);
          vy -= speed * Math.signum(posX - mine.getPosX()) / vx;
          updateDirection();
          // The hitbox follows shape point 0 through phases 1 and 2 and is destroyed when phase 2
          // ends.
          shot = new EmptySprite(getX(0), getY(0), 30, 30, 0, 0, 0, this);
          addChild(shot);
          game.playSound("fire");
          setPhase(1);
        }
      }
      else if (phase == 1)
      {
        shot.setPos(getX(0), getY(0));
        if (screenY < game.getScreenTopY())
        {//上まで到達しそうになったらもう一度ふわっとする
          // 0.1 has the same sign that phase 0 waited for, so the boss now drifts back slowly
          // instead of rising.
          vy = 0.1;
        }
        if (screenY == -toInt(height / 2))
        {//上に着いたら下降開始
          setVy(0);
          setShape(dropPattern);
          setPhase(2);
        }
      }
      else if (phase == 2)
      {//画面外の上でふわふわ
        shot.setPos(getX(0), getY(0));
        if (vx == 0)
        {
          setShape(restPattern);
        }
        else
        {
          approachZero(0.4);
        }
        // Phase 2 lasts until age 80 enraged or 110 otherwise. Meanwhile vx is eased toward zero
        // by 0.4 per call, and the rest pose is shown once it stops.
        int next = enraged ? 80 : 110;
        if (age == next)
        {//自分の弾は消えてしまう
          shot.destroy();
          returnToIdle();
        }
      }
      break;
    case 1://発射
      // The Spawner appears 60 px ahead on the facing side (+60 when mirrored, -60 otherwise),
      // with its fast mode matching enraged. The attack ends at age 90 either way.
      int duration = enraged ? 20 : 40;
      if (age == duration)
      {
        Spawner pin = new Spawner(screenX + (mirrored ? 1 : -1) * 60, 0, 10, 100, this, mirrored);
        pin.setFast(enraged);
        addChild(pin);
        setShape(burstPattern[1]);
      }
      else if (age == 90)
      {
        returnToIdle();
      }
      break;
    case 2://突進
      // Phase 7 is odd, so it must be tested before the odd-phase branch below. It eases vx to
      // zero by 0.2 and ends at age 60 enraged or 90 otherwise.
      if (phase == 7)
      {//減速して次の行動へ
        approachZero(0.2);
        if (vx == 0)
        {
          setShape(restPattern);
        }
        else
        {
          setShape(dropPattern);
        }
        if (age == (enraged ? 60 : 90))
        {
          returnToIdle();
        }
      }
      else if (phase == 0)
      {
        // Waits 40 frames, then faces the mine and starts the first dash.
        if (age == 40)
        {
          faceMine();
          setVelocity((mirrored ? 1 : -1) * (enraged ? 12 : 8), 0);
          setPhase(1);
        }
      }
      else if (phase == 1)
      {//mineに近づくか80フレーム経過で次へ
        interpolateLooping(sweepPattern, age, 5, true);
        if (age == 80 || MathUtil.abs(screenX - mine.getScreenX()) < 150)
        {
          setPhase(phase + 1);
        }
      }
      else if (phase % 2 != 1)
      {//ジャンプ中
        // Even phases 2, 4 and 6 are 10-frame jumps that end by destroying the hitbox made in
        // onPhaseChanged. The full order is dash, jump, dash, jump, dash, jump, then the slowdown
        // of phase 7.
        approachZero(0.2);
        shot.setPos(getX(0), getY(0));
        if (age == 10)
        {
          shot.destroy();
          setPhase(phase + 1);
        }
      }
      else
      {
        // Odd phases 3 and 5 are 10-frame dashes between the jumps.
        interpolateLooping(sweepPattern, age, 5, true);
        if (age == 10)
        {
          setPhase(phase + 1);
        }
      }
      break;
    case 3://腕を壊された後
      if (phase == 0)
      {
        if (arm != null)
        {
          // mirrored becomes true when the arm is to the right, so the boss faces it.
          mirrored = (screenX < arm.getScreenX());
        }
        // Moving +2 at age%6==0 and -2 at age%6==3 nets zero every 6 frames, so the shake does not
        // drift.
        int space = 2;
        if (age % 6 == 0)
        {//恐怖で震えるシーン
          setPosX(screenX + space);
        }
        else if (age % 6 == 3)
        {
          setPosX(screenX - space);
        }

        if (age == 150)
        {
          setShape(launchPattern[1]);
          game.playSound("fire");
          game.playSound("himei");
          setPhase(1);
        }
      }
      else if (phase == 1)
      {//点滅
        // Toggles between red and bossPaint every 4 frames for 100 frames, then leaves both the
        // color and the alt color red.
        if (age % 8 == 0)
        {
          setColor(RgbColor.red);
        }
        else if (age % 8 == 4)
        {
          setColor(bossPaint);
        }
        if (age == 100)
        {//点滅を終えて次の行動へ
          setColor(RgbColor.red);
          setAltColor(RgbColor.red);
          returnToIdle();
        }
      }
      break;

    }
  }

  /**
   * The same entry pose for every page, returned as a new array on each call.
   */
  @Override
  public int[][] getEntryFrames(int page)
  {
    return new int[][] {
                         {-12,-4,-14,-5,4,7, 7,  20, 15,14, 8},
                         {20,  9,-18,-13, 7,-6, -10,-2,-12,11, 20}
                       };
  }

  /**
   * In enhanced mode runs the current action to completion in one call with sound suppressed,
   * cutting any charge short through startRecovery. It then refills hp and sets idleState;
   * otherwise it defers to the base class.
   */
  @Override
  public void executeSequence()
  {
    if (enhanced)
    {
      suppressSound = true;
      ObjectList<LightSource> objs = game.getMap().getObstacles();

      //行動が終わるまで進める
      while (isBusy())
      {
        update(objs);
        if (isCharging())
        {
          startRecovery();
        }
      }
      suppressSound = false;
      hp = maxHp;
      setPattern(idleState);
    }
    else
    {
      super.executeSequence();
    }
  }
  
  /**
   * After stage 1 a repeat of 1 becomes 2, so from there 0 has a one-in-three chance and 2 a
   * two-in-three chance.
   */
  @Override
  public void returnToIdle()
  {
    int b = GameContext.getRandom().nextInt(3);//0-2
    if (b == 1 && (stage == 1) )
    {
      b = 2;
    }
    setPattern(b);
  }

  /**
   * In enhanced mode during stage -2 this forces phase 1 and updates until isRetreatDone. The
   * do-while always runs at least one update, and base recovery follows in every case.
   */
  @Override
  public void startRecovery()
  {
    if (enhanced)
    {
      if (stage == PATTERN_ENTRY)
      {
        if (phase == 0)
        {//逃げる
          setPhase(1);
        }
        do
        {
          update(map.getObstacles());
        }
        while (!isRetreatDone());
      }
    }
    super.startRecovery();
  }

  /**
   * True only after age 260 of stage -2 phase 1, the same point where fastForwardRetreat stops.
   */
  public boolean isRetreatDone()
  {
    return (stage == PATTERN_ENTRY)
      && (phase == 1)
      && (260 < age);
  }

  /**
   * Supplies the arm when the constructor did not create one. The enrage check reads it, and the
   * stage 3 arrow points at it.
   */
  public void setArm(BowlingBall arm)
  {
    this.mArm = arm;
  }

}
