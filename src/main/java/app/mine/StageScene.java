/*
 * Builds, updates and paints the scenery and targets for each world and sub-stage of the game.
 * setupStage runs first: it clears the world's allies and enemies, reads the world and sub-stage
 * numbers from the controller, picks the sky and ground colours, puts Barrier floors and ledges
 * into the inherited obstacles list, places decorative allies, and then calls spawnStageObjects
 * for the stage's fixed enemies. updateStageObjects then either moves the shared MovingTarget list
 * into the layout for the current sub-stage or swaps it for a single boss, and also ends in
 * spawnStageObjects. Later calls read state that setupStage and spawnStageObjects leave behind:
 * the colours, scrollOffset, mainSprite, anchorSprite, the planets and the rocket. onDrawRect
 * paints the sky and ground, and drawObjects draws the scrolling stripes or poles and then the
 * obstacles.
 */
package app.mine;

import static jp.ne.valrevex.util.andr_applet.MathUtil2.toInt;

import jp.ne.valrevex.util.andr_applet.BitmapImage;
import jp.ne.valrevex.util.andr_applet.GameContext;
import jp.ne.valrevex.util.andr_applet.GraphicsPainter;
import jp.ne.valrevex.util.andr_applet.LinearGradientShader;
import jp.ne.valrevex.util.andr_applet.MathUtil;
import jp.ne.valrevex.util.andr_applet.ObjectList;
import jp.ne.valrevex.util.andr_applet.RandomHelper;
import jp.ne.valrevex.util.andr_applet.RgbColor;
import jp.ne.valrevex.util.andr_applet.game.Camera;
import jp.ne.valrevex.util.andr_applet.game.GameSprite;
import jp.ne.valrevex.util.andr_applet.game.LightSource;
import jp.ne.valrevex.util.andr_applet.game.SceneCallback;
import app.game.objects.BowlingBall;
import app.game.objects.Building;
import app.game.objects.ChandelierSprite;
import app.game.objects.ClockSprite;
import app.game.objects.ColorSquare;
import app.game.objects.Crate;
import app.game.objects.Haniwa;
import app.game.objects.HaniwaTree;
import app.game.objects.HookSprite;
import app.game.objects.ImageItem;
import app.game.objects.MovingSprite;
import app.game.objects.Orange;
import app.game.objects.SobaSign;
import app.game.objects.SpiderSprite;
import app.game.objects.Yakiniku;
import app.stage.Boss;
import app.stage.Boss2;
import app.stage.Boss2Enemy;
import app.stage.BossBase;
import app.stage.BossCharger;
import app.stage.BossEnemy;
import app.stage.BossEnemy2;
import app.stage.BossEnemy3;
import app.stage.BossGreenGuy;
import app.stage.BossGunner;
import app.stage.BossPhaser;
import app.stage.BossStage;
import app.stage.BossStage2;
import app.stage.HaniwaBoss;
import app.stage.KickBoss;
import app.stage.MultiBoss;

public class StageScene extends SceneCallback {

  /**
   * The global GameContext instance is cast to BattleView, so this scene only works while that
   * singleton is a BattleView; its controller must likewise be a StageScene3.
   */
  private BattleView world = (BattleView)GameContext.getGame();
  private StageScene3 controller = (StageScene3)world.getController();
  private int stageType;
  /**
   * Number of sub-stages in each world, indexed by world. World 0 has 7 and every other world has
   * 12, so the last sub-stage index is 11 wherever updateStageObjects compares against
   * getSubStageCount(stageType) - 1.
   */
  private int[] stageSizes = {7, 12, 12, 12, 12, 12, 12, 12, 12, 12, 12};
  /**
   * When set, onDrawRect gives the sky the full height and draws the ground band rotated;
   * setFlipped also passes the flag on to live creature enemies.
   */
  private boolean flipped;
  private int subStage;
  /**
   * Extra width added to the left of the playfield. getLeftLimit subtracts it, so a larger value
   * pushes the stage's left edge further out. setupStage resets it to 0 and then sets 200 or 300
   * per world.
   */
  private int scrollOffset;
  /**
   * Boss currently driving the stage. spawnStageObjects reads it to give a BossStage2 its
   * bowling-ball arm.
   */
  private BossEnemy2 mainObject;
  private RgbColor topColor;
  private RgbColor  bottomColor;
  private RgbColor  groundColor;
  /**
   * Building whose top carries a ledge Barrier in world 2 and world 10 sub-stage 7;
   * spawnStageObjects puts the SobaSign on top of it.
   */
  private Building mainSprite;
  private SpiderSprite anchorSprite;
  private ImageItem planetA;
  private ImageItem planetB;
  /**
   * Set only in the world 7 / world 10 sub-stage 5 and world 10 sub-stage 6 paths of
   * spawnStageObjects. getLeadObject prefers it, and world 7 sub-stage 9 places targets at its
   * position.
   */
  private Haniwa  rocket;
  /**
   * setupStage assigns this only in some worlds and never nulls it, so it keeps the last sprite
   * assigned to it.
   */
  private MovingSprite groundObject;

  public StageScene() {
    // setupStage and the drawing code use this list without creating it, so it has to exist from
    // construction on.
    obstacles = new ObjectList<LightSource>();
  }

  /**
   * 画面色のセットなど。
   */
  @Override
  public void onDrawRect(GraphicsPainter p, int x, int y, int width, int height) {
    // topColor stays null until setupStage has run, so nothing is painted before the first stage
    // is set up.
    if (topColor == null) {
      return;
    }
    int state = world.getController().getState();
    // t is the ground band height in screen units: the controller state scaled by the view scale.
    // For example, state 100 at scale 1.5 gives 150.0, which toInt converts to an int.
    int t = toInt(state * world.getViewScale());
    // World 9 and the last two sub-stages of world 10 use flat bands instead of a gradient: a top
    // band 100 units tall (scaled) in topColor, with bottomColor below it.
    if (stageType == 9 || (stageType == 10 && (subStage == 10 || subStage == 11))) {
      int w = toInt(100*world.getViewScale());
      p.setColorStyle(topColor);
      p.fillRect(x, y, width, w);
      p.setColorStyle(bottomColor);
      // Starts one pixel inside the top band so no gap shows between the two fills. The bottom
      // band stops t above the bottom unless flipped, which leaves room for the ground.
      p.fillRect(x, y + w - 1, width, height + 1 - w - (flipped ? 0 : t));
      if (stageType == 10) {
        p.setColorStyle(topColor.darken());
        // In world 10 a 6-unit darker strip sits along the lower edge of the top band, level with
        // the 96-unit poles that drawObjects draws from the screen top.
        p.fillRect(x, y + w - 6, width, 6);
      }
    } else if (topColor != bottomColor) {
      // A vertical gradient from topColor at the top to bottomColor at the ground line, used
      // whenever the two colours are different objects. Worlds 3 to 5 assign the same object to
      // both, so they take the flat fill below.
      p.setShaderPaint(new LinearGradientShader(x, y, topColor,
              x, y + height - t, bottomColor));
      p.fillRect(x, y, width, height - (flipped ? 0 : t));
      // Clears the shader so that later fills use plain colours again.
      p.setShaderPaint(null);
    } else {
      p.setColorStyle(topColor);
      p.fillRect(x, y, width, height - (flipped ? 0 : t));
    }
    // When flipped, the sky above already fills the whole height, and the ground is drawn over it.
    if (flipped) {
      // 地面を中心で回転させて描く。
      int cy = y + height - t;
      // Translate, rotate, translate back: this turns the ground band about the centre of its top
      // edge. The angle grows by π/5 with each count of the world, so the band keeps turning from
      // frame to frame.
      p.pushMatrix();
      p.translate(width / 2 + x, cy);
      p.rotate(world.getCount() * Math.PI / 5, 0, 0);
      p.translate(-(width / 2 + x), -cy);
      p.setColorStyle(groundColor);
      // The band is 150 units wider on each side so its ends still cover the edges while it is
      // tilted; popMatrix then restores the transform for everything drawn later.
      p.fillRect(x - 150, cy - 1, width + 300, t);
      p.popMatrix();
    } else {
      p.setColorStyle(groundColor);
      // When not flipped, the ground is a plain band of height t along the bottom of the view.
      p.fillRect(0, height - t - 1, width, t);
    }
  }

  /**
   * 毎フレームの更新。
   */
  @Override
  public void update(int stage, int frame) {
    // Every obstacle gets update(null) each frame, walking from the end of the list.
    if (obstacles != null) {
      for (int i = obstacles.size() - 1; i >= 0; i--) {
        obstacles.get(i).update(null);
      }
    }
  }

