/*
 * Drives a boss opponent through a set of numbered attack patterns, each of which spawns
 * BattleUnit children through fireShot and returns to the idle pattern 0 once its timing or its
 * shot finishes. Requests arrive from outside through queuePunch, queueKick and tryUseSpecial,
 * are held in pendingAction, and are applied at the start of the next beforeUpdate. onPatternSet
 * fires the opening shot of a pattern, while beforeUpdate moves it along by age and decides when
 * it ends. Pattern 14 is driven further by pattern14Phase, which startAdvance and startRetreat
 * set, and it resizes the body and hit box from baseScale. renderInactive draws the HP bar, the
 * children and a pose chosen from the same stage, age and pattern14Phase values.
 */
package app.mine;

import jp.ne.valrevex.util.andr_applet.FontStyle;
import jp.ne.valrevex.util.andr_applet.GameContext;
import jp.ne.valrevex.util.andr_applet.GraphicsPainter;
import jp.ne.valrevex.util.andr_applet.RgbColor;
import jp.ne.valrevex.util.andr_applet.UnitConverter;
import jp.ne.valrevex.util.andr_applet.game.GameSprite;
import jp.ne.valrevex.util.andr_applet.game.LabelButton;

/**
 * ボス
 */
public class BossEnemy extends TrackingUnit {

  /**
   * Starts with 5 HP, one used flag per special from 0 to getMaxStage(), and feet on the
   * controller's ground line; the default sizes saved here are what pattern 0 restores.
   */
  public BossEnemy() {
    super(GameContext.getGame().getDrawWidth() - 100, 0, 4096);
    setSceneState(50, 1);
    maxHp = 5;
    hp = maxHp;
    color = altColor = RgbColor.black;
    specialUsed = new boolean[GameContext.getGame().getMaxStage() + 1];
    damage = 0;
    cycleLength = 110;
    controller = (StageScene2)((BattleView)GameContext.getGame()).getController();
    setPosY(controller.getGroundY() - height / 2);
    // Widens the hit box by 10 before saving it, so every later restore or scaling starts from the
    // widened width.
    defaultHitWidth = hitWidth;
    defaultHitWidth += 10;
    hitWidth = defaultHitWidth;       // 先に hitWidth は補正しておく
    defaultHitHeight = hitHeight;
    defaultWidth = width;
    defaultHeight = height;
  }

  private int defaultHitWidth, defaultHitHeight, defaultWidth, defaultHeight;

  /**
   * Builds the child unit for shot kind n, stores it as currentShot, and attaches it as a child;
   * an unlisted kind leaves currentShot null and returns null, which drops any earlier shot
   * reference.
   */
  @Override
  protected GameSprite fireShot(int n) {
    currentShot = null;
    switch (n){
      case 0: // ボス左パンチ
        currentShot = BattleUnit.createUnit(computeAttackX(), computeDodgeY(), 0, 0,0, this);
        break;
      case 1: // ボス右パンチ
        currentShot = BattleUnit.createUnit(computeDodgeX(), computeAttackY(), 0, 0,1, this);
        break;
      // Kinds 8 and 2 share one spawn point, but n is passed through, so kind 8 still creates unit
      // type 8.
      case 8:
      case 2: // ボスキック
        currentShot = BattleUnit.createUnit(getAnchorX(2), getAnchorY(2), Math.PI, 0, n, this);
        break;
      case 3: // キノコ
        currentShot = BattleUnit.createUnit(getAnchorX(3), getAnchorY(3), 0, 0,3, this);
        break;
      case 4: // 岩
        currentShot = BattleUnit.createUnit(GameContext.getGame().getDrawWidth() / 2,
                -100, 0.0, 0,4, this);
        break;
      case 5: // ワイバーン
        currentShot = BattleUnit.createUnit(screenX - 15, screenY,0.0,  0,5, this);
        break;
      case 6: // 火柱
        currentShot = BattleUnit.createUnit(screenX, screenY - 130, 0.0, 0,6, this);
        break;
      // Creates unit type 2, aimed by the boss's age: pattern 8 calls this at ages 40, 80 and 120,
      // and each of those ages picks its own angle, with Math.PI otherwise.
      case 7: {// キック
          double arg = Math.PI;
          if (age == 40) {
            arg = 4.1887902047863905;
          } else if (age == 80) {
            arg = 3.665191429188092;
          } else if (age == 120) {
            arg = 3.4557519189487724;
          }
          currentShot = BattleUnit.createUnit(computeAttackX(), computeDodgeY(), arg, 0,
                  2, this);
        }
        break;
      case 9: // キノコ
        double theta = 0;
        // Only the last of pattern 10's shot ages, 160, gets a non-zero angle.
        if (age == 160) {
          theta = 3.490658503988659;
        }
        currentShot = BattleUnit.createUnit(GameContext.getGame().getDrawWidth(), this.screenY + 20,
                theta, 0,9, this);
        break;
      case 11: // リクエスト
        currentShot = BattleUnit.createUnit(0, 0, 0, 0,11, this);
        break;
      case 12: // ダッシュ
        currentShot = BattleUnit.createUnit(getPunchX(), getPunchY(), 0, 0,12, this);
        break;
      case 13: // 敵落下
        currentShot = BattleUnit.createUnit(screenX - width / 2, startY - height / 8, 0.0, 0,13, this);
        break;
      default:
        break;
    }
    if (currentShot != null) {
      addChild(currentShot);
    }
    return currentShot;
  }

