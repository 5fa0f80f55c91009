/*
 * StageScene2 runs a stage-based battle game. It builds the touch buttons, loads and saves which
 * specials are unlocked, and reacts to the phase number held by the BattleView: 0 mode select, 1
 * stage intro, 2 battle, 3 stage clear, 4 ending, 5 defeat. onStop moves the intro to battle, and
 * onPause moves battle to clear or defeat. onStart moves a finished clear screen on to the next
 * stage or the ending. onTap shortens the intro and clear screens and turns taps into attacks.
 * stageCleared is shared by loading, saving, clear handling and button visibility, so onLoad must
 * run before onStateChange or release read it.
 */
package app.mine;

import app.input.ModeSelectScene;
import jp.ne.valrevex.util.andr_applet.BitmapImage;
import jp.ne.valrevex.util.andr_applet.DebugFlags;
import jp.ne.valrevex.util.andr_applet.FontStyle;
import jp.ne.valrevex.util.andr_applet.GameContext;
import jp.ne.valrevex.util.andr_applet.GraphicsPainter;
import jp.ne.valrevex.util.andr_applet.LinearGradientShader;
import jp.ne.valrevex.util.andr_applet.MathUtil2;
import jp.ne.valrevex.util.andr_applet.ObjectList;
import jp.ne.valrevex.util.andr_applet.Overlay;
import jp.ne.valrevex.util.andr_applet.ResourceStrings;
import jp.ne.valrevex.util.andr_applet.RgbColor;
import jp.ne.valrevex.util.andr_applet.game.Camera;
import jp.ne.valrevex.util.andr_applet.game.GameSprite;
import jp.ne.valrevex.util.andr_applet.game.SceneCallback;
import jp.ne.valrevex.util.andr_applet.game.SpriteContainer;

public class StageScene2 implements BattleController {
	private BossEnemy character;
	private BattleView game;
	private WaveSpawner enemyManager;
	private ModeSelectScene modeSelect;
	/**
	 * Twelve unlock flags, one per special. Index 0 is always true after onLoad. Clearing stage i
	 * in normal mode sets index i+1.
	 */
	private boolean[] stageCleared;
	/**
	 * True when the build is not a debug build (set in init). It chooses on-screen buttons and a
	 * 190 px bottom panel over the 30 px one.
	 */
	private boolean usePunchButtons;
	/**
	 * Set when a stage clear records a new special and cleared at the next stage intro.
	 * drawSprites reads it to decide whether to show the "special get" line.
	 */
	private boolean specialUnlocked;
	private DisableCover leftPunch;
	private DisableCover rightPunch;
	private DisableCover leftKick;
	private DisableCover rightKick;
	private DisableCover[] specialButtons;
	/**
	 * 0 is normal mode and any other value is endless, matching the labels chosen in
	 * drawBackground.
	 */
	private int mode;
	private int panelHeight;
	/**
	 * Height of the ground line: draw height minus panelHeight, returned by getLevel.
	 */
	private int groundY;
	/**
	 * These input flags are read only by onTap's non-button branch and are all reset by onFinish.
	 */
	private boolean upHeld;
	private boolean sideHeld;
	private boolean downHeld;
	private boolean leftRightEnabled;
	private boolean mouseLeftHeld;
	private boolean jumpHeld;
	private boolean spinHeld;
	private boolean fireHeld;
	private boolean stageLocked;
	private boolean bonusActive;
	private boolean kickBlocked;
	private boolean punchBlocked;

	public StageScene2(BattleView battleView) {
		game = battleView;
	}

	/**
	 * The buttons exist only when usePunchButtons was true in init, so leftPunch being null means
	 * there is nothing to remove. The fields keep their references after removal.
	 */
	private final void releaseButtons() {
		if (leftPunch != null) {
			game.removeLayer(leftPunch);
			game.removeLayer(rightPunch);
			game.removeLayer(leftKick);
			game.removeLayer(rightKick);
			for (int i = specialButtons.length - 1; i >= 0; i--) {
				game.removeLayer(specialButtons[i]);
			}
		}
	}

	@Override
	public SpriteContainer getCanvasLayer() {
		return character;
	}

