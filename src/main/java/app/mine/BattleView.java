/*
 * Hosts a battle game as a PhasedGameScene and passes nearly all per-frame work, drawing and input
 * to a BattleController chosen by series: series 2 gets StageScene3 and any other series gets
 * StageScene2. setupController builds the controller, binds the shared actorList and copies the
 * controller's canvas layer and timer into the inherited mine and map fields. It must therefore
 * run, from onCreateScene or setSeries, before any update or draw. Result buttons are rebuilt on
 * every language change, shown per phase in onPhaseEntered and positioned by layoutResultButtons.
 * Actions requested during play are stored in pendingAction and carried out later by
 * applyPendingAction.
 */
package app.mine;

import android.app.Activity;

import billing.ui.MenuLayer;
import com.monster.lzlzs.meta.R;
import jp.ne.valrevex.android.game.battle_of_285.MainActivity;
import jp.ne.valrevex.util.andr_applet.GameContext;
import jp.ne.valrevex.util.andr_applet.GraphicsPainter;
import jp.ne.valrevex.util.andr_applet.MathUtil;
import jp.ne.valrevex.util.andr_applet.MathUtil2;
import jp.ne.valrevex.util.andr_applet.ObjectList;
import jp.ne.valrevex.util.andr_applet.Overlay;
import jp.ne.valrevex.util.andr_applet.ResourceStrings;
import jp.ne.valrevex.util.andr_applet.RgbColor;
import jp.ne.valrevex.util.andr_applet.TextButton;
import jp.ne.valrevex.util.andr_applet.Widget;
import jp.ne.valrevex.util.andr_applet.BitmapImage;
import jp.ne.valrevex.util.andr_applet.game.ActionButton;
import jp.ne.valrevex.util.andr_applet.game.Camera;
import jp.ne.valrevex.util.andr_applet.game.GameSprite;
import jp.ne.valrevex.util.andr_applet.game.PhasedGameScene;

public class BattleView extends PhasedGameScene {

  /**
   * Replaced wholesale by setupController on every series change; every forwarding method assumes
   * it is non-null.
   */
  private BattleController controller;
  /**
   * Recreated by setLanguage; they stay null until its first call, which layoutResultButtons
   * guards against.
   */
  private ActionButton retryButton, toTitleButton, shareButton;
  private String lastTag;
  private int lastHitTick;
  /**
   * 0 means nothing pending; 1, 2 and 3 select the branches in applyPendingAction.
   */
  private int pendingAction;

  private ObjectList<GameSprite> actorList;
  
  public BattleView(Activity activity) {
    super(activity, 800, 500);
    setRunFps(60);
    setShowFocusLost(false);
    setViewType(1);
    Widget.setDefaultVisible(false);
    setSupportedLangs(new String[] { "ja", "en", "es", "pt", "tr", "zh", "zh_TW", "ko", "ru", "in" });
  }

  /**
   * Shifts a touch point by the camera centre: with camera x 400, draw width 800, drawScale 2 and
   * gameX 100, it gives 400 - 400 + 50 = 50. The width is halved with integer division, and the
   * result passes through float. With no camera the input comes back unchanged.
   */
  private final double cameraToScreenX(double gameX, Camera cam) {
      if (cam == null) return gameX;
      double cx = cam.getX();
      double left = cx - getDrawWidth() / 2 + gameX / drawScale;
      return (float) left;
  }

  private final double cameraToScreenY(double gameY, Camera cam) {
      if (cam == null) return gameY;
      double cy = cam.getY();
      double top = cy - getDrawHeight() / 2 + gameY / drawScale;
      return (float) top;
  }