  /**
   * Screen position of cheerPose point 10, scaled by figureScale like the drawn shape.
   */
  public int getTargetX(){
    return screenX + UnitConverter.toInt(figureScale * cheerPose[0][10]);
  }

  public int getTargetY(){
    return screenY + UnitConverter.toInt(figureScale * cheerPose[1][10]);
  }

  /**
   * Screen position of attackPose point 0; shot kind 12 spawns here.
   */
  public int getPunchX(){
    return screenX + UnitConverter.toInt(figureScale * attackPose[0][0]);
  }

  public int getPunchY(){
    return screenY + UnitConverter.toInt(figureScale * attackPose[1][0]);
  }

  /**
   * Offsets for shot kinds 2 and 3; any other kind gives 0.
   */
  private final int getAnchorX(int n) {
    switch (n) {
      case 2:
        return screenX - 20;
      case 3:
        return screenX;
      default:
        return 0;
    }
  }

  private final int getAnchorY(int n) {
    switch (n) {
      case 2:
        return screenY - 10;
      case 3:
        return screenY;
      default:
        return 0;
    }
  }

  public boolean isAnySpecialUsed(){
    for(int i = 0;i < specialUsed.length;i++){
      if(specialUsed[i]){
        return true;
      }
    }
    return false;
  }

  public boolean isSpecialUsed(int n){
    return specialUsed[n];
  }

  /**
   * Each pose holds 11 points: row 0 is X offsets and row 1 is Y offsets, in the same index order
   * for every pose.
   */
  private int[][] idlePose = {
          {-18,-16,-20,-16, -9,-10,-11, -6,-15,-7, 0}, // 左X軸
          {20,10,-8,-1, 4,-8,-15, 0,-8,12, 20},  // 左Y軸
  };

  private int[][] walkPose = {
          {-18, -17, -30, -18,-9,-10,-11, -8,-13,-7, 0}, // 左X軸
          {20, 10,-8,-8, 5,-8,-14, 0,-10,13, 20},  // 左Y軸
  };

  private int[][] attackPose = {
          {-22,-16,-6,-11, -10,-8,-6, -7,-5,-7, 0}, // 左X軸
          {-20,-10,2,0, 3,-8,-14, 1,-6,11, 20},  // 左Y軸
  };

  private int[][] guardPose = {
          {-18,-16,-20,-16, -9,-10, -14,-6,-15,-7, 0}, // 左X軸
          {20,10,-2,1, 7,-6,-8, 2,-5,12, 20},  // 左Y軸
  };