  /**
   * オブジェクトの描画など。
   */
  @Override
  public void drawObjects(GraphicsPainter p, int count) {
    // World 9 draws vertical lines every 80 units from 100 below the screen top up to y 0. They
    // scroll with the camera.
    if (stageType == 9) {
      Camera mc = world.getViewCamera();
      if (mc != null) {
        p.setColorStyle(bottomColor.darken());
        int width = world.getDrawWidth();
        int x = toInt(world.getScreenLeftX());
        int y = toInt(world.getScreenTopY() + 100);
        // The remainder ties the line phase to the camera's left edge. For example, camera x 500
        // with width 400 gives 300 % 80 = 60, so the first line starts at x - 100 and the lines
        // then repeat every 80 across the view.
        int xd = toInt(mc.getX() - width / 2) % 80;
        p.pushStrokeWidth();
        p.setStrokeWidth(2);
        for (int lineX = x - xd - 40; lineX < x + width; lineX += 80) {
          p.drawLine(lineX, y, lineX, 0);
        }
        // The stroke width was pushed before being set to 2, so popping it here restores the
        // earlier width for the sprites drawn next.
        p.popStrokeWidth();
      }
    } else if (stageType == 10
            && (subStage == 10 || subStage == 11) ) {
      Camera mc = world.getViewCamera();
      if (mc != null) {
        p.setColorStyle(topColor.darken());
        int width = world.getDrawWidth();
        int x = toInt(world.getScreenLeftX());
        int y = toInt(world.getScreenTopY());
        // Same scrolling scheme as the world 9 lines, but with a 140-unit period and 6×96 filled
        // posts hanging from the screen top.
        int xd = toInt(mc.getX() - width / 2) % 140;
        p.pushStrokeWidth();
        p.setStrokeWidth(2);
        for (int poleX = x - xd - 70; poleX < x + width; poleX += 140) {
          p.fillRect(poleX, y, 6, 96);
        }
        p.popStrokeWidth();
      }
    }
    if (obstacles != null) {
      // Obstacles are drawn from the end of the list, so earlier entries paint over later ones.
      // Off-screen entries are skipped; the invisible floor Barrier still goes through draw(p)
      // here.
      for (int i = obstacles.size() - 1; i >= 0; i--) {
        GameSprite s = obstacles.get(i);
        if (s.isOffScreen()) continue;
        s.draw(p);
      }
    }
  }

  /**
   * The rocket, when one exists, takes precedence over the ground sprite as the lead object;
   * otherwise the result may be null or a ground sprite left from an earlier setup.
   */
  public GameSprite getLeadObject() {
    if (rocket != null) {
      return rocket;
    }
    return groundObject;
  }

  /**
   * Left edge of the playfield in world x, which is negative because the stage extends left from
   * getBaseX() (0). For example, a draw width of 800 with scrollOffset 300 gives -1100.
   */
  public int getLeftLimit() {
    return -world.getDrawWidth() - scrollOffset;
  }

  /**
   * With 11 entries in stageSizes the last world index is 10, the boss-gauntlet world handled
   * separately throughout.
   */
  public int getLastStageType() {
    return stageSizes.length - 1;
  }

  public int getBaseX() {
    return 0;
  }

  /**
   * Worlds past the end of the table have 0 sub-stages instead of raising an error.
   */
  public int getSubStageCount(int stage) {
    return stageSizes.length <= stage ? 0 : stageSizes[stage];
  }