  /**
   * Layout the result buttons for the current phase.
   */
  protected void layoutResultButtons() {
    // setPhase can run before setLanguage has created the buttons, so layout is skipped until they
    // exist.
    if (retryButton == null) {
      return;
    }
    int centerX = getBaseDrawWidth() / 2;
    int centerY = getBaseDrawHeight() * 3 / 4;
    
    if( phase == 4) {
      Widget.arrangeHorizontallyCentered(centerX, centerY, 40, 
              toTitleButton, shareButton);
    } else if (phase == 2) {
      // Stage 0 shows only the title button. While paused nothing is arranged. Otherwise retry
      // joins the row only once the controller reports finished.
      if (stage == 0) {
        toTitleButton.centerAt(centerX, centerY);
      } else if (!isPaused()) {
        if (controller.isFinished()) {
          Widget.arrangeHorizontallyCentered(centerX, centerY, 40,
              retryButton, toTitleButton, shareButton);
        } else {
          Widget.arrangeHorizontallyCentered(centerX, centerY, 40,
              toTitleButton, shareButton);
        }
      }
    }
    // Runs on every layout, including phases that arrange no buttons, so the controller can keep
    // its overlay in step with each phase change.
    controller.updateOverlay();
  }

  /**
   * A new draw size moves the result buttons and the controller's buttons with it.
   */
  @Override
  protected void onResize() {
    layoutResultButtons();
  }


  /**
   * Set language and update result buttons.
   */
  @Override
  public void setLanguage(String lang) {
    // Repeated calls with the same tag keep the existing buttons, avoiding needless rebuilding.
    if (lang.equals(lastTag)) {
      return;
    }
    lastTag = lang;
    super.setLanguage(lang);
    fallbackTextResources = GameContext.getDefaultStrings();
    removeLayer(resetButton);
    buttons.remove(resetButton);
    // Old buttons are removed from both layers and the button list before new ones are built, so
    // stale widgets never remain hit-testable.
    if (retryButton != null) {
      removeLayer(retryButton);
      removeLayer(toTitleButton);
      removeLayer(shareButton);
      removeButton(retryButton);
      removeButton(toTitleButton);
      if (phase == 0) {
        setPhase(0);
      }
    }
    ResourceStrings resourceString = GameContext.getStrings();
    retryButton = new ActionButton(resourceString.lookupString("retry"), 0, 0);
    toTitleButton = new ActionButton(resourceString.lookupString("to_title"), 0, 0);
    shareButton = new ActionButton(resourceString.lookupString("share"), 0, 0);
    retryButton.setVisible(false);
    toTitleButton.setVisible(false);
    shareButton.setVisible(false);
    // Gives all three buttons one common width, so the horizontal rows in layoutResultButtons line
    // up evenly.
    TextButton.unifyWidths(0, retryButton, toTitleButton, shareButton);
    retryButton.setListener(new TimedPhaseAction());
    toTitleButton.setListener(new Phase2Action());
    addLayer(retryButton);
    addLayer(toTitleButton);
    // The share button is added as a layer but not through addButton; its hit test is done by hand
    // in handleTouchMove.
    addLayer(shareButton);
    addButton(retryButton);
    addButton(toTitleButton);
    // Propagate locale to controller
    if (controller != null) {
      controller.setLocale(lang);
    }
  }

  @Override
  protected void onUpdateEnd() {
    // The controller updates first, then receives the current view camera, so it always holds the
    // camera the next draw will use.
    controller.update();
    controller.setCamera(viewCamera);
    if (phase == 100) {
      updateOpeningPhase();
    }
  }

  @Override
  protected void updatePhaseFour() {
    // When the running event from eventManager reports finished, the scene returns to phase 0.
    if (eventManager.hasEvent()) {
      eventManager.update();
      if (eventManager.isFinished()) {
        setPhase(0);
      }
    }
  }

  @Override
  protected void updateGameObjects() {
    super.updateGameObjects();
    controller.onPause();
  }

  @Override
  protected void onCreateScene() {
    this.setAppId("battle_of_285");
    // Must exist before setupController, which clears this list and binds it to the controller.
    actorList = new ObjectList<>();
    setupController(getSeries());
    // Starts far enough in the past that the first hit sound is never throttled by addSoundEffect.
    lastHitTick = -100;
  }

  @Override
  protected void drawPhaseOne(GraphicsPainter g) {
    controller.drawBack(g);
  }
  
  @Override
  protected void drawPhaseTwo(GraphicsPainter g) {
    controller.drawBackground(g);
  }