  private int[][] crouchPose = {
          {-22,-11,-5,-18, -9,-10, -12,0,-2,-2, 0}, // 左X軸
          {20,12,2,-2, 4,-8,-12, -4,2,12, 20},  // 左Y軸
  };

  private int[][] hurtPose = {
          {-16,-18,-28,-18, -8,-9,-12, -12,-25,-5, 0}, // 左X軸
          {20,10,-6,-6, 4,-6,-12, -5,-5,11, 20},  // 左Y軸
  };

  private int[][] jumpPose = {
          {-19,-16,-22,-24, -8,-15, -16,-5,3,-4, 0}, // 左X軸
          {20,10,3,8, 8,1,-3, -5,-11,12, 20},  // 左Y軸
  };

  private int[][] jumpPoseA = {
          {-19,-16,-22,-16, -9,-15, -16,-4,2,-4, 0}, // 左X軸
          {20,10,6,9, 9,1,-1, 4,6,12, 20},  // 左Y軸
  };

  private int[][] jumpPoseB = {
          {-14,-16,-10,-7, -9,-14, -16,-10,-4,-4, 0}, // 左X軸
          {20,12,13,7, 9,3,0, 10,16,12, 20},  // 左Y軸
  };

  private int[][] jumpPoseC = {
          {-10,-16, 4,-4, -7,-12,-15, -22,-33,-7, 0}, // 左X軸
          {20,12,-8,-3, 9,2,-2, 9,14,13, 20},  // 左Y軸
  };

  private int[][] throwPose = {
          {-22,-16,-19,-15, -10,-10,-10, 0,-10,-4, 0}, // 左X軸
          {20,12,-33,-18, 4,-8,-15, -3,4,12, 20},  // 左Y軸
  };

  private int[][] recoverPose = {
          {-22,-16,-24,-18, -10,-10,-10, -2,4,-4, 0}, // 左X軸
          {20,12,-23,-15, 4,-8,-15, -16,-23,12, 20},  // 左Y軸
  };

  private int[][] spinPose = {
          {-23, -17, -19, -15, -8, -9, -10,-16,-16,  -1, 0}, // 左X軸
          {20,  10,  17,  10,  8,  -2,-6,  5, -4, 10, 20},  // 左Y軸
  };

  private int[][] stunPose = {
          {-22,-20,-24,-23,-13,-14,-14, -3, 4,-4, 0}, // 左X軸
          {20,8,-10,0, 5,-7,-12, -18,-25,12, 20},  // 左Y軸
  };

  /**
   * Unlike the other poses, point 10 here is away from the (0, 20) shared by the rest, and
   * getTargetX/Y read it.
   */
  protected int[][] cheerPose = {
          {-9, -13, -6, -11, -10, -8, -6, -7, -5, -16, -23}, // 左X軸
          {20, 10, 2, 0, 3, -8, -14, 1, -6, -10, -22},  // 左Y軸
  };

  private int[][] dashPose = {
          { 4, -1, -14, -6, 2, 2,4, 11,19, 5, 0}, // 右X軸
          {20, 10, -14, -7, 4,-8,-13, -7,-13, 8, 20},  // 右Y軸
  };

  private int[][] fallPose = {
          {-22,-16,-22,-16, -10,-10,-10, -4,2,-4, 0}, // 左X軸
          {20,12,4,-2, 4,-8,-15, -2,4,12, 20},  // 左Y軸
  };

  private int[][] landPose = {
          {-22,-16,-15,-16, -10,-10,-10, -4,2,-4, 0}, // 左X軸
          {20,12,-12,-4, 4,-8,-15, -2,4,12, 20},  // 左Y軸
  };

  /**
   * Indexed by special number, so tryUseSpecial and isSpecialUsed accept 0 to getMaxStage().
   */
  private boolean[] specialUsed;
  /**
   * -1 means nothing queued; until resetState runs, the int default of 0 makes the first
   * beforeUpdate call setPattern(0).
   */
  private int pendingAction;

  private StageScene2 controller;