  /**
   * ステージをセットアップする。（初期化）
   */
  public void setupStage(int currentStage) {
    // Resets everything a previous stage left behind before the new world and sub-stage numbers
    // are read from the controller.
    world.clearAllies();
    world.clearEnemies();
    flipped = false;
    stageType = controller.getWorldFromStage(currentStage);
    subStage = controller.getStageNumber(currentStage);
    obstacles.clear();
    // scrollOffset is zeroed before the floor Barrier is built, so the floor's left end is
    // computed without it. The world branches below set it afterwards, and the getLeftLimit calls
    // made after that use the new value.
    scrollOffset = 0;
    mainObject = null;
    rocket = null;

    // Default sky: white at the top down to light blue, over brown ground. Branches below override
    // these per world.
    topColor = RgbColor.white;
    bottomColor = new RgbColor(130, 180, 255);
    groundColor = new RgbColor(200, 110, 0);

    // 地面の下の見えない床。
    Barrier b = new Barrier(getLeftLimit() - 2000, getBaseX()+2000,
            0, 100, 0);
    b.setVisible(false);
    // Floor added first so it is always entry 0 of obstacles. It runs 2000 past the left limit and
    // out to x 2000, from y 0 down to 100, and is hidden.
    obstacles.add(b);
    if (stageType == 0) {
      if (subStage == 4) {
        // World 0 sub-stage 4 adds one visible ledge 20 units thick, 180 to 200 above ground.
        b = new Barrier(-700, -100, -200, -180, 1);
        obstacles.add(b);
      }
    } else if (stageType == 2) {
      scrollOffset = 200;
      HaniwaTree tree = new HaniwaTree(-260, 0, false);
      world.addAlly(tree);
      mainSprite = new Building(-700);
      world.addAlly(mainSprite);
      // The ledge sits on the building's top edge: sx is the left side (centre x minus half the
      // width) and sy is getScreenY minus the full height.
      int sx = mainSprite.getScreenX() - mainSprite.getWidth() / 2;
      int sy = mainSprite.getScreenY() - mainSprite.getHeight();
      b = new Barrier(sx, sx + mainSprite.getWidth(), sy, sy+20, 1);
      obstacles.add(b);
    } else if (stageType == 3 || (stageType == 10 && subStage == 4)) {
      scrollOffset = 200;
      if (stageType == 3) {
        HaniwaTree hanitree = new HaniwaTree(-60, 0, false);
        world.addAlly(hanitree);
      }
      // Together with the tree added just above, world 3 gets two trees at x -60, while world 10
      // sub-stage 4 gets only this one.
      HaniwaTree hanitree = new HaniwaTree(-60, 0, false);
      world.addAlly(hanitree);
      // One object for both colours makes the topColor != bottomColor check in onDrawRect false,
      // so the sky is painted flat.
      topColor = bottomColor = new RgbColor(230, 230, 230);
      groundColor = new RgbColor(160, 80, 20);
      MovingSprite table = new MovingSprite(-550, -150, new BitmapImage("blackboard.png"));
      world.addAlly(table);
      ClockSprite clock = new ClockSprite(-250, -250);
      world.addAlly(clock);
      if (stageType == 10) {
        // World 10 reuses this scenery for its sub-stage 4 boss and adds a ground sprite whose
        // vertical centre is set to minus half its height, so its bottom rests on y 0.
        groundObject = new MovingSprite(-400, 0, new BitmapImage("haniwa.png"));
        groundObject.setPosY(-groundObject.getHeight()/2);
        world.addAlly(groundObject);
      }
    } else if (stageType == 4) {
      scrollOffset = 200;
      HaniwaTree hanitree = new HaniwaTree(-120, 0, true);
      world.addAlly(hanitree);
      topColor = bottomColor = new RgbColor(230, 230, 230);
      groundColor = new RgbColor(160, 80, 20);
      MovingSprite table = new MovingSprite(-700, -65, new BitmapImage("posh_desk.png"));
      world.addAlly(table);
      anchorSprite = new SpiderSprite(-360, 0);
      world.addAlly(anchorSprite);
    } else if (stageType == 5 || (stageType == 10 && subStage == 3)) {
      scrollOffset = 200;
      {int[] rx = {-60, -600, -780, -960};
      boolean[] dir = {true, false, true, false, false};
      for (int i = 0; i < rx.length; i++) {
        HaniwaTree hanitree = new HaniwaTree(rx[i], 0, dir[i]);
        world.addAlly(hanitree);
        int w = hanitree.getWidth() / 4;
        int y = hanitree.getScreenY() - hanitree.getHeight() / 2;
        b = new Barrier(rx[i] - w, rx[i] + w, y, y + 6, 1);
        b.setVisible(false);
        obstacles.add(b);
      }}
      // Sub-stage 10 leaves out the tree at -240 and sub-stage 11 also leaves out the one at -420,
      // so worlds 5 lose trees on the boss sub-stages. updateStageObjects counts the trees present
      // for its layouts.
      if (subStage != 10) {
        HaniwaTree hanitree = new HaniwaTree(-240, 0, true);
        world.addAlly(hanitree);
        int w = hanitree.getWidth() / 4;
        int y = hanitree.getScreenY() - hanitree.getHeight() / 2;
        b = new Barrier(-240 - w, -240 + w, y, y + 6, 1);
        b.setVisible(false);
        obstacles.add(b);
      }
      if (subStage < 11) {
        HaniwaTree hanitree = new HaniwaTree(-420, 0, true);
        world.addAlly(hanitree);
        int w = hanitree.getWidth() / 4;
        int y = hanitree.getScreenY() - hanitree.getHeight() / 2;
        b = new Barrier(-420 - w, -420 + w, y, y + 6, 1);
        b.setVisible(false);
        obstacles.add(b);
      }
      // 城。
      MovingSprite castle = new MovingSprite(-700, 0, new BitmapImage("castle.png"));
      // Like the ground sprites, the castle is centred at minus half its height so it stands on y
      // 0.
      castle.setPosY(-castle.getHeight()/2);
      world.addAlly(castle);
      if (stageType == 10) {
        groundObject = new MovingSprite(-280, 0, new BitmapImage("haniwa.png"));
        groundObject.setPosY(-groundObject.getHeight()/2);
        world.addAlly(groundObject);
      }
    } else if (stageType == 6 || (stageType == 10 && subStage == 2)) {
      // 富士山
      scrollOffset = 200;
      // Pink-to-white sky with green ground, shared by world 6 and world 10 sub-stage 2.
      topColor = new RgbColor(255, 185, 185);
      bottomColor = RgbColor.white;
      groundColor = new RgbColor(100, 140, 40);
      MovingSprite fuji = new MovingSprite(-600, 0, new BitmapImage("fuji.png"));
      fuji.setPosY(-fuji.getHeight()/2);
      world.addAlly(fuji);
      groundObject = new MovingSprite(-30, 0, new BitmapImage("haniwa.png"));
      groundObject.setPosY(-groundObject.getHeight()/2);
      world.addAlly(groundObject);
    } else if (stageType == 7 || (stageType == 10 && (subStage == 5 || subStage == 6))) {
      scrollOffset = 300;
      topColor = new RgbColor(10, 40, 60);
      bottomColor = new RgbColor(30, 70, 110);
      // Ground colour equals the top sky colour, so the ground band blends into the dark sky.
      groundColor = topColor;
      // Scatters 100 small near-white squares over the playfield, from 30 below the screen top to
      // 30 above the controller's level, and 30 inside the left limit and base x. Each is 1 to 3
      // in size with each channel between 220 and 255.
      RandomHelper rnd = new RandomHelper(0);
      int maxY = world.getController().getLevel() - 30;
      int topY  = toInt(world.getScreenTopY()) + 30;
      // getLeftLimit already includes the scrollOffset of 300 set at the top of this branch.
      int leftX  = getLeftLimit() + 30;
      int rightX = getBaseX() - 30;
      for (int i = 0; i < 100; i++) {
        int x = rnd.nextIntRange(leftX, rightX);
        int y = rnd.nextIntRange(topY, maxY);
        int w = rnd.nextIntRange(1, 3);
        int red = rnd.nextIntRange(220, 255);
        int green = rnd.nextIntRange(220, 255);
        int blue = rnd.nextIntRange(220, 255);
        ColorSquare cs = new ColorSquare(x, y, w, red, green, blue);
        world.addAlly(cs);
      }
      // World 10 sub-stage 6 adds three ledges, each 300 wide and 500 apart, at the same height as
      // the world 0 ledge.
      if (stageType == 10 && subStage == 6) {
        b = new Barrier(-400, -100, -200, -180, 1);
        obstacles.add(b);
        b = new Barrier(-900, -600, -200, -180, 1);
        obstacles.add(b);
        b = new Barrier(-1400, -1100, -200, -180, 1);
        obstacles.add(b);
      }
    } else if (stageType == 8) {
      scrollOffset = 300;
      groundColor = RgbColor.gray;
      int left = getLeftLimit();
      // Four grey ledges 30 units thick: one pair 280 above ground at the two ends of the field,
      // and one pair 140 above ground just inside them. Each ledge is 210 wide.
      int[][] rectData = {
              {left, left + 210, -280},
              {-210, 0, -280},
              {left + 210, left + 420, -140},
              {-420,-210, -140},
      };
      // Added in reverse, so after the floor the obstacles hold rectData[3], [2], [1], [0] in that
      // order.
      for (int i = rectData.length - 1; i >= 0; i--) {
        b = new Barrier(rectData[i][0], rectData[i][1], rectData[i][2], rectData[i][2] + 30, 1);
        b.setPaint(groundColor);
        obstacles.add(b);
      }
      groundObject = new MovingSprite(-60, 0, new BitmapImage("haniwa.png"));
      groundObject.setPosY(-groundObject.getHeight()/2);
      world.addAlly(groundObject);
    } else if (stageType == 9) {
      scrollOffset = 300;
      groundColor = new RgbColor(135, 155, 35);
      topColor = new RgbColor(220, 220, 220);
      bottomColor = new RgbColor(225, 190, 35);
      groundObject = new MovingSprite(-170, 0, new BitmapImage("haniwa.png"));
      groundObject.setPosY(-groundObject.getHeight()/2);
      world.addAlly(groundObject);
    } else if (stageType == 10) {
      scrollOffset = 300;
      // Sub-stages 0 to 8 of world 10 get a ground sprite; 9 to 11 rely on whatever groundObject
      // already holds.
      if (subStage < 9) {
        groundObject = new MovingSprite(-210, 0,
                new BitmapImage("haniwa.png"));
        groundObject.setPosY(-groundObject.getHeight() / 2);
        world.addAlly(groundObject);
      }
      // left is taken after scrollOffset became 300, so ledges placed relative to it track the
      // wider field.
      int left = getLeftLimit();
      if (subStage == 0 || subStage == 1) {
        b = new Barrier(-400, -100, -200, -180, 1);
        obstacles.add(b);
        b = new Barrier(left + 100, left + 400, -200, -180, 1);
        obstacles.add(b);
      } else if (subStage == 7) {
        // Two buildings with roof ledges, one near the base at -160 and one 160 inside the left
        // limit. The ground sprite created above is then moved out to -500.
        mainSprite = new Building(-160);
        world.addAlly(mainSprite);
        int sx = mainSprite.getScreenX() - mainSprite.getWidth() / 2;
        int sy = mainSprite.getScreenY() - mainSprite.getHeight();
        b = new Barrier(sx, sx+mainSprite.getWidth(), sy, sy+20, 1);
        obstacles.add(b);
        Building t = new Building(left+160);
        world.addAlly(t);
        sx = t.getScreenX() - t.getWidth() / 2;
        sy = t.getScreenY() - t.getHeight();
        b = new Barrier(sx, sx+t.getWidth(), sy, sy+20, 1);
        obstacles.add(b);
        groundObject.setPosX(-500);
      } else if (subStage == 8) {
        groundObject.setPosX(-550);
      } else if (subStage == 9) {
        b = new Barrier(-250, -100, -200, -180, 1);
        obstacles.add(b);
        b = new Barrier(-500, -350, -300, -280, 1);
        obstacles.add(b);
        b = new Barrier(left + 350, left + 500, -300, -280, 1);
        obstacles.add(b);
        b = new Barrier(left + 100, left + 250, -200, -180, 1);
        obstacles.add(b);
      } else if (subStage == 10 || subStage == 11) {
        // The last two sub-stages switch to the banded sky that onDrawRect and drawObjects give to
        // world 10 sub-stages 10 and 11, and they add the cart, frame and pennant scenery.
        groundColor = new RgbColor(115, 135, 15);
        topColor = new RgbColor(200, 160, 40);
        bottomColor = new RgbColor(220, 220, 200);
        MineCart   m = new MineCart(-250);
        world.addAlly(m);
        GridFrame g = new GridFrame(-800, -130);
        world.addAlly(g);
        MovingSprite gid = new MovingSprite(-520, -140, new BitmapImage("penant.png"));
        world.addAlly(gid);
      }
    }

    // Runs after all scenery exists because it reads mainSprite and anchorSprite, which were
    // placed above.
    spawnStageObjects();
  }