  @Override
  protected void onDrawCamera(GraphicsPainter g, Camera camera) {
    if (camera == null) {
        return;
    }
    double cx = camera.getX();
    double cy = camera.getY();
    // Scales first and then translates by half the draw size minus the camera position, so the
    // camera point lands at the centre of the draw area; >> 1 halves the integer size.
    g.scale(drawScale);
    g.translate(MathUtil2.toInt((getDrawWidth() >> 1) - cx),
            MathUtil2.toInt((getDrawHeight() >> 1) - cy));
  }

  @Override
  protected final void drawPhaseThree(GraphicsPainter g) {
    controller.drawSprites(g);
  }
  
  @Override
  protected void drawPhaseFour(GraphicsPainter g) {
    controller.drawOverlay(g);
  }

  @Override
  protected void drawPhaseFive(GraphicsPainter g) {
    controller.drawFront(g);
  }
  
  @Override
  protected void updatePhaseThree() {
    controller.onStart();
  }

  @Override
  protected void updateTransitionPhase() {
    controller.onStop();
  }
  
  public Overlay getOverlayAt(int aIndex) {
    return overlays[aIndex];
  }

  /**
   * Select a strategy controller and wire its view callbacks.
   */
  public void setupController(int series) {
    // Any series other than 2 falls through to StageScene2.
    controller = series == 2 ? new StageScene3(this) : new StageScene2(this);
    // Drops the previous view camera; onUpdateEnd hands the new controller whatever viewCamera
    // holds on the next frame.
    setViewCamera(null);
    controller.init();
    actorList.clear(); // clear the shared actor list before binding it
    controller.bindObjects(actorList);
    // loadSettings ends by calling controller.onLoad, so the controller must be assigned and bound
    // before this call.
    loadSettings();

    // mine and map are inherited fields; onDrawContent draws through map, so it must be refreshed
    // for every new controller.
    mine = controller.getCanvasLayer();
    map = controller.getTimer();
  }

  @Override
  public void onResume() {
    applyPendingAction(false);
    controller.onResume();
    super.onResume();
  }

  public void applyPendingAction(boolean aStart) {
    // Each request runs at most once, because pendingAction is reset to 0 after dispatch. Action 3
    // passes aStart as the paused flag, so onResume (aStart false) turns that into unpausing.
    int action = pendingAction;
    if (action != 0) {
      if (action == 1) {
        setNextPhase(1);
      } else if (action == 2) {
        requestRestart();
      } else if (action == 3) {
        controller.setPaused(aStart);
      }
      pendingAction = 0;
    }
  }

  @Override
  protected void drawUiLayer(GraphicsPainter g) {
    controller.drawForeground(g);
  }

  @Override
  protected void onInitGame() {
    BitmapImage.preload("jp/ne/valrevex/game/battle_of_285/res/image/");
    String[] seNames = new String[] { "decide", "punch", "kick", "gaan", "hit", "my_damage", "beep", "laser", "pikin",
        "bowling_don", "bowling", "ittosho", "jinari", "oraoora", "hotoke", "iruka_de_oruka", "ufo", "ufo_burst", "gas",
        "kinoko", "fire", "energy", "rocket_punch", "charge", "kuchibue", "elephant", "gachan", "himei", "rocket",
        "door", "yooo", "barrier", "star", "phone_call", "boyon", "engine", "gouda_kenbu", "freeze", "drink", "bushuu",
        "money", "ebifurya" };
    // Paired by index with seNames; the loop walks seNames.length, so this array must be at least
    // as long and in the same order.
    int[] seIDs = new int[] { R.raw.select, R.raw.swing35, R.raw.swing40_d, R.raw.gaan, R.raw.bosu21, R.raw.bosu14,
        R.raw.beep14, R.raw.laser, R.raw.ta_ta_kira02, R.raw.spo_ge_bowling02_don, R.raw.spo_ge_bowling02, R.raw.muci_fan_08,
        R.raw.doon, R.raw.ta_ta_upup02, R.raw.ta_ta_upup02s, R.raw.sei_ge_oyogu01, R.raw.warp03r, R.raw.burst,
        R.raw.steam00, R.raw.power14, R.raw.fire02, R.raw.energy, R.raw.fall05, R.raw.ta_ta_upup02_s, R.raw.hito_ge_kuchibue01,
        R.raw.elephant_voice, R.raw.sei_ge_garasu_ware05, R.raw.fall01, R.raw.rocket, R.raw.door02, R.raw.yooo,
        R.raw.barrier, R.raw._011_se_kira11, R.raw.tm2_phone006, R.raw.boyon1, R.raw.f1_engine1, R.raw.japanese_02, R.raw.freeze08,
        R.raw.dog_j003_s, R.raw.gun05, R.raw.clearing1, R.raw.good };
    for (int i = 0; i < seNames.length; i++) {
      soundPlayer.load(seNames[i], seIDs[i]);
    }
    String[] bgmNames = new String[] { "stage0", "stage1", "stage2", "stage3", "stage4", "stage5", "stage_clear",
        "opening", "story", "opening2", "story2", "boss2", "boss2_2", "boss2_gouda", "stage_gouda", "odoke_gouda",
        "boss2_3", "boss2_4",
        "ending2" };
    // Paired by index with bgmNames in the same way as the sound-effect arrays.
    int[] bgmIDs = new int[] { R.raw.battle02, R.raw.tamsi08l, R.raw.mw_black_raid, R.raw.nm24, R.raw.corabo_summer,
        R.raw.pandem03, R.raw.field5, R.raw.theme05, R.raw._5th2_1, R.raw.battle09, R.raw.climax, R.raw.sword_of_bravery,
        R.raw.boss_battle, R.raw.crimson_eyes_material_loop, R.raw.farewell, R.raw._5thng1,
        R.raw.encounter, R.raw.battle_05, R.raw.battle_05s };
    for (int i = 0; i < bgmNames.length; i++) {
      bgmPlayer.load(bgmNames[i], bgmIDs[i]);
    }
  }