  /**
   * Set by a successful tryUseSpecial and cleared only by resetState, so at most one special
   * starts per reset.
   */
  private boolean actionLocked;

  /**
   * Ignored unless the boss is idle in stage 0, so a punch can't cut into another attack.
   */
  public void queuePunch() {
    if (stage == 0) {
      pendingAction = 1;
    }
  }

  public void queueKick() {
    if (stage == 0) {
      pendingAction = 2;
    }
  }

  /**
   * Special 2 queues pattern 5, for example; a special already used, or any call while locked,
   * returns false and changes nothing.
   */
  public boolean tryUseSpecial(int index) {
    if (!actionLocked && !specialUsed[ index]) {
      actionLocked = true;
      specialUsed[ index] = true;
      clearChildren();
      pendingAction = index + 3;
      return true;
    }
    return false;
  }

  /**
   * Scale passed to setScale; pattern 0 restores it, and pattern 14 grows and shrinks around it.
   */
  private double baseScale;

  /**
   * Steps the current stage once per frame; most cases end by calling setPattern(0) when their
   * timer or shot ends.
   */
  @Override
  public void beforeUpdate() {
    // A queued request is applied first, so this same call already handles the new stage.
    if (pendingAction != -1) {
      setPattern(pendingAction);
      pendingAction = -1;
    }
    BattleView view = (BattleView)GameContext.getGame();
    switch (stage) {
      case 0:
        return;
      case 1: // 左パンチ
        // Keeps the punch unit glued to the boss while it moves.
        if (currentShot != null) {
          currentShot.setPos(computeAttackX(), computeDodgeY());
        }
        if (age >= 6) {
          setPattern(0);
        }
        return;
      case 2: // 右パンチ
        if (currentShot != null) {
          currentShot.setPos(computeDodgeX(), computeAttackY());
        }
        if (age >= 15) {
          setPattern(0);
        }
        return;
      case 4: // 岩
        // The rock stage lasts until every child is gone.
        if(children.size() == 0){
          setPattern(0);
        }
        return;
      case 10: // 嵐
        if(age == 20 || age == 30
                || age == 50 || age == 100 ||
                age == 110 || age == 140 || age == 160){
          fireShot(9);
        }
        // Ends only when the list is empty or every entry is null, then returns to idle with the
        // loop sound.
        boolean b = true;
        int j = children.size() - 1;
        while (j >= 0) {
          if (children.get(j) != null) {
            b = false;
            break;
          }
          j--;
        }
        if (b) {
          view.addLoopSound("iruka_de_oruka");
          setPattern(0);
        }
        return;
      case 3: // キノコ
      case 9: // キノコ
      case 6: // 火柱
      case 7: // キック
      case 12: // ダッシュ
      case 13: // 敵出現
        // Only the latest shot is watched, since each fireShot replaces currentShot.
        if (currentShot != null && currentShot.isExpired()) {
          setPattern(0);
          return;
        }
        return;
      case 5: // ワイバーン
        // The rock fired at age 70 becomes currentShot, so from then on the stage ends when the
        // rock finishes.
        if (age == 70) {
          fireShot(4);
        }
        if (currentShot != null && currentShot.isExpired()) {
          setPattern(0);
          return;
        }
        return;
      case 8: // デスキック
        if (age == 40 || age == 80 || age == 120) {
          fireShot(7);
        }
        if (currentShot != null && currentShot.isExpired()) {
          setPattern(0);
          return;
        }
        return;
      case 11: // リクエスト
          // The stage flag stays on from age 10 to 150, the same window in which renderInactive
          // shows cheerPose.
          if(age == 10){
            controller.setStageFlag(true);
            view.addSoundEffect("kick");
          }
          if(age == 150){
            controller.setStageFlag(false);
            view.setScreenShakeState(true, 0);
            view.addSoundEffect("jinari");
            setPattern(0);
          }
        return;
      case 14: // 大会戦
        // pattern14Phase 0 waits for startAdvance (phase 1) or startRetreat (phase 2); phase 3
        // follows phase 2 by itself.
        switch (pattern14Phase) {
          case 0:
            return;
          case 1: {
            double d1;
            // age / 8 is integer division: at age 17 the scale is baseScale + 2, at age 21 it
            // drops back to baseScale, giving a 4-frame pulse that grows until it holds at 10.0
            // after age 64.
            if(64 < age) {
              d1 = 10.0;
            }
            else if(age % 8 < 4){
              d1 = baseScale + age / 8;
            }
            else{
              d1 = baseScale;
            }
            this.figureScale = d1;
            if(age == 64){
              MovingTarget.setEnabled(true);
            }
            // Only width and height are divided by baseScale; the hit width scales by figureScale
            // alone, and hitHeight is twice the new height.
            hitWidth = UnitConverter.toInt(defaultHitWidth * figureScale);
            width = UnitConverter.toInt(defaultWidth * figureScale / baseScale);
            height = UnitConverter.toInt(defaultHeight * figureScale / baseScale);
            hitHeight = height * 2;
            startX = screenX;
            startY = controller.getGroundY() - height / 2;
            // At age 59 adds a MushroomShot at x 0, y = drawHeight / 3 - getState() / 4.
            if(age == 59){
              view.addEnemy(new MushroomShot(0, view.getDrawHeight() / 3 - controller.getState() / 4));
            }
          }
          return;
          case 2: {
            if(age == 64){
              damage = 1;
              MovingTarget.setEnabled(true);
            }
            // Shots fall at ages 65, 70, 75 and so on, and the sound plays every fourth shot, at
            // ages 80, 100 and so on.
            if(64 <= age && age % 5 == 0){
              fireShot(13);
              if(age % 20 == 0){
                view.addSoundEffect("fire");
              }
            }
            // Resetting age here restarts the clock for phase 3's shrink.
            if(age == 300){
              pattern14Phase = 3;
              age = 0;
            }
          }
          return;
          case 3:{
            // Mirrors phase 1 in reverse: at age 0 the pulse is baseScale + 8, at age 17 it is
            // baseScale + 5.
            if(age % 8 < 4){
              this.figureScale = baseScale + (64 - age) / 8;
            }
            else{
              this.figureScale = baseScale;
            }
            hitWidth = UnitConverter.toInt(defaultHitWidth * figureScale);
            width = UnitConverter.toInt(defaultWidth * figureScale / baseScale);
            height = UnitConverter.toInt(defaultHeight * figureScale / baseScale);
            hitHeight = height * 2;
            startX = screenX;
            startY = controller.getGroundY() - height / 2;
            // Pattern 0 puts back the default sizes and scale after the shrink.
            if(age == 64){
              setPattern(0);
              return;
            }
          }
      }
    }
  }