  /**
   * ステージ固有のオブジェクトを配置する。
   */
  private final void spawnStageObjects() {
    // Each branch may add some enemies directly and leave one more in g; g is added at the end
    // only if set.
    GameSprite g = null;
    if (stageType == 2) {
      // The sign sits on the building's roof, 20 below its top. It needs mainSprite, so this must
      // run after the world 2 setup has placed the building.
      g = new SobaSign(mainSprite.getScreenX(), -mainSprite.getHeight() + 20);
    } else if (stageType == 3 || (stageType == 10 && subStage == 4)) {
      // Builds a chain of hooks: h2 hangs from h's hook x, and the final hook in g hangs from
      // h2's.
      world.addEnemy(new HookSprite(-400, 0, null));
      HookSprite h = new HookSprite(-600, 0, null);
      world.addEnemy(h);
      HookSprite h2 = new HookSprite(-630, h.getHookY(), h);
      world.addEnemy(h2);
      g = new HookSprite(-620, h2.getHookY(), h2);
    } else if (stageType == 4) {
      world.addEnemy(new ChandelierSprite(-500, world.getScreenTopY() + 80));
      // The ball starts 10 left of the anchor sprite at half its height and is tied to that
      // sprite, so anchorSprite from the world 4 setup must exist.
      BowlingBall ball = new BowlingBall(anchorSprite.getScreenX() - 10,
              anchorSprite.getScreenY() - anchorSprite.getHeight() / 2, anchorSprite);
      g = ball;
      // updateStageObjects assigns mainObject before calling this method, so on the world 4 boss
      // sub-stage the new BossStage2 receives the ball as its arm.
      if (mainObject instanceof BossStage2) {
        ((BossStage2)mainObject).setArm(ball);
      }
    } else if (stageType == 6 || (stageType == 10 && subStage == 2)) {
      g = new Orange(-800, -143);
    } else if (stageType == 7 || (stageType == 10 && subStage == 5)) {
      // Planets are kept in fields because world 7 sub-stages 5 and 9 in updateStageObjects place
      // targets inside or on them.
      planetA = new ImageItem(-900, -250, new BitmapImage("jupiter.png"));
      world.addEnemy(planetA);
      planetB = new ImageItem(-600, -150, new BitmapImage("saturn.png"));
      world.addEnemy(planetB);
      rocket = new Haniwa(stageType == 6 ? -180 : -550, stageType == 6 ? -220 : -50);
      // Tilts the rocket by -π/3; the world 10 sub-stage 6 rocket below uses +π/3 instead.
      rocket.setTilt(-Math.PI / 3);
      g = rocket;
    } else if (stageType == 9) {
      g = new Yakiniku(-550, -220);
    } else if (stageType == 10) {
      if (subStage == 6) {
        rocket = new Haniwa(-600, -150);
        rocket.setTilt(Math.PI / 3);
        g = rocket;
      } else if (subStage == 7) {
        g = new SobaSign(mainSprite.getScreenX(), -mainSprite.getHeight() + 20);
      } else if (subStage == 10 || subStage == 11) {
        // The flag passed to the crate is true only for the final sub-stage 11.
        g = new Crate(-1000, subStage == 11);
      }
    }
    // Every world without a single extra sprite leaves g null, and nothing more is added.
    if (g != null) {
      world.addEnemy(g);
    }
  }