  public boolean isDebugMode() {
    return touchDown;
  }

  public boolean canContinue() {
    return false;
  }

  @Override
  public String formatTime(long millis) {
    return super.formatTime(millis);
  }

  public boolean isSpecialMode() {
    return false;
  }

  @Override
  protected boolean isKeptSetting(String key) {
    // Only these exact keys count as kept settings; any other key returns false.
    return key.equals("sp2l") ||
        key.equals("spn2") ||
        key.equals("spa2") ||
        key.equals("gd2") ||
        key.equals("gd2_on") ||
        key.equals("ath2ava") ||
        key.equals("ath2");
  }

  public void refreshEnemies() {
    // Rebuilds enemies from actorList, skipping nulls. Every non-null actor must be a
    // MovingTarget, or the cast throws. The controller then receives the same enemies list.
    enemies.clear();
    for (int i = 0; i < actorList.size(); i++) {
      GameSprite go = actorList.get(i);
      if (go != null) {
        ((MovingTarget) go).clearDrawn();
        addEnemy(go);
      }
    }
    controller.bindEnemies(enemies);
  }

  @Override
  public void addSoundEffect(String tag) {
    // Throttles only the "hit" tag; other tags and null go straight to the superclass.
    if (tag != null && tag.equals("hit")) { 
      // Only one hit sound effect can be played within 13 frames.
      int frameSpan = MathUtil.abs(frameCount - lastHitTick);
      // With the last hit at frame 100, a hit at 110 gives a span of 10 and is dropped, while one
      // at 113 plays. abs keeps the distance positive if setCount moves frameCount backwards.
      if (frameSpan < 13) {
        return;
      }
      lastHitTick = frameCount;
    }
    super.addSoundEffect(tag);
  }
  public void setBodyColor(TrackingUnit obj) {
    int c = this.getSettingInt("character_color", 0);
    // Unpacks 0xRRGGBB: 0x336699 gives red 51, green 102, blue 153. The default 0 gives black.
    obj.setColor(new RgbColor((c & 0xff0000) >> 16, (c & 0xff00) >> 8, c & 0xff));
  }

  public BattleController getController() {
    return controller;
  }

  public int getCount() {
    return frameCount;
  }

  public int getDeadEnemyNum() {
    // Treats 285 as the starting enemy count. Missing entries plus null or zero-hp entries count
    // as dead: 200 entries with 10 at zero hp give 85 + 10 = 95.
    int ret = 285 - enemies.size();
    for (int i = 0; i < enemies.size(); i++) {
      GameSprite go = enemies.get(i);
      if (go == null || go.getHp() == 0) {
        ret++;
      }
    }
    return ret;
  }