	@Override
	public void drawBackground(GraphicsPainter g) {
		ResourceStrings s = GameContext.getStrings();
		g.applyPaintStyle(new FontStyle(FontStyle.BOLD, 20));
		// The stage number is shown from 1, and it and the mode label are right-aligned 8 px from
		// the right edge.
		String str = s.lookupString("stage") + " " + (game.getStage() + 1);
		g.drawStrokedTextAt(str, game.getDrawWidth() - g.measureText(str) - 8, 52, RgbColor.white, RgbColor.black, 2);
		str = s.lookupString(mode == 0 ? "mode_normal" : "mode_endless");
		g.drawStrokedTextAt(str, game.getDrawWidth() - g.measureText(str) - 8, 80, RgbColor.white, RgbColor.black, 2);
	}

	/**
	 * Draws the stage-clear screen from the tick count c. For c below 30 a dark panel rises 8 px
	 * per tick to h-240, and after 570 it sinks again. The figure is shown from 31 to 569. The
	 * text is shown from 61 to 539.
	 */
	@Override
	public void drawSprites(GraphicsPainter g) {
		int w = game.getDrawWidth();
		int h = game.getDrawHeight();
		int c = game.getCount();
		do {
			if (30 < c && c < 570) {
				int[] x = {-12, -6, 1, -8, 1, 0, 1, 10, 8, 6, 12};
				int[] y = {20, 12, 2, -1, 4, -8, -15, -8, -18, 12, 20};
				int x0 = w / 3;
				if (c < 60) {
					// The figure slides in from the right at 18 px per tick. At c=31 it sits at
					// w/3 + 29*18 = w/3 + 522 and reaches w/3 at c=60. After 540 it slides out the
					// same way.
					x0 += (60 - c) * 18;
				} else if (540 < c) {
					x0 += (c - 540) * 18;
				}
				g.setColorStyle(character.getColor());
				boolean b = character.isMirrored();
				// Mirroring is turned off only for this drawing so the figure always faces the
				// same way, then restored for the sprite's normal drawing.
				character.setMirrored(false);
				character.drawShapeWith(g, x, y, x0, h / 2, 8.);
				character.setMirrored(b);
			}
			int y0 = h - 240;
			if (c < 30) {
				y0 = h - c * 8;
			} else if (570 < c) {
				y0 += (c - 570) * 8;
			}
			// At c=0 the panel top equals h, so there is nothing to fill and the gradient is
			// skipped.
			if (y0 != h) {
				g.setShaderPaint(new LinearGradientShader(0.0F, y0, new RgbColor(0, 0, 0, 80), 0.0F, h, RgbColor.black));
				g.fillRect(0, y0, w, h - y0);
				g.setShaderPaint(null);
			}
			if (60 < c && c < 540) {
				int i = game.getStage();
				ResourceStrings s = GameContext.getStrings();
				g.setColorStyle(RgbColor.white);
				g.applyPaintStyle(new FontStyle(18));
				// Stage numbers keep growing in endless mode, so the clear text key wraps every 11
				// stages.
				String[] text = s.lookupString("stage_clear" + i % 11).split("\n");
				for (int j = 0; j < text.length; j++) {
					g.drawTextCentered(text[j], w / 2, h - 170 + j * 40);
				}
				if (mode == 0) {
					// In button mode the line appears only if this clear unlocked a special.
					// Without buttons it appears while character reports no used special. In both
					// cases it waits until c passes 240.
					if (((usePunchButtons && specialUnlocked) || (!usePunchButtons && !character.isAnySpecialUsed()))
							&& 240 < c) {
						c += 25;
						// Offsetting c by 25 sets the blink phase. The line is hidden when
						// (c+25)%50 is 0 to 5, so at c=275 the sum is 300 and the line is hidden
						// for 6 of every 50 ticks.
						if (5 < c % 50) {
							g.applyPaintStyle(new FontStyle(14));
							String str2;
							if (usePunchButtons) {
								// In button mode the name of the special for stage i+1 is put into
								// the "$s" slot of the message.
								str2 = s.lookupString("special_get").replace("$s", s.lookupString("special_" + (i + 1)));
							} else {
								str2 = s.lookupString("special" + (i + 1));
							}
							g.drawTextCentered(str2, w / 2, h - 20);
						}
					}
				}
			}
		} while (false);
	}