  private int pattern14Phase;
  private int startX, startY;

  /**
   * Freezes the current position as the anchor that the scaled drawing uses in phases 1 to 3.
   */
  public void startAdvance(){
    age = 0;
    startX = screenX;
    startY = screenY;
    pattern14Phase = 1;
    MovingTarget.setEnabled(false);
  }

  /**
   * Keeps the anchor from startAdvance, since startX and startY are not updated here.
   */
  public void startRetreat(){
    age = 0;
    pattern14Phase = 2;
    MovingTarget.setEnabled(false);
  }

  /**
   * Consumes the lowest-numbered used flag and reports whether one was found.
   */
  public boolean takeUsedSpecial() {
    for (int i = 0; i < specialUsed.length; ++i) {
      if (specialUsed[i]) {
        specialUsed[i] = false;
        return true;
      }
    }
    return false;
  }

  /**
   * In normal mode and on the first endless stage every special flag is cleared and hp stays as
   * reset() leaves it; later endless stages keep the flags and put back the HP before reset().
   */
  public void resetState() {
    int hp = this.hp;
    reset();
    if(controller.getMode() == 0 || GameContext.getGame().getStage() == 0) {
      for (int i = 0; i < specialUsed.length; ++i) {
        specialUsed[i] = false;
      }
    }
    else{
      this.hp = hp;
    }
    pendingAction = -1;
    actionLocked = false;
    pattern14Phase = 0;
    setPattern(0);
  }