  @Override
  public ObjectList<GameSprite> getEnemies() {
    return enemies;
  }

  public ObjectList<GameSprite> getObjects() {
    return allies;
  }

  public int getPhase() {
    return phase;
  }

  public void getReward() {
    controller.grantReward();
  }

  /**
   * Game-area hook invoked inside the clipped rect.
   * Lets the controller draw first via {@link BattleController#handleEvent};
   * skips the default area drawing in phase 0 when not playing.
   */
  @Override
  protected void onDrawContent(GraphicsPainter g, int left, int top, int width, int height) {
    // The controller draws first; returning true suppresses the default map drawing entirely.
    if (controller.handleEvent(g, left, top, width, height)) {
        return;
    }

    // In phase 0 the map is drawn only while the controller reports playing; every other phase
    // always draws it.
    if (phase != 0 || controller.isPlaying()) {
        map.onDrawRect(g, left, top, width, height);
    }
  }

  @Override
  public void drawMapLayer(GraphicsPainter g) {
    super.drawMapLayer(g);
  }

  public void setCount(int aCount) {
    frameCount = aCount;
  }

  public void setOverlayAt(Overlay aMessage, int aIndex) {
    overlays[aIndex] = aMessage;
  }

  public void setEvent(MenuLayer aEvent) {
    eventManager.setEvent(aEvent);
  }
  
  public void setMouseMiddlePressed(boolean pressed) {}
  
  @Override
  public void saveSettings() {
    // Finalize all actors, then clear owned data.
    for (int i = actorList.size() - 1; i >= 0; i--) {
      // Calls finalize directly on every element, so the list must hold no nulls here, unlike
      // refreshEnemies, which skips them.
      actorList.get(i).finalize();
    }
    actorList.clear();
    // The controller is released after the actors and before the superclass saves.
    controller.release();
    super.saveSettings();
  }

  @Override
  public void setPhase(int aPhase) {
    super.setPhase(aPhase);
    // Every phase change re-runs button layout, so button positions always follow the phase.
    layoutResultButtons();
  }
  
  @Override
  public void setPurchase(String s) {
    int series = getSeries();
    // Only series 2 reacts to purchases; other series ignore every id.
    if (series == 2) {
      if (s.equals("battle_of_285_2_guard_num_n")) {
        this.setSettingInt("gd2", 1);
      } else if (s.equals("battle_of_285_2_ant_health")) {
        this.setSettingBoolean("ath2ava", true);
      } else if (s.equals("battle_of_285_2_tech_num_2")) {
        int ts = getSettingInt("spa2", 1);
        StageScene3 controller = (StageScene3) this.controller;
        // Raises spa2 only when the target value's multiplier beats the current one, so a purchase
        // never lowers it. For example, with spa2 at 6, buying the item mapped to 2 changes
        // nothing unless multiplier(6) < multiplier(2).
        if (controller.getSpecialMultiplier(ts) < controller.getSpecialMultiplier(6)) {
          setSettingInt("spa2", 6);
          this.flushSettings();
        }
        return;
      } else if (s.equals("battle_of_285_2_tech_num_3")) {
        int ts = this.getSettingInt("spa2", 1);
        StageScene3 controller = (StageScene3) this.controller;
        if (controller.getSpecialMultiplier(ts) < controller.getSpecialMultiplier(8)) {
          this.setSettingInt("spa2", 8);
          this.flushSettings();
        }
        return;
      } else if (s.equals("battle_of_285_2_tech_num_n")) {
        int ts = this.getSettingInt("spa2", 1);
        StageScene3 controller = (StageScene3) this.controller;
        if (controller.getSpecialMultiplier(ts) < controller.getSpecialMultiplier(2)) {
          this.setSettingInt("spa2", 2);
          this.flushSettings();
        }
        return;
      } else {
        int ts = this.getSettingInt("spa2", 1);
        StageScene3 controller = (StageScene3) this.controller;
        if (controller.getSpecialMultiplier(ts) < controller.getSpecialMultiplier(1)) {
          this.setSettingInt("spa2", 1);
          this.flushSettings();
        }
        return;
      }
      // Reached only by the gd2 and ath2ava branches; the tech branches flush on their own and
      // return early.
      this.flushSettings();
      return;
    } 
  }