	@Override
	public void drawForeground(GraphicsPainter g) {

	}

	/**
	 * Scans the enemy list each call to choose the next phase. Defeat, when character is expired,
	 * takes priority. Otherwise the stage is cleared once every remaining sprite has its pass flag
	 * and the player still has HP.
	 */
	@Override
	public void onPause() {
		ObjectList<GameSprite> children = game.getEnemies();
		boolean hasPassEnemy = false;
		boolean hasActiveEnemy = false;
		for (int i = children.size() - 1; i >= 0; i--) {
			GameSprite target = children.get(i);
			if (target != null) {
				if (!hasPassEnemy) {
					// Despite its name, this becomes true as soon as any sprite lacks the pass
					// flag, and it stays true.
					hasPassEnemy = !target.hasPassFlag();
				}
				if (target.getHp() > 0) {
					hasActiveEnemy = true;
				}
			}
		}
		Overlay titleSprite = game.getOverlayAt(0);
		// The text overlay in slot 0, such as the bonus message from claimBonus, is dropped once
		// its own count passes 120.
		if (titleSprite != null && 120 < titleSprite.getCount()) {
			game.setOverlayAt(null, 0);
		}
		if (!hasActiveEnemy) {
			GameContext.getBgmPlayer().stopBgm();
		}
		if (character.isExpired()) {
			// 敵に倒された場合
			this.game.setPhase(5);
		} else if (!hasPassEnemy && character.getHp() > 0) {
			this.game.setPhase(3);
		}
	}

	@Override
	public String getStageKey() {
		boolean allClear = (mode == 0 && game.getPhase() == 4);
		boolean japanese = game.isJapaneseLang();
		ResourceStrings s = GameContext.getStrings();
		// Japanese text uses full-width brackets around the app name. The ASCII form adds a
		// trailing space instead.
		String text = ((japanese ? "【" : "[") + s.lookupString("app_name") + (japanese ? "】" : "] ")).replace("\n", "");
		text += s.lookupString(mode == 0 ? (allClear ? "tweet_clear_text" : "tweet_text") : "tweet_endless_text");
		// The number is stage*285 + dead enemies, where 285 is the per-stage sprite count from
		// bindObjects. Stage index 2 with 40 dead gives 610, and a full normal clear is fixed at
		// 3135, which is 11*285.
		text = text.replace("$n", ("" + (allClear ? 3135 : game.getStage() * 285 + game.getDeadEnemyNum())));
		return text;
	}

	@Override
	public void drawHud(GraphicsPainter g) {

	}

	@Override
	public void onFinish() {
		game.setStage(0);
		mode = 0;
		mouseLeftHeld = upHeld = fireHeld = punchBlocked = jumpHeld = kickBlocked = downHeld = spinHeld = sideHeld = stageLocked = false;
		bonusActive = false;
		MovingTarget.setEnabled(true);
		this.game.setPhase(0);
	}

	@Override
	public void updateOverlay() {
		if (leftPunch == null) {
			return;
		}
		int w = game.getDrawWidth();
		int h = game.getDrawHeight();
		int x0 = w / 2;
		leftPunch.centerAt(90, h - 135);
		rightPunch.centerAt(w - 90, h - 135);
		leftKick.centerAt(90, h - 45);
		rightKick.centerAt(w - 90, h - 45);
		for (int i = 0; i < specialButtons.length; i++) {
			// Specials form a grid 4 wide with 60 px spacing. Button 5 is column 1, row 1, so it
			// is centred at (x0-30, h-90). The 12 buttons fill rows at h-150, h-90 and h-30.
			specialButtons[i].centerAt(x0 - 90 + i % 4 * 60, h - 180 + 30 + MathUtil2.abs(i / 4) * 60);
		}
	}

	public int getMode() {
		return mode;
	}

	public boolean allStagesCleared() {
		// Without on-screen buttons every stage counts as cleared.
		if (!usePunchButtons) {
			return true;
		}
		for (int i = 0; i < stageCleared.length; i++) {
			if (!stageCleared[i]) {
				return false;
			}
		}
		return true;
	}