  public void updateStageObjects(int stageState, ObjectList<GameSprite> objects) {
    // A fresh RandomHelper built with argument 0 on every call feeds the random offsets and enable
    // flags below.
    RandomHelper rnd = new RandomHelper(0);
    int defaultAltitude = world.getController().getLevel();
    // Half the height of the first object gives the ground offset YL. The list must therefore hold
    // at least one object when this is called, even for world 10, which then discards it.
    int boxHeight = objects.get(0).getHeight() / 2;
    int mineX = world.getMine().getScreenX();
    double lx = getLeftLimit();
    double bx = getBaseX();
    double lx2 = world.getScreenLeftX();
    double rx2 = world.getScreenRightX();
    double ty  = world.getScreenTopY();
    // lx3 and rx are 50 units outside the left and right screen edges, and ty2 is 80 above the
    // top. Targets start off-screen at these lines and walk or fall in.
    double lx3 = lx2 - 50;
    // Ground line for a target's centre: the controller level minus half a box height.
    int YL = defaultAltitude - boxHeight;
    double ty2 = ty - 80;
    // Index thresholds that split the targets by getKind(): kinds below YL2 (142) form one group
    // and the rest a second. YL3 (95) divides them into three groups, and YL4 (71) is the count
    // per ledge in world 8.
    int YL2 = 142;
    int YL3 = 95;
    double rx = rx2 + 50;
    int YL4 = 71;

    switch (stageType) {
    case 0: {
      // In sub-stages 1, 5 and 6 the first 100 positions in the list are reused and the rest are
      // moved to x 1000 and destroyed.
      if (subStage == 1 || subStage == 5 || subStage == 6) {
        for (int i = objects.size() - 1; i >= 0; i--) {
          MovingTarget b = (MovingTarget) objects.get(i);
          if (100 <= i) {
            b.setPosX(1000);
            b.destroy();
          } else {
            int index = b.getKind();
            b.clearDrawn();
            b.setEnabled(true);
            // Queue from the left: each kind starts 5 units further out. For example, kind 10 on
            // sub-stage 1 starts at -450 and walks right at speed 2.
            int dx = (subStage == 1 ? -400 : -600) - index * 5;
            b.setPos(dx, YL);
            b.setVx(2);
          }
        }
        break;
      }
      // The other sub-stages keep only list entry 0 as a single box; the loop stops before index 0
      // and destroys the rest.
      for (int i = objects.size() - 1; i > 0; i--) {
        MovingTarget b = (MovingTarget) objects.get(i);
        b.setPosX(1000);
        b.destroy();
      }
      MovingTarget fixedBox = (MovingTarget) objects.get(0);
      fixedBox.clearDrawn();
      fixedBox.setEnabled(true);
      if (subStage == 0 || subStage == 4) {
        fixedBox.setPos(-600, YL);
        fixedBox.setMoveMode(4);
      } else if (subStage == 2) {
        // boxHeight*2 is the full box height, so here the box centre sits half a box higher than
        // YL.
        fixedBox.setPos(-600, defaultAltitude - boxHeight*2);
        fixedBox.setMoveMode(1);
      } else if (subStage == 3) {
        fixedBox.setFixed(true);
        fixedBox.setPos(-500, -250);
        fixedBox.setMoveMode(4);
      }
    }
    break;
    case 1: {
      // On the last sub-stage the whole list is replaced by one BossBase. This world returns
      // without calling spawnStageObjects, unlike the later worlds.
      if (subStage == getSubStageCount(stageType) - 1) {
        objects.clear();
        objects.add(new BossBase(lx3, 0, false));
        return;
      }
      for (int i = objects.size() - 1; i >= 0; i--) {
        MovingTarget b = (MovingTarget) objects.get(i);
        int index = b.getKind();
        b.clearDrawn();
        switch (subStage) {
        case 0:
          // The common entrance: targets form a line left of the screen, 2 units apart by kind,
          // all moving right at 2.
          b.setPos(lx3 - index * 2, YL);
          b.setVx(2);
          break;
        case 1:
          // Even kinds walk in on the ground; odd kinds start far above and fall in later. For
          // example, kind 1 starts at y -(151)×12 = -1812.
          b.setPos(lx3 - index * 2, index % 2 == 0 ? YL : -(index + 150) * 12);
          b.setVx(2);
          break;
        case 2:
          // Three columns 12 units apart, with each column 500 higher than the one before: kind 4
          // gives offset 1, so it starts at x lx3-12 and y YL-500.
          b.setPos(lx3 - (index % 3) * 12, YL - (index % 3) * 500);
          b.setVx(2);
          break;
        case 3: {
          b.setMoveMode(2);
          // Drops just left of the player's own character, but never closer than 50 to the
          // screen's left edge, so the column stays on screen.
          double px = mineX - 50;
          if (px < lx2 + 50) {
            px = lx2 + 50;
          }
          b.setPos(px, ty2 - index * 20);
          break;
        }
        case 4: {
          b.setMoveMode(1);
          b.setPos(toInt(lx3 - 30 + -index * 2), defaultAltitude - 143);
          ObjectList<LightSource> ls = world.getMap().getObstacles();
          // Calling update index times before play fast-forwards each target by its kind number of
          // steps, spreading the group out along its path.
          for (int j = 0; j < index; j++) {
            b.update(ls);
          }
          b.setVx(2);
          break;
        }
        case 5:
          b.setMoveMode(2);
          // The x position follows a cosine of kind×π/20 around lx2+200 with amplitude 180: kind 0
          // is at +380 and kind 10 at +200. Each kind starts 20 higher, so the falling stream
          // weaves.
          b.setPos(lx2 + 200 + toInt(MathUtil.cos(index * Math.PI / 20) * 180),
                  ty2 - index * 20);
          break;
        case 6:
          b.setPos(lx3 - index * 4, YL - rnd.nextInt(300));
          b.setVx(2);
          b.setMoveMode(1);
          break;
        case 7:
          b.setMoveMode(2);
          // Kinds are paired with index/2. Even kinds take +180 and odd kinds -180 of the same
          // cosine, so each pair falls mirrored, 40 above the previous pair.
          b.setPos(lx2 + 200 + toInt(MathUtil.cos(index / 2 * Math.PI / 20) * (index % 2 == 0 ? 180 : -180)),
                  ty2 - index / 2 * 40);
          break;
        case 8:
          b.setMoveMode(3);
          b.setPos(lx2 + rnd.nextIntRange(20, 380), ty2 - index * 20);
          break;
        case 9:
          b.setPos(lx3 - index * 2, YL);
          b.setVx(index * 0.03 + 2);
          b.setMoveMode(2);
          break;
        case 10:
          // Every 20 kinds another 50-unit gap opens in the queue, and state alternates in blocks
          // of 20: kinds 0 to 19 get 0, 20 to 39 get 1, and so on.
          b.setPos(lx3 - index * 2 - index/20*50, YL - rnd.nextInt(300));
          b.setVx(2);
          if ((index % 40) < 20) {
            b.setMoveMode(0);
          } else {
            b.setMoveMode(1);
          }
          break;
        }
      }
    }
    break;
    case 2: {
      // Boss sub-stage: the list is replaced by a MultiBoss, and the stage's fixed enemies are added
      // before returning.
      if (subStage == getSubStageCount(stageType)-1) {
        objects.clear();
        objects.add(new MultiBoss(lx3, 0, false));
        spawnStageObjects();
        return;
      }
      // From here on, worlds skip list entries that are not MovingTarget, since boss or other
      // sprites may share the list.
      ObjectList<LightSource> ls = world.getMap().getObstacles();
      for (int i = objects.size() - 1; i >= 0; i--) {
        GameSprite gg = objects.get(i);
        if (!(gg instanceof MovingTarget)) continue;
        MovingTarget b = (MovingTarget) gg;
        int index = b.getKind();
        b.clearDrawn();
        switch (subStage) {
        case 0:
          b.setPos(lx3 - index * 2, YL);
          b.setVx(2);
          b.setEnabled(true);
          break;
        case 1:
          b.setPos(-850 - index * 2, index % 2 == 0 ? YL : -(index + 150) * 12);
          b.setVx(2);
          b.setEnabled(true);
          break;
        case 2:
          // Kinds below 142 walk in from the left at -850. The rest start to the right of x 50 and
          // walk left without being enabled: kind 142 starts at 50, and kind 150 at 66.
          if (index < YL2) {
            b.setPos(-850 - index * 2, YL);
            b.setVx(2);
            b.setEnabled(true);
            break;
          }
          b.setPos((index - YL2) * 2 + 50, YL);
          b.setVx(-2);
          break;
        case 3:
          b.setPos(index < YL2 ? -700 : -450, ty2 - (index < YL2 ? index : index - YL2) * 20);
          b.setMoveMode(3);
          b.setDropSpeed(-4);
          break;
        case 4: {
          // Uses the list position i, not the kind: even positions walk on the ground and odd ones
          // go 143 higher with state 1.
          int parity = i % 2;
          b.setPos(index * 2 + 50, (parity == 0 ? 0 : -143) + YL);
          b.setVx(-2);
          b.setMoveMode(parity == 0 ? 0 : 1);
          break;
        }
        case 5:
          b.setPos(lx3 - 2 * index, YL);
          b.setVx(2);
          b.setEnabled(true);
          b.setMoveMode(5);
          break;
        case 6:
          b.setPos(-400, ty2 - index * 20);
          b.setMoveMode(1);
          b.setDropSpeed(-5);
          break;
        case 7:
          b.setPos(-700 - (index % 10)*18, -244);
          b.setVx(2);
          b.setEnabled(true);
          b.setMoveMode(6);
          b.setEnabled(true);
          break;
        case 8:
          b.setPos(lx3 - index * 2, YL);
          b.setVx(3);
          b.setEnabled(true);
          break;
        case 9: {
          if (index < YL2) {
            b.setPos(lx3 - index * 2, YL);
            b.setVx(3);
            b.setEnabled(true);
            break;
          }
          b.setPos((index - YL2) * 2 + 50, YL - 143);
          b.setMoveMode(1);
          // As in world 1 sub-stage 4, the second group is pre-stepped by its kind number before
          // walking left at 3.
          for (int j = 0; j < index; j++) {
            b.update(ls);
          }
          b.setVx(-3);
        }
        break;
        case 10:
          // Spreads the targets evenly from 10 right of the left limit, step drawWidth/287. For
          // example, a width of 800 gives about 2.79 units per kind, and all start at ty2 and
          // fall.
          b.setPos(lx + 10 + index * (world.getDrawWidth() / 287.0), ty2);
          b.setDropSpeed(-4);
          b.setEnabled(true);
          b.setMoveMode(1);
          break;
        }
      }
    }
    break;
    case 3: {
      if (subStage == getSubStageCount(stageType)-1) {
        objects.clear();
        objects.add(new KickBoss(lx3, 0, false));
        spawnStageObjects();
        return;
      }
      for (int i = objects.size() - 1; i >= 0; i--) {
        GameSprite gg = objects.get(i);
        if (!(gg instanceof MovingTarget)) continue;
        MovingTarget b = (MovingTarget) gg;
        int index = b.getKind();
        b.clearDrawn();
        switch (subStage) {
        case 0:
          b.setPos(lx3 - index * 2, YL);
          b.setVx(2);
          b.setEnabled(true);
          break;
        case 1:
          b.setMoveMode(1);
          b.setPos(toInt(lx3 - 30 + -index * 2), defaultAltitude - 143);
          b.setVx(2);
          b.setEnabled(true);
          // Gravity varies with kind between 0.08 and 0.12: kind 60 gives sin(π/2)×0.02 + 0.1 =
          // 0.12, and kind 120 gives 0.1.
          b.setGravity(MathUtil.sin(index * Math.PI / 120) * 0.02 + 0.1);
          break;
        case 2:
          b.setPos(100 + lx3 - index * 2, ty2 - index * 12);
          b.setVx(2);
          b.setEnabled(true);
          break;
        case 3:
          b.setPos(rx + index * 2, YL);
          b.setVx(-(index * 0.03 + 2));
          b.setMoveMode(2);
          break;
        case 4:
          if (index < YL2) {
            // Two groups fall from above the screen centre, 200 to each side, and move toward each
            // other: the left group goes right and the right group goes left.
            b.setPos((lx3 + rx) / 2 - 200 - index * 2, ty2 - index * 12);
            b.setVx(2);
            b.setEnabled(true);
          } else {
            int idx = index - YL2;
            b.setPos((lx3 + rx) / 2 + 200 + idx * 2, ty2 - idx * 12);
            b.setVx(-2);
          }
          break;
        case 5:
          b.setPos(rx + index * 2, YL);
          b.setVx(-2);
          b.setMoveMode(5);
          break;
        case 6:
          b.setPos(-400 - index * 0.5, ty2 - index * 20);
          b.setMoveMode(1);
          b.setDropSpeed(-4);
          b.setEnabled(true);
          break;
        case 7:
          b.setPos(lx3 - index * 2, YL);
          b.setVx(4);
          b.setEnabled(true);
          break;
        case 8:
          if (index < YL2) {
            b.setPos(rx + index * 2, YL);
          } else {
            // The second group rides one body height above the first with zero gravity, so it
            // stays raised as a second layer.
            b.setPos(rx + (index - YL2) * 2, YL - b.getHeight());
            b.setGravity(0);
          }
          b.setVx(-2);
          break;
        case 9:
          b.setPos(lx3 - index * 2, YL);
          b.setVx(4);
          b.setEnabled(true);
          b.setMoveMode(5);
          break;
        case 10:
          // Three groups of 95: the left and right columns converge as in sub-stage 4, and the
          // remaining kinds fall down the centre line with drop speed -3.
          if (index < YL3) {
            b.setPos((lx3 + rx) / 2 - 200 - index * 2, ty2 - index * 12);
            b.setVx(2);
            b.setEnabled(true);
          } else if (index < YL3 * 2) {
            int idx = index - YL3;
            b.setPos((lx3 + rx) / 2 + 200 + idx * 2, ty2 - idx * 12);
            b.setVx(-2);
          } else {
            b.setPos((lx3 + rx) / 2, ty2 - (index - YL3 * 2) * 20);
            b.setMoveMode(1);
            b.setDropSpeed(-3);
            b.setEnabled(true);
          }
          break;
        }
      }
    }
    break;
    case 4: {
      if (subStage == getSubStageCount(stageType)-1) {
        objects.clear();
        // mainObject is assigned inside the add so that spawnStageObjects sees the BossStage2 and
        // gives it the ball.
        objects.add(mainObject = new BossStage2(lx3, 0, false));
        spawnStageObjects();
        return;
      }
      for (int i = objects.size() - 1; i >= 0; i--) {
        GameSprite gg = objects.get(i);
        if (!(gg instanceof MovingTarget)) continue;
        MovingTarget b = (MovingTarget) gg;
        int index = b.getKind();
        b.clearDrawn();
        switch (subStage) {
        case 0:
          b.setPos(lx3 - index * 2, YL);
          b.setVx(2);
          b.setEnabled(true);
          break;
        case 1:
          b.setMoveMode(2);
          b.setPos(lx2 + 200 + toInt(MathUtil.cos(index * Math.PI / 20) * 180),
                  ty2 - index * 20);
          b.setEnabled(true);
          break;
        case 2:
          b.setPos(index < YL2 ? -700 : -450, ty2 - (index < YL2 ? index : index - YL2) * 20);
          b.setMoveMode(3);
          b.setEnabled(true);
          b.setDropSpeed(-4);
          break;
        case 3:
          b.setPos(lx3 - index * 2, YL);
          b.setVx(2);
          b.setEnabled(true);
          b.setMoveMode(5);
          break;
        case 4:
          b.setPos(-500, ty2 - index * 20);
          b.setMoveMode(1);
          b.setDropSpeed(-5);
          b.setEnabled(true);
          break;
        case 5:
          if (index < YL2) {
            b.setPos(lx3 - index * 2, YL);
            b.setVx(2);
          } else {
            b.setPos(lx3 - (index - YL2) * 2, YL - b.getHeight());
            b.setGravity(0);
            b.setVx(2);
          }
          b.setEnabled(true);
          break;
        case 6:
          b.setPos(-500, -300);
          // All targets start at the same point. Only the first group is enabled and moves right,
          // while the second is set to move left.
          if (index < YL2) {
            b.setVx(2);
            b.setEnabled(true);
          } else {
            b.setVx(-2);
          }
          break;
        case 7:
          if (index < YL3) {
            b.setPos((lx3 + rx) / 2 - 200 - index * 2, ty2 - index * 12);
            b.setVx(2);
            b.setEnabled(true);
          } else if (index < YL3 * 2) {
            int idx = index - YL3;
            b.setPos((lx3 + rx) / 2 + 200 + idx * 2, ty2 - idx * 12);
            b.setVx(-2);
          } else {
            b.setPos((lx3 + rx) / 2, ty2 - (index - YL3 * 2) * 20);
            b.setMoveMode(1);
            b.setDropSpeed(-3);
            b.setEnabled(true);
          }
          break;
        case 8:
          if (index < YL2) {
            b.setPos(rx + index * 2, YL);
            b.setMoveMode(3);
            b.setDropSpeed(-4);
          } else {
            b.setPos(rx + (index - YL2) * 2, YL - b.getHeight());
            b.setGravity(0);
          }
          b.setVx(-2);
          break;
        case 9:
          b.setPos(rx + index * 4, YL - rnd.nextInt(300));
          b.setVx(-2);
          b.setMoveMode(1);
          break;
        case 10:
          b.setPos(index < YL2 ?
                  -430 : -570, ty2 - (index < YL2 ? index : index - YL2) * 20);
          b.setMoveMode(1);
          b.setDropSpeed(-5);
          b.setEnabled(true);
          break;
        }
      }
    }
    break;
    case 5: {
      // World 5 has two bosses: a BossGreenGuy on sub-stage 10 and a Boss2Enemy on the last one.
      if (subStage == 10) {
        objects.clear();
        objects.add(mainObject = new BossGreenGuy(0, false));
        spawnStageObjects();
        return;
      }
      if (subStage == getSubStageCount(stageType)-1) {
        objects.clear();
        objects.add(mainObject = new Boss2Enemy(0, false));
        spawnStageObjects();
        return;
      }
      // Collects the trees placed by setupStage from the world's objects. Sub-stages 2 and 5 read
      // trees.get(0) and divide by the tree count, so at least one tree must exist.
      ObjectList<GameSprite> sprites = world.getObjects();
      ObjectList<HaniwaTree> trees = new ObjectList<HaniwaTree>();
      for (int i = sprites.size() - 1; i >= 0; i--) {
        GameSprite sp = sprites.get(i);
        if (sp instanceof HaniwaTree) trees.add((HaniwaTree) sp);
      }
      ObjectList<LightSource> ls = world.getMap().getObstacles();
      for (int i = objects.size() - 1; i >= 0; i--) {
        GameSprite gg = objects.get(i);
        if (!(gg instanceof MovingTarget)) continue;
        MovingTarget b = (MovingTarget) gg;
        int index = b.getKind();
        b.clearDrawn();
        switch (subStage) {
        case 0:
          b.setPos(lx3 - index * 2, YL);
          b.setVx(2);
          b.setEnabled(true);
          break;
        case 1:
          b.setMoveMode(1);
          b.setPos(toInt(lx3 - 30 + -index * 2), defaultAltitude - 300);
          for (int j = 0; j < index; j++) {
            b.update(ls);
          }
          b.setVx(2);
          b.setEnabled(true);
          break;
        case 2:
          // The second group starts perched at the height of the first tree's top, with zero
          // gravity; the first walks on the ground. Both groups walk left from 20 right of the
          // base.
          if (index < YL2) {
            b.setPos(bx + 20 + index * 2, YL);
          } else {
            b.setPos(bx + 20 + (index - YL2) * 2,
                    -trees.get(0).getHeight() - b.getHeight() / 2);
            b.setGravity(0);
          }
          b.setVx(-2);
          break;
        case 3:
          b.setPos(lx - 20, YL);
          b.setMoveMode(7);
          b.setEnabled(true);
          // All start at the same point; kind/4 pre-steps put every four kinds on one step of the
          // path.
          for (int j = 0; j < index/4; j++) {
            b.update(ls);
          }
          break;
        case 4:
          b.setPos(lx - 20 - index * 2, YL - b.getHeight()/2);
          b.setVx(4);
          b.setEnabled(true);
          b.setGravity(0);
          break;
        case 5:{
            // Divides the targets evenly over the trees. For example, 300 objects and 6 trees give
            // w = 51, so kind 120 sits on tree 2 at 18 units left of its x.
            int w = objects.size() / trees.size() + 1;
            b.setPos(trees.get(index / w).getScreenX() - index % w,
                   -trees.get(0).getHeight() - b.getHeight()/2);
            b.setMoveMode(6);
            b.setVx(4);
            b.setEnabled(true);
          }
          break;
        case 6:
          b.setPos(110, YL - 200);
          b.setMoveMode(7);
          b.setVx(-5);
          for (int j = 0; j < index/4; j++) {
            b.update(ls);
          }
          break;
        case 7:
          b.setMoveMode(3);
          b.setPos(lx2 + 290 - index, ty2 - index * 20);
          b.setEnabled(true);
          break;
        case 8:
          b.setMoveMode(2);
          b.setPos(lx2 + 200 + toInt(MathUtil.cos(index * Math.PI / 20) * 180),
                  ty2 - index * 20);
          b.setEnabled(true);
          break;
        case 9:
          b.setPos(bx + 20, YL);
          b.setMoveMode(7);
          b.setVx(-8);
          // Strong gravity with a speed cap of 40, and only kind/8 pre-steps, so eight targets
          // share each step of the leftward run.
          b.setGravity(0.6000000000000001);
          b.setSpeedLimit(40);
          for (int j = 0; j < index/8; j++) {
            b.update(ls);
          }
          break;
        }
      }
    }
    break;
    case 6: {
      if (subStage == getSubStageCount(stageType) - 1) {
        objects.clear();
        objects.add(mainObject = new Boss2(lx3, 0, false));
        spawnStageObjects();
        return;
      }
      ObjectList<LightSource> ls = world.getMap().getObstacles();
      for (int i = objects.size() - 1; i >= 0; i--) {
        GameSprite gg = objects.get(i);
        if (!(gg instanceof MovingTarget)) continue;
        MovingTarget b = (MovingTarget) gg;
        int index = b.getKind();
        b.clearDrawn();
        // Every target in world 6 is set attached before its sub-stage layout is applied.
        b.setAttached(true);
        switch (subStage) {
        case 0:
          b.setPos(lx3 - index * 2, YL);
          b.setVx(2);
          b.setEnabled(true);
          break;
        case 1: {
          if (index < YL2) {
            b.setPos(lx3 - index * 2, YL);
          } else {
            b.setPos(lx3 - (index - YL2) * 2, YL - 60);
            b.setGravity(0);
          }
          b.setVx(2);
          b.setEnabled(true);
          break;
        }
        case 2:
          b.setMoveMode(1);
          b.setPos(toInt(lx3 - 30 + -index * 2), defaultAltitude - 300);
          for (int j = 0; j < index; j++) {
            b.update(ls);
          }
          b.setVx(2);
          b.setEnabled(true);
          break;
        case 3:
          b.setMoveMode(8);
          // Starts at the base and spreads 6 per kind to the right, then runs twice the kind
          // number of pre-steps before heading left at 3.
          b.setPos(bx + index * 6 + 100, YL - 1);
          b.setVx(-3);
          for (int j = 0; j < index*2; j++) {
            b.update(ls);
          }
          break;
        case 4:
          b.setMoveMode(2);
          b.setPos(lx3 + 100, ty2 - index * 12);
          b.setDashSpeed(4);
          b.setEnabled(true);
          break;
        case 5:
          // Three rows of targets enter from the right, at ground level, 60 up and 120 up; the
          // raised rows have no gravity.
          if (index < YL3) {
            b.setPos(rx + index * 6, YL);
          } else {
            if (index < YL3 * 2) {
              b.setPos(rx + (index - YL3) * 6, YL - 60);
            } else {
              b.setPos(rx + (index - YL3 * 2) * 6, YL - 120);
            }
            b.setGravity(0);
          }
          b.setVx(-3);
          b.setEnabled(false);
          break;
        case 6:
          b.setMoveMode(3);
          if (index < YL2) {
            b.setPos(lx3 + 90, ty2 - index * 20);
            b.setEnabled(true);
          } else {
            b.setPos(rx - 90, ty2 - (index - YL2) * 20);
            b.setDashSpeed(-2);
            b.setEnabled(false);
          }
          break;
        case 7:
          b.setMoveMode(9);
          b.setAnimFrame(0);
          b.setPos(lx - index / 30 * 60, YL);
          b.setVx(4);
          b.setEnabled(true);
          break;
        case 8: {
          b.setDashSpeed(0);
          b.setAnimFrame(0);
          b.setRange(70);
          // Six columns across the view, 60 kinds per column, starting one column in: with width
          // 600 the column width is 100, so kind 130 falls in column 2 at lx2+300. Only even
          // columns start enabled.
          int colWidth = world.getDrawWidth() / 6;
          int col = index / 60;
          b.setPos(lx2 + (col + 1) * colWidth, ty2);
          b.setEnabled(col % 2 == 0);
          break;
        }
        case 9:
          b.setMoveMode(2);
          if (index < YL2) {
            b.setPos(lx3 + 90, ty2 - index*20);
            b.setDashSpeed(4);
            b.setEnabled(true);
          } else {
            b.setPos(rx - 90, ty2 - (index-YL2)*20);
            b.setDashSpeed(-4);
            b.setEnabled(false);
          }
          break;
        case 10:
          b.setMoveMode(9);
          b.setAnimFrame(0);
          if (index < YL2) {
            b.setPos(lx - index / 30 * 60, YL);
            b.setVx(4);
            b.setEnabled(true);
          } else {
            b.setPos(bx + (index - YL2) / 30 * 60, YL);
            b.setVx(-4);
            b.setEnabled(false);
          }
          break;
        }
      }
    }
    break;
    case 7: {
      if (subStage == getSubStageCount(stageType) - 1) {
        objects.clear();
        objects.add(mainObject = new BossEnemy(lx3, -280, false));
        spawnStageObjects();
        return;
      }
      ObjectList<LightSource> ls = world.getMap().getObstacles();
      for (int i = objects.size() - 1; i >= 0; i--) {
        GameSprite gg = objects.get(i);
        if (!(gg instanceof MovingTarget)) continue;
        MovingTarget b = (MovingTarget) gg;
        int index = b.getKind();
        b.clearDrawn();
        // Every world 7 target gets the light gravity 0.05 before its layout.
        b.setGravity(0.05);
        switch (subStage) {
        case 0:
          b.setPos(lx3 - index * 2, YL);
          b.setVx(2);
          b.setEnabled(true);
          break;
        case 1:
          b.setMoveMode(1);
          b.setPos(toInt(lx3 - 30 + -index * 2), defaultAltitude - 143);
          for (int j = 0; j < index; j++) {
            b.update(ls);
          }
          b.setVx(2);
          break;
        case 2:
          b.setPos(lx3 - index * 2, YL);
          b.setVy(-3);
          b.setMoveMode(10);
          b.setDelay(200);
          for (int j = 0; j < index; j++) {
            b.update(ls);
          }
          b.setVx(2);
          break;
        case 3:
          b.setPos(lx3 - index * 4, YL - rnd.nextInt(300));
          b.setVx(2);
          b.setMoveMode(1);
          break;
        case 4:
          if (index < YL2) {
            b.setPos(lx3 - index * 8, -90);
            b.setEnabled(true);
            b.setVx(3);
          } else {
            b.setPos(rx + (index - YL2) * 8, -180);
            b.setEnabled(false);
            b.setVx(-3);
          }
          b.setFixed(true);
          break;
        case 5:
          b.setFixed(true);
          // Random points inside each planet's box, shrunk 10 units on every side, with half of
          // them enabled at random. planetA and planetB must already have been set by
          // spawnStageObjects.
          if (index < YL2) {
            int cx = planetA.getScreenX(), cy = planetA.getScreenY();
            int halfW = (planetA.getWidth() - 20) / 2, halfH = (planetA.getHeight() - 20) / 2;
            b.setPosX(rnd.nextIntRange(cx - halfW, cx + halfW));
            b.setPosY(rnd.nextIntRange(cy - halfH, cy + halfH));
            b.setEnabled(rnd.nextInt(2) == 0);
          } else {
            int cx = planetB.getScreenX(), cy = planetB.getScreenY();
            int halfW = (planetB.getWidth() - 20) / 2, halfH = (planetB.getHeight() - 20) / 2;
            b.setPosX(rnd.nextIntRange(cx - halfW, cx + halfW));
            b.setPosY(rnd.nextIntRange(cy - halfH, cy + halfH));
            b.setEnabled(rnd.nextInt(2) == 0);
          }
          break;
        case 6:
          b.setMoveMode(1);
          b.setPos(toInt(rx + 30 + index * 2), defaultAltitude - 300);
          for (int j = 0; j < index; j++) {
            b.update(ls);
          }
          b.setVx(-4);
          b.setEnabled(false);
          break;
        case 7:
          b.setMoveMode(3);
          if (index < YL2) {
            b.setPos(lx3 + 90, ty2 - index * 20);
            b.setEnabled(true);
          } else {
            b.setPos(rx - 90, ty2 - (index - YL2) * 20);
            b.setDashSpeed(-2);
            b.setEnabled(false);
          }
          break;
        case 8:
          b.setPos(lx3 - 2 * index, YL - 300);
          b.setVx(3);
          b.setEnabled(true);
          b.setMoveMode(11);
          break;
        case 9:{
          b.setFixed(true);
          // Three groups start on Jupiter's image, Saturn's image and the rocket; the rocket group
          // starts disabled. All three must exist from spawnStageObjects.
          if (index < YL3) {
            b.setPos(planetA.getScreenX(), planetA.getScreenY());
            b.setEnabled(true);
          } else if (index < YL3*2) {
            b.setPos(planetB.getScreenX(), planetB.getScreenY());
            b.setEnabled(true);
          } else {
            b.setPos(rocket.getScreenX(), rocket.getScreenY());
            b.setEnabled(false);
          }
        }
        break;
        case 10:
          b.setMoveMode(10);
          b.setDelay(200);
          b.setVy(-3);
          if (index < YL2) {
            b.setPos(lx3 - index * 2, YL);
          } else {
            b.setPos(rx + (index - YL2)*2, YL);
          }
          for (int j = 0; j < index; j++) {
            b.update(ls);
          }
          if (index < YL2) {
            b.setVx(2);
          } else {
            // The right-hand group runs 70 more pre-steps on top of its kind count before turning
            // left.
            for (int j = 0; j < 70; j++) {
              b.update(ls);
            }
            b.setVx(-2);
          }
          break;
        }
      }
    }
    break;
    case 8: {
      // World 8 puts a BossCharger on sub-stage 5 and a BossEnemy3 on the last sub-stage.
      if (subStage == 5) {
        objects.clear();
        objects.add(mainObject = new BossCharger(lx3, 0, false));
        spawnStageObjects();
        return;
      }
      if (subStage == getSubStageCount(stageType) - 1) {
        objects.clear();
        objects.add(new BossEnemy3(lx3, 0, false));
        spawnStageObjects();
        return;
      }
      ObjectList<LightSource> ls = world.getMap().getObstacles();
      for (int i = objects.size() - 1; i >= 0; i--) {
        GameSprite gg = objects.get(i);
        if (!(gg instanceof MovingTarget)) continue;
        MovingTarget b = (MovingTarget) gg;
        int index = b.getKind();
        b.clearDrawn();
        switch (subStage) {
        case 0:
          b.setPos(lx3 - index * 2, YL);
          b.setVx(2);
          b.setEnabled(true);
          break;
        case 1:
          b.setMoveMode(2);
          if (index < YL2) {
            b.setPos(lx + 60, ty2 - index * 20);
            b.setEnabled(true);
          } else {
            b.setPos(bx - 60, ty2 - (index - YL2) * 20);
            b.setDashSpeed(-2);
            b.setEnabled(false);
          }
          break;
        case 2:
          b.setMoveMode(3);
          b.setPos(lx + 60, ty2 - index * 20);
          b.setEnabled(true);
          break;
        case 3:
          b.setMoveMode(12);
          b.setPos(bx + 60 + index * 2, 0);
          b.setVx(-2);
          b.setEnabled(false);
          break;
        case 4: {
          b.setMoveMode(6);
          // Splits the targets over the light-source list, 71 per entry, starting at entry 1 so
          // entry 0 is skipped. For example, kind 100 gives depth 2.
          int depth = index / YL4 + 1;
          // Out-of-range depths are clamped to the last entry, so surplus kinds pile onto that
          // ledge.
          if (ls.size() <= depth) depth = ls.size()-1;
          Barrier b2 = (Barrier) ls.get(depth);
          double bw = b2.getWidth();
          b.setPos(b2.getLeft() + 10 + (bw - 20) / YL4 * (index % YL4),
                  b2.getTop() - b.getHeight() / 2);
          // Ledge 1 walks right at 3 and starts enabled; deeper ledges walk left at 3 and start
          // disabled.
          b.setVx((depth < 2 ? 1 : -1) * 3);
          b.setEnabled(depth < 2);
          break;
        }
        case 6:
          b.setMoveMode(13);
          b.setPos(toInt(lx3 - 30 + -index * 2), defaultAltitude - 220);
          for (int j = 0; j < index; j++) {
            b.update(ls);
          }
          b.setVx(2);
          break;
        case 7:
          b.setMoveMode(12);
          b.setPos(bx + 60 + index * 2, 0);
          b.setVx(-4);
          b.setEnabled(false);
          break;
        case 8: {
          b.setMoveMode(6);
          int depth = index / YL4 + 1;
          if (ls.size() <= depth) depth = ls.size()-1;
          Barrier b2 = (Barrier) ls.get(depth);
          // Same split as sub-stage 4, but every target on a ledge starts at that ledge's screen x
          // instead of being spread along it.
          b.setPos(b2.getScreenX(), b2.getTop() - b.getHeight() / 2);
          b.setVx((depth < 2 ? 1 : -1) * 5);
          b.setEnabled(depth < 2);
          break;
        }
        case 9: {
          b.setMoveMode(3);
          // Both groups drop from the middle of the field, halfway between the left limit and the
          // base; only the first is enabled.
          double cx = (lx + bx) / 2;
          if (index < YL2) {
            b.setPos(cx, ty2 - index * 20);
            b.setEnabled(true);
          } else {
            b.setPos(cx, ty2 - (index - YL2) * 20);
            b.setDashSpeed(-2);
            b.setEnabled(false);
          }
          break;
        }
        case 10:
          b.setMoveMode(12);
          if (index < YL2) {
            b.setPos(bx + 60 + index * 2, 0);
            b.setVx(-3);
            b.setEnabled(false);
          } else {
            b.setPos(lx - 60 - (index - YL2) * 2, 0);
            b.setVx(3);
            b.setEnabled(true);
          }
          break;
        }
      }
    }
    break;
    case 9: {
      if (subStage == getSubStageCount(stageType) - 1) {
        objects.clear();
        objects.add(new BossStage(lx3, false));
        spawnStageObjects();
        return;
      }
      for (int i = objects.size() - 1; i >= 0; i--) {
        GameSprite gg = objects.get(i);
        if (!(gg instanceof MovingTarget)) continue;
        MovingTarget b = (MovingTarget) gg;
        int index = b.getKind();
        b.clearDrawn();
        switch (subStage) {
        case 0:
          b.setPos(lx3 - index * 2, YL);
          b.setVx(2);
          b.setEnabled(true);
          break;
        case 1:
          b.setPos(rx + index * 2, YL - 300);
          b.setVx(-4);
          b.setEnabled(false);
          b.setMoveMode(11);
          break;
        case 2:
          if (index < YL2) {
            b.setPos(lx3 - index * 8, -40);
            b.setEnabled(true);
            b.setVx(4);
          } else {
            b.setPos(rx + (index - YL2)*8, -130);
            b.setEnabled(false);
            b.setVx(-4);
          }
          b.setFixed(true);
          break;
        case 3:
          b.setPos(lx3 - index * 2, YL);
          b.setVx(2);
          b.setEnabled(true);
          b.setMoveMode(14);
          break;
        case 4:
          b.setMoveMode(2);
          b.setDashSpeed(4);
          b.setEnabled(true);
          if (index < YL3) {
            b.setPos(lx3 + 270, ty2 - index * 20);
          } else if (index < YL3 * 2) {
            b.setPos(lx3 + 180, ty2 - (index - YL3) * 20);
          } else {
            b.setPos(lx3 + 90, ty2 - (index - YL3 * 2) * 20);
          }
          break;
        case 5:
          if (index < YL2) {
            b.setPos(rx + index * 2, YL - 300);
            b.setVx(-4);
            b.setEnabled(false);
          } else {
            b.setPos(lx3 - (index - YL2) * 2, YL - 200);
            b.setVx(4);
            b.setEnabled(true);
          }
          b.setMoveMode(11);
          break;
        case 6:
          b.setPos(rx + 2 * index, YL);
          b.setVx(-2 - index * 0.03);
          b.setMoveMode(2);
          break;
        case 7:
          b.setPos(lx3 - 2 * index, YL);
          b.setVx(3);
          b.setEnabled(true);
          b.setMoveMode(15);
          break;
        case 8:
          if (index < YL2) {
            b.setPos(lx3 - index * 2, YL);
            b.setVx(3);
            b.setEnabled(true);
          } else {
            b.setPos(rx + (index - YL2)*2, YL);
            b.setVx(-3);
            b.setEnabled(false);
          }
          b.setMoveMode(14);
          break;
        case 9: {
          // dx is the full field width, from the left limit to the base. The 290 divisor spreads
          // the kinds across it, and kinds below 270 dash right while the rest dash left.
          double dx = -getLeftLimit() + getBaseX();
          b.setPos(lx + 10 + index * (dx / 290), ty2);
          b.setEnabled(true);
          b.setMoveMode(2);
          b.setDashSpeed(index < 270 ? 4 : -4);
          break;
        }
        case 10:
          if (index < YL2) {
            b.setPos(lx3 - index * 2, YL);
            b.setVx(4);
            b.setEnabled(true);
          } else {
            b.setPos(rx + (index - YL2)*2, YL);
            b.setVx(-4);
            b.setEnabled(false);
          }
          b.setMoveMode(15);
          break;
        }
      }
    }
    break;
    case 10:
      // World 10 is the boss gauntlet: each sub-stage replaces the list with a single boss, mostly
      // the bosses of earlier worlds.
      objects.clear();
      switch(subStage) {
      case 0:
        mainObject = new MultiBoss(lx3, 0, true);
        break;
      case 1:
        mainObject = new KickBoss(lx3, 0, true);
        break;
      case 2:
        mainObject = new BossStage2(lx3, 0, true);
        break;
      case 3:
        mainObject = new Boss2Enemy(lx3, true);
        break;
      case 4:
        mainObject = new Boss2(lx3, 0, true);
        break;
      case 5:
        mainObject = new BossEnemy(lx3, -280, true);
        break;
      case 6:
        mainObject = new Boss(lx3, -280, false);
        break;
      case 7:
        mainObject = new BossEnemy3(lx3, 0, true);
        break;
      case 8:
        mainObject = new BossStage(lx3, true);
        break;
      case 9:
        mainObject = new HaniwaBoss(lx3 + 200, false);
        // This boss starts disabled, unlike the others in the gauntlet.
        mainObject.setDisabled(true);
        break;
      case 10:
        mainObject = new BossPhaser(lx3, 0, true);
        break;
      case 11:
        mainObject = new BossGunner(lx3, 0, true);
        break;
      }
      // The chosen boss becomes the only entry in the list and is kept in mainObject.
      objects.add(mainObject);
      break;
    }
    // Worlds whose boss branches returned early have already done this; here it adds the fixed
    // enemies for the world's regular sub-stages and for world 10.
    spawnStageObjects();
  }

  /**
   * Stores the flag that onDrawRect reads and copies it to every live creature enemy.
   */
  public void setFlipped(boolean flipped) {
    this.flipped = flipped;
    ObjectList<GameSprite> enemies = world.getEnemies();
    for (int i = enemies.size() - 1; i >= 0; i--) {
      GameSprite g = enemies.get(i);
      // Skips enemies that are not CreatureActor, BossEnemy2 types and those whose hp is 0, so
      // only live non-boss creatures are flagged.
      if (!(g instanceof CreatureActor)) continue;
      if (g instanceof BossEnemy2) continue;
      if (g.getHp() == 0) continue;
      CreatureActor b = (CreatureActor)g;
      b.setFlagged(flipped);
    }
  }
}