  @Override
  public void setSeries(int aId) {
    // Only series 1 and 2 are accepted; others are ignored without touching the controller.
    if (aId < 1 || aId > 2) {
      return;
    }
    super.setSeries(aId);
    // The old controller is reset before setupController replaces it.
    controller.reset();
    setupController(aId);
  }

  public void setSystemMessage(String aResult) {}

  @Override
  protected boolean handleTouchMove(double x, double y, int id) {
    if (super.handleTouchMove(x, y, id)) {
        return true;
    }

    // In phases 4 and 5, button hits are checked here, and the first hit button consumes the touch
    // before the controller sees it.
    if (phase == 4 || phase == 5) {
        if (retryButton.isHit(x, y)) {
            retryButton.notifyListener();
            return true;
        }

        if (toTitleButton.isHit(x, y)) {
            toTitleButton.notifyListener();
            return true;
        }

        if (shareButton.isHit(x, y)) {
            String text = GameContext.getDefaultStrings().lookupString("tweet_tag");
            if (getSeries() == 2) {
                // Inserts "_2" before the character preceding "(": for "#game (x)", index 4 gives
                // "#game_2 (x)". The text must contain "(" at position 1 or later, or substring
                // throws.
                int index = text.indexOf("(") - 1;
                text = text.substring(0, index) + "_2" + text.substring(index);
            }
            shareText(controller.getStageKey(), text);
            return true;
        }
    }

    // Passes both the raw point and the camera-shifted point; the controller's result decides
    // whether the touch counts as handled.
    Camera cam = getViewCamera();
    return controller.onTap(
        x, y,
        cameraToScreenX(x, cam),
        cameraToScreenY(y, cam),
        id);
  }

  @Override
  protected boolean handleTouchUp(double x, double y, int id) {
    if (super.handleTouchUp(x, y, id)) {
        return true;
    }

    Camera cam = getViewCamera();
    return controller.onDrag(
        x, y,
        cameraToScreenX(x, cam),
        cameraToScreenY(y, cam),
        id);
  }

  /**
   * Perform UI bookkeeping when the loop transitions between phases.
   */
  @Override
  protected final void onPhaseEntered(int phase) {
    // All three buttons are hidden first, so each case only turns on what its phase needs.
    retryButton.setVisible(false);
    toTitleButton.setVisible(false);
    shareButton.setVisible(false);
    switch (phase) {
    case 1:
      // Phase 1 also resets the hit-sound throttle and clears effects before stopping and
      // resetting the timer.
      lastHitTick = 0;
      effects.clear();
      getTimer().stop();
      getTimer().reset();
      break;
    case 2:
      getTimer().stop();
      getTimer().reset();
      break;
    case 3:
      getTimer().stop();
      break;
    case 4:
      // In phase 4, buttons appear only for series 1.
      if (getSeries() == 1) {
        toTitleButton.setVisible(true);
        shareButton.setVisible(true);
      }
      break;
    case 5:
      toTitleButton.setVisible(true);
      getTimer().stop();
      // In phase 5, share and retry need stage above 0, and retry also needs the controller to
      // report finished, matching the row layoutResultButtons builds.
      if (stage > 0) {
        shareButton.setVisible(true);
        if (controller.isFinished()) {
          retryButton.setVisible(true);
        }
      }
      break;
    }
    // The controller is told about the phase only after button visibility is settled.
    controller.onStateChange(phase);
  }

  @Override
  public void loadSettings() {
    super.loadSettings();
    controller.onLoad();
  }

  /**
   * Route resetGame to the controller.
   */
  @Override
  public void resetGame() {
    super.resetGame();
    // The superclass reset runs first; the controller hears onFinish afterwards.
    controller.onFinish();
  }

  @Override
  protected void drawPhaseExtras(GraphicsPainter g) {
    controller.drawHud(g);
  }

  public void requestPhaseChange(int action) {
    // Stops the music right away but only records the action; applyPendingAction performs it
    // later, after the activity is notified.
    getBgmPlayer().stop();
    pendingAction = action;
    ((MainActivity) activity).onActionRequested();
  }
}