	public boolean isStageReady() {
		return enemyManager.isActive();
	}

	public void claimBonus() {
		// A bonus first adds power while HP is below max. Only at full HP does it try
		// takeUsedSpecial, and on success it re-enables only the special buttons that the
		// character does not report as used. If neither applies it returns with no sound or
		// message.
		if (character.getHp() < character.getMaxHp()) {
			character.addPower(1);
		} else if (character.takeUsedSpecial()) {
			if (usePunchButtons) {
				for (int i = 0; i < specialButtons.length; i++) {
					specialButtons[i].setEnabled(!character.isSpecialUsed(i));
				}
			}
		} else {
			return;
		}
		this.game.addSoundEffect("kinoko");
		Overlay o = new Overlay(new FontStyle(FontStyle.BOLD, 22), GameContext.getStrings().lookupString("endless_bonus"), true,
				character.getScreenX(), character.getScreenY() - 50);
		o.setAutoRemove(false);
		o.setTextColor(new RgbColor(240, 120, 0));
		// The bonus text is not auto-removed and rises 0.7 px per tick until onPause clears slot 0
		// after 120 ticks.
		o.setVelocityY(-0.7);
		this.game.setOverlayAt(o, 0);
	}

	public void setStageFlag(boolean b) {
		enemyManager.setActive(b);
	}

	public void setMode(int i) {
		mode = i;
	}

	@Override
	public boolean handleEvent(GraphicsPainter g, int left, int top, int width, int height) {
		return false;
	}

	@Override
	public int getState() {
		return panelHeight;
	}

	@Override
	public SceneCallback getTimer() {
		return enemyManager;
	}

	@Override
	public void init() {
		game.setPhaseAfterOpening(1);
		// The panel is 190 px with buttons and 30 px without. On an 800 px tall screen with
		// buttons, groundY becomes 610.
		panelHeight = (usePunchButtons = !DebugFlags.isDebug()) ? 190 : 30;
		groundY = game.getDrawHeight() - panelHeight;
		game.setMaxStage(11);
		character = new BossEnemy();
		if (usePunchButtons) {
			// Old buttons are removed before new ones are made, so calling init again does not
			// stack duplicate layers.
			releaseButtons();
			leftPunch = new DisableCover(new BitmapImage("left_punch.png"), 1);
			rightPunch = new DisableCover(new BitmapImage("right_punch.png"), 1);
			leftKick = new DisableCover(new BitmapImage("left_kick.png"), 1);
			rightKick = new DisableCover(new BitmapImage("right_kick.png"), 1);
			game.addLayer(leftPunch);
			game.addLayer(rightPunch);
			game.addLayer(leftKick);
			game.addLayer(rightKick);
			// There is one special button per unlock flag, loaded as sp0 to sp11, matching the 12
			// entries of stageCleared.
			specialButtons = new DisableCover[12];
			for (int i = 0; i < specialButtons.length; i++) {
				specialButtons[i] = new DisableCover(new BitmapImage("sp" + i + ".png"), 1);
				game.addLayer(specialButtons[i]);
			}
		}
		enemyManager = new WaveSpawner();
	}

	@Override
	public void setLocale(String locale) {
	}

	@Override
	public void drawBack(GraphicsPainter g) {
	}

	@Override
	public boolean isPlaying() {
		return false;
	}

	@Override
	public void update() {
	}

	@Override
	public boolean isFinished() {
		return mode == 0;
	}

	@Override
	public void bindEnemies(ObjectList<GameSprite> children) {
		enemyManager.spawnPattern(game.getStage(), children);
	}

	@Override
	public void drawFront(GraphicsPainter g) {
		int w = game.getDrawWidth();
		int h = game.getDrawHeight();
		ResourceStrings s = GameContext.getStrings();
		g.applyPaintStyle(new FontStyle(FontStyle.BOLD, 64));
		String text = s.lookupString("gameover");
		g.drawTextWithOutline(text, w / 2, h / 4, RgbColor.red, RgbColor.black);
		g.applyPaintStyle(new FontStyle(FontStyle.BOLD, 24));
		text = s.lookupString("gameover_defeated").replace("$n", ("" + (game.getStage() * 285 + game.getDeadEnemyNum())));
		g.drawTextWithOutline(text, w / 2, h / 2, RgbColor.red, RgbColor.black);
	}