  /**
   * Adds HP but never goes past maxHp.
   */
  public void addPower(int hp){
    this.hp += hp;
    if(maxHp < this.hp){
      this.hp = maxHp;
    }
  }

  /**
   * Faces toward x only in stages 0 to 2; other stages keep the facing that onPatternSet fixed.
   */
  public void updateDirection(double x){
    if(stage < 3) {
      mirrored = screenX < x;
    }
  }

  /**
   * Draws an "E" label and five HP cells 16 px apart, ending at the right edge.
   */
  public void drawHud(GraphicsPainter painter) {
    int dx = 16;
    int x = GameContext.getGame().getDrawWidth() - 16 * 5;
    painter.applyPaintStyle(new FontStyle(FontStyle.BOLD, 20));
    painter.drawTextWithOutline("E", x - 14, 14, RgbColor.white, RgbColor.black);
    for (int i = 0; i < 5; ++i) {
      // Cells fill from the right: with hp 3, cells 2 to 4 are lit.
      boolean b = 5 - hp <= i;
      painter.setColorStyle(RgbColor.black);
      // Each cell is a black shadow, an orange rim one pixel up-left, then a yellow face; unlit
      // cells are all black.
      painter.fillRect(x + 1, 5, 12, 20);
      painter.setColorStyle(b ? RgbColor.orange : RgbColor.black);
      painter.fillRect(x - 1, 3, 12, 20);
      painter.setColorStyle(b ? RgbColor.yellow : RgbColor.black);
      painter.fillRect(x, 4, 12, 20);
      x += dx;
    }
  }

  /**
   * Draws the HUD and children before the body, so the body is painted over them.
   */
  @Override
  protected void renderInactive(GraphicsPainter painter) {
    drawHud(painter);
    drawChildren(painter);
    RgbColor c;
    // During phase 2 of pattern 14 the body flashes between two colors every 4 frames until age
    // 64.
    if(stage == 14 && pattern14Phase == 2){
      c = (64 > age && age % 8 >= 4) ? RgbColor.white : LabelButton.highlightColor;
    }
      else if (isAnimating()) {
      if (age % 20 < 5) {
        return;
      }
      c = RgbColor.gray;
    }
    else{
      c = color;
    }
    painter.setColorStyle(c);
    switch(stage){
      case 0:
        drawShapeAt(painter, idlePose[0], idlePose[1]);
        break;
      case 1: // 左パンチ
        drawShapeAt(painter, walkPose[0], walkPose[1]);
        break;
      case 2: // 右パンチ
        drawShapeAt(painter, attackPose[0], attackPose[1]);
        break;
      case 3: // キノコ
      case 8: // デスキック
      case 9: // キノコ
        // Crouches for the first 50 frames, then switches to hurtPose.
        int[][] shape = (age < 50) ? crouchPose : hurtPose;
        drawShapeAt(painter, shape[0], shape[1]);
        break;
      case 4: // 岩
        shape = jumpPose;
        // The jump pose changes every 3 frames from age 63: A, then B, then C from age 69 on.
        if(age >= 63) {
          if (age < 66) {
            shape = jumpPoseA;
          } else if (age < 69) {
            shape = jumpPoseB;
          } else {
            shape = jumpPoseC;
          }
        }
        drawShapeAt(painter, shape[0], shape[1]);
        break;
      case 5: // ワイバーン
        drawShapeAt(painter, throwPose[0], throwPose[1]);
        break;
      case 6: // 火柱
        drawShapeAt(painter, recoverPose[0], recoverPose[1]);
        break;
      case 7: // キック
        drawShapeAt(painter, spinPose[0], spinPose[1]);
        break;
      case 10: // 嵐
        drawShapeAt(painter, stunPose[0], stunPose[1]);
        break;
      case 11: // リクエスト
        if(10 <= age && age <= 150) {
          drawShapeAt(painter, cheerPose[0], cheerPose[1]);
        }
        else{
          drawShapeAt(painter, idlePose[0], idlePose[1]);
        }
        break;
      case 12: // ダッシュ
        drawShapeAt(painter, dashPose[0], dashPose[1]);
        break;
      case 13: // 敵出現
        drawShapeAt(painter, attackPose[0], attackPose[1]);
        break;
      case 14: // 大会戦
        switch (pattern14Phase){
          case 0:
            drawShapeAt(painter, recoverPose[0], recoverPose[1]);
            break;
          case 3:
          case 1:
            drawShape(painter, recoverPose[0], recoverPose[1], startX, startY, figureScale, false);
            break;
          case 2:
            if(age < 64){
              drawShape(painter, recoverPose[0], recoverPose[1], startX, startY, figureScale, false);
              break;
            }
            // Shows landPose when age is 0 or 4 mod 5, so the firing frame and the one before it
            // share that pose.
            if((age - 64) % 5 < 2){
              drawShape(painter, landPose[0], landPose[1], startX, startY, figureScale, false);
            }
            else{
              drawShape(painter, fallPose[0], fallPose[1], startX, startY, figureScale, false);
            }
            break;
        }
        break;
    }
  }