	@Override
	public void release() {
		// Nothing is saved when settings are missing or disabled.
		if (this.game.getSettings() == null || !this.game.getSettings().isEnabled()) {
			return;
		}
		this.game.setSettingBoolean("isLeftRightEnabled", leftRightEnabled);
		this.game.setSettingInt("data_version", 1);
		// Index 0 is always unlocked by onLoad, so saving starts at 1. Writing data_version 1
		// tells onLoad the keys use the current index layout.
		for (int i = 1; i < stageCleared.length; i++) {
			this.game.setSettingBoolean("special" + i, stageCleared[i]);
		}
	}

	@Override
	public void bindObjects(ObjectList<GameSprite> children) {
		for (int i = 0; i < 285; i++) {
			// Each stage gets 285 targets numbered 0 to 284, and only the last one gets type 1.
			MovingTarget target = new MovingTarget(0.0, 0.0, i == 284 ? 1 : 0, i);
			children.add(target);
		}
	}

	@Override
	public void reset() {
		releaseButtons();
	}

	@Override
	public void onStateChange(int state) {
		if (usePunchButtons && leftPunch != null) {
			// Buttons are shown only during battle (state 2). A special is shown only if unlocked,
			// and in endless mode it is enabled only while character does not report it as
			// used.
			boolean visible = state == 2;
			leftPunch.setVisible(visible);
			rightPunch.setVisible(visible);
			leftKick.setVisible(visible);
			rightKick.setVisible(visible);
			for (int i = 0; i < specialButtons.length; i++) {
				specialButtons[i].setVisible(visible && stageCleared[i]);
				specialButtons[i].setEnabled(mode == 0 || !character.isSpecialUsed(i));
			}
		}
		int i = game.getStage();
		switch (state) {
			case 0:
				modeSelect = new ModeSelectScene();
				this.game.setEvent(modeSelect);
				break;
			case 1:
				// 開始
				modeSelect = null;
				specialUnlocked = false;
				// The intro title starts with a fully transparent fill and a grey edge. onStop
				// blinks and fades it through the same slot 0.
				Overlay o = new Overlay(new FontStyle(FontStyle.BOLD, 32), GameContext.getStrings().lookupString("stage") + " " + (i + 1), true,
						game.getDrawWidth() / 2, game.getDrawHeight() / 2);
				o.setColor(0, 0, 0, 0);
				o.setAutoRemove(false);
				o.setEdgeColor(new RgbColor(70, 70, 70));
				this.game.setOverlayAt(o, 0);
				GameContext.getBgmPlayer().stopBgm();
				// The wave pattern index wraps every 11 stages, like the clear text.
				enemyManager.deactivate(i % 11);
				this.game.refreshEnemies();
				character.resetState();
				this.game.setBodyColor(character);
				break;
			case 2:
				// 戦闘開始
				String text = "stage" + GameContext.getRandom().nextInt(6);
				GameContext.getBgmPlayer().playBgm(text, true);
				break;
			case 3:
				// ステージクリア
				this.game.clearQueues();
				this.game.clearEnemies();
				GameContext.getBgmPlayer().playBgm("stage_clear", true);
				// Only a normal-mode clear with no special reported used by character unlocks the
				// next special. It is written to settings and flushed at once, so it survives even
				// if release never runs. After stage index 10, i+1 is 11, the last valid entry.
				if (mode == 0 && !character.isAnySpecialUsed()) {
					stageCleared[i + 1] = true;
					specialUnlocked = true;
					this.game.setSettingBoolean("special" + (i + 1), true);
					this.game.flushSettings();
				}
				break;
			case 5:
				// 敗北
				GameContext.getBgmPlayer().stopBgm();
				character.clearChildren();
				this.game.clearQueues();
				this.game.addSoundEffect("gaan");
				break;
		}
	}

	@Override
	public void onResume() {
	}

	@Override
	public void setPaused(boolean paused) {
	}

	@Override
	public boolean onTap(double x, double y, double viewX, double viewY, int id) {
		int phase = this.game.getPhase();
		switch (phase) {
			case 1: {
				// After 20 ticks a tap jumps the intro count to 120, which onStop treats as the
				// end of the intro.
				if (20 < this.game.getCount()) {
					this.game.setCount(120);
				}
				break;
			}
			case 2: {
				// アクション
				if (this.character.getHp() == 0) {
					break;
				}
				int specialIndex = 0;
				// Left buttons aim at x=0 and right buttons aim 10 px right of the player. Kick
				// buttons queue a kick and stop there. Punch buttons and taps that hit nothing
				// fall through to queuePunch.
				if (usePunchButtons) {
					boolean found = false;
					if (leftPunch.isHit(x, y)) {
						// 左パンチ
						character.updateDirection(0);
					} else if (leftKick.isHit(x, y)) {
						// 左キック
						character.updateDirection(0);
						this.character.queueKick();
						break;
					} else if (rightPunch.isHit(x, y)) {
						// 右パンチ
						character.updateDirection(character.getScreenX() + 10);
					} else if (rightKick.isHit(x, y)) {
						// 右キック
						character.updateDirection(character.getScreenX() + 10);
						this.character.queueKick();
						break;
					} else {
						for (int j = 0; j < specialButtons.length; j++) {
							if (specialButtons[j].isHit(x, y)) {
								// 特殊ボタン
								if (character.tryUseSpecial(j)) {
									for (int k = 0; k < specialButtons.length; k++) {
										specialButtons[k].setEnabled(false);
									}
								} else {
									this.game.addSoundEffect("beep");
								}
								found = true;
								break;
							}
						}
						if (found) {
							break;
						}
						character.updateDirection(0);
					}
					character.queuePunch();
					break;
				}
				boolean debug = this.game.isDebugMode();
				boolean special = this.game.isSpecialMode();
				if (leftRightEnabled && debug && special) {
					this.game.setMouseMiddlePressed(true);
				}
				// Without buttons the special is chosen from the held-input flags, in the order
				// the branches are tested. Index 0 is the fallback, and a refused special beeps.
				if (this.game.canContinue()) {
					if (bonusActive && punchBlocked) {
						specialIndex = 6;
						if (character.tryUseSpecial(specialIndex)) {
							break;
						}
					} else if (stageLocked && downHeld) {
						specialIndex = 9;
						if (character.tryUseSpecial(specialIndex)) {
							break;
						}
					} else if (bonusActive && this.sideHeld) {
						specialIndex = 11;
						if (character.tryUseSpecial(specialIndex)) {
							break;
						}
					} else {
						if (this.character.tryUseSpecial(specialIndex)) {
							break;
						}
					}
					this.game.addSoundEffect("beep");
					break;
				}
				if (debug) {
					if (mouseLeftHeld) {
						specialIndex = 1;
						if (character.tryUseSpecial(specialIndex)) {
							break;
						}
					} else if (bonusActive && this.spinHeld) {
						specialIndex = 10;
						if (character.tryUseSpecial(specialIndex)) {
							break;
						}
					} else if (this.upHeld) {
						specialIndex = 2;
						if (character.tryUseSpecial(specialIndex)) {
							break;
						}
					} else if (bonusActive) {
						specialIndex = 3;
						if (character.tryUseSpecial(specialIndex)) {
							break;
						}
					} else if (stageLocked && this.jumpHeld) {
						specialIndex = 7;
						if (character.tryUseSpecial(specialIndex)) {
							break;
						}
					} else {
						this.character.queuePunch();
						break;
					}
				} else if (special) {
					if (fireHeld) {
						specialIndex = 4;
						if (character.tryUseSpecial(specialIndex)) {
							break;
						}
					} else if (stageLocked) {
						specialIndex = 5;
						if (character.tryUseSpecial(specialIndex)) {
							break;
						}
					} else if (bonusActive && kickBlocked) {
						specialIndex = 8;
						if (character.tryUseSpecial(specialIndex)) {
							break;
						}
					} else {
						this.character.queueKick();
						break;
					}
				} else {
					// With neither debug nor special mode set the tap does nothing, with no beep.
					break;
				}
				this.game.addSoundEffect("beep");
				break;
			}
			case 3: {
				// ステージクリア
				if (20 < this.game.getCount()) {
					// A tap on the clear screen after 20 ticks skips to count 600, which onStart
					// uses to advance the stage.
					this.game.setCount(600);
				}
				break;
			}
		}
		return false;
	}