  /**
   * Clears every special flag no matter what resetState kept for a later endless stage.
   */
  @Override
  public void clearDrawn(){
    clearChildren();
    currentShot = null;
    passive = false;
    resetState();
    reset();
    for (int i = 0; i < specialUsed.length; ++i) {
      specialUsed[i] = false;
    }
  }

  /**
   * Ignores n and always draws guardPose in gray.
   */
  @Override
  protected void drawShape(GraphicsPainter painter, int n) {
    painter.setColorStyle(RgbColor.gray);
    drawShapeAt(painter, guardPose[0], guardPose[1]);
  }

  /**
   * At 0 HP or below, removes all children and stops both the manager and the timer.
   */
  @Override
  public void takeDamage(int n, GameSprite shot) {
    super.takeDamage(n, shot);
    if (hp > 0) {
      GameContext.getGame().addSoundEffect("my_damage");
    } else {
      clearChildren();
      currentShot = null;
      GameContext.getBgmPlayer().stop();
      GameContext.getGame().getTimer().stop();
    }
  }

  /**
   * Fires each pattern's opening shot; the default case maps pattern n to shot kind n - 1, so
   * pattern 7 gives 7 - 3 + 2 = 6.
   */
  @Override
  protected void onPatternSet(int n) {
    switch (n) {
      // Returns before the end of the method, so idle leaves passive false and keeps the current
      // facing.
      case 0:
        clearChildren();
        currentShot = null;
        passive = false;
        figureScale = baseScale;
        hitWidth = defaultHitWidth;
        hitHeight = defaultHitHeight;
        width = defaultWidth;
        height = defaultHeight;
        damage = 0;
        return;
      case 1:
        fireShot(0);
        GameContext.getGame().addSoundEffect("punch");
        return;
      case 2:
        fireShot(1);
        GameContext.getGame().addSoundEffect("kick");
        return;
      // No shot here; the pattern-5 shot is fired at age 70 by beforeUpdate.
      case 5: // ワイバーン
        GameContext.getGame().addSoundEffect("ittosho");
        break;
      case 10: // 嵐
        fireShot(n - 3 + 2);
        GameContext.getGame().addSoundEffect("iruka_de_oruka");
        break;
      case 14: // 大会戦
        GameContext.getGame().addEnemy(new KinokoSprite(screenX - 20, 0));
        break;
      default:
        fireShot(n - 3 + 2);
        break;
    }
    // Every non-idle pattern except 1 and 2 is passive and faces a fixed way until pattern 0.
    passive = true;
    mirrored = false;
  }

  /**
   * The scale after super.setScale becomes the base that patterns 0 and 14 use.
   */
  @Override
  public void setScale(double arg) {
    super.setScale(arg);
    baseScale = figureScale;
  }
}