	@Override
	public GameSprite getPlayer() {
		return null;
	}

	@Override
	public GameSprite getTarget() {
		return null;
	}

	@Override
	public void drawOverlay(GraphicsPainter g) {
		int w = game.getDrawWidth();
		int h = game.getDrawHeight();
		ResourceStrings s = GameContext.getStrings();
		g.applyPaintStyle(new FontStyle(FontStyle.BOLD, 36));
		g.drawTextWithOutline(s.lookupString("clear"), w / 2, h / 3, RgbColor.orange, RgbColor.black);
		g.applyPaintStyle(new FontStyle(24));
		g.drawTextWithOutline(s.lookupString("ending1"), w / 2, h * 3 / 5, RgbColor.white, RgbColor.black);
	}

	@Override
	public int getLevel() {
		return groundY;
	}

	/**
	 * Runs the intro blink on a 30-tick cycle: at step 0 the title is hidden, and at step 10 it is
	 * shown in opaque white. After count 90, step 10 fades it from white to transparent over 10
	 * ticks instead. Count 120 starts the battle.
	 */
	@Override
	public void onStop() {
		int c = game.getCount();
		Overlay o = game.getOverlayAt(0);
		switch (c % 30) {
			case 0:
				o.setColor(0, 0, 0, 0);
				o.setShown(false);
				break;
			case 10:
				if (90 < c) {
					o.fadeColor(0xff, 0xff, 0xff, 0xff, 0xff, 0xff, 0xff, 0x00, 0x00, 0x00, 0x00, 10);
				} else {
					o.setColor(0xff, 0xff, 0xff, 0xff);
					o.setShown(true);
				}
				break;
		}
		if (120 <= c) {
			game.setPhase(2);
		}
	}

	@Override
	public void onStart() {
		// At count 600 the stage advances. Only normal mode stops after the 11th stage and goes to
		// the ending (phase 4). Endless mode keeps returning to phase 1, which is why stage
		// indexes are taken modulo 11 elsewhere.
		if (600 <= this.game.getCount()) {
			this.game.setStage(this.game.getStage() + 1);
			if (this.game.getStage() == 11 && mode == 0) {
				// 最終ステージクリア
				this.game.setPhase(4);
			} else {
				this.game.setPhase(1);
			}
		}
	}

	@Override
	public void setCamera(Camera camera) {

	}

	@Override
	public void onLoad() {
		// A missing version reads as 0, meaning saves in the older key layout.
		int version = this.game.getSettingInt("data_version", 0);
		stageCleared = new boolean[12];
		for (int i = 0; i < stageCleared.length; i++) {
			if (i == 0) {
				stageCleared[i] = true;
			} else {
				int index = i;
				// 旧バージョンの場合
				if (version == 0) {
					// For version 0 saves, keys special4 to special6 load one index higher,
					// special7 loads into index 11 and special11 into index 4. For example,
					// "special5" fills stageCleared[6], and other keys keep their own index.
					if (index == 4 || index == 5 || index == 6) {
						index++;
					} else if (index == 7) {
						index = 11;
					} else if (index == 11) {
						index = 4;
					}
				}
				stageCleared[index] = this.game.getSettingBoolean("special" + i, false);
			}
		}
		// The flags are rewritten in the current layout with the version and flushed right away,
		// so the next load reads the keys directly.
		for (int i = 1; i < stageCleared.length; i++) {
			this.game.setSettingBoolean("special" + i, stageCleared[i]);
		}
		this.game.setSettingInt("data_version", 1);
		this.game.flushSettings();
		leftRightEnabled = this.game.getSettingBoolean("isLeftRightEnabled", true);
	}

	@Override
	public boolean onDrag(double x, double y, double viewX, double viewY, int id) {
		switch (id) {
			case 0:
			case 2:
				// Releases from pointers 0 and 2 clear the middle-press flag that onTap can set.
				this.game.setMouseMiddlePressed(false);
				break;
		}
		return false;
	}

	@Override
	public void grantReward() {

	}
}
