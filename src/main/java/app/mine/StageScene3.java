/*
 * Runs one battle game mode on behalf of the host BattleView. It builds the touch buttons, steps
 * through numbered host phases (101 opening and world select, 1 intro, 2 battle, 3 stage clear, 4
 * ending, 5 game over, 0 and 100 title) and draws the HUD, story dialogs and clear screen for
 * each. onStateChange sets up every phase and the button visibility, onStop moves the intro
 * through subState 0 (text overlays), 1 (boss story) and 10 (stage label blink) before it switches
 * to phase 2, and onTap routes taps by phase. Progress lives in host settings: cleared stages
 * per world, unlocked specials, the button strip position and a daily special-use count. init must
 * run first, because it allocates the lists and buttons every other callback reads.
 */
package app.mine;

import app.game.objects.CrowSprite;
import app.input.EndingScene;
import app.input.OpeningEvent;
import app.input.TitleScene;
import app.stage.Boss;
import app.stage.Boss2;
import app.stage.Boss2Enemy;
import app.stage.BossBase;
import app.stage.BossCharger;
import app.stage.BossEnemy;
import app.stage.BossEnemy2;
import app.stage.BossEnemy3;
import app.stage.BossGreenGuy;
import app.stage.BossStage;
import app.stage.BossStage2;
import app.stage.HaniwaBoss;
import app.stage.KickBoss;
import app.stage.MultiBoss;
import billing.ui.Button;
import jp.ne.valrevex.util.andr_applet.BitmapImage;
import jp.ne.valrevex.util.andr_applet.CalendarWrapper;
import jp.ne.valrevex.util.andr_applet.FontStyle;
import jp.ne.valrevex.util.andr_applet.GameContext;
import jp.ne.valrevex.util.andr_applet.GraphicsPainter;
import jp.ne.valrevex.util.andr_applet.LinearGradientShader;
import jp.ne.valrevex.util.andr_applet.MessageDialog;
import jp.ne.valrevex.util.andr_applet.ObjectList;
import jp.ne.valrevex.util.andr_applet.Overlay;
import jp.ne.valrevex.util.andr_applet.ResourceStrings;
import jp.ne.valrevex.util.andr_applet.RgbColor;
import jp.ne.valrevex.util.andr_applet.StringAccumulator;
import jp.ne.valrevex.util.andr_applet.UnitConverter;
import jp.ne.valrevex.util.andr_applet.Widget;
import jp.ne.valrevex.util.andr_applet.game.AnimatedIcon;
import jp.ne.valrevex.util.andr_applet.game.Camera;
import jp.ne.valrevex.util.andr_applet.game.CoinCounter;
import jp.ne.valrevex.util.andr_applet.game.GameSprite;
import jp.ne.valrevex.util.andr_applet.game.SpriteContainer;
import jp.ne.valrevex.util.andr_applet.game.MovableObject;

/**
 * All state sits in instance fields that the host callbacks share, so the meaning of a field often
 * depends on the current host phase and subState.
 */
public class StageScene3 implements BattleController {

	/**
	 * Index of the first special button shown in the four-slot strip. It is static, so every
	 * instance shares it, and onTap saves it to "sp_button_index2" on the clear screen.
	 */
	private static int spButtonIndex;

	private BattleView host;

	/**
	 * Set to 0 in init and not reassigned in this class; onTap only handles battlefield taps
	 * whose sy is below this value.
	 */
	private int groundY;

	/**
	 * setDisabled on this and the special buttons marks the current selection, not whether it can
	 * be tapped: the selected attack is shown disabled and all others enabled.
	 */
	private DisableCover punchButton;

	/**
	 * Enabled while the player can guard; a tap or a two-finger touch starts charging and
	 * onDrag ends it.
	 */
	private DisableCover guardButton;
	/**
	 * Each button's description holds its special code, the image index plus 100, which
	 * setSelectedSpecial and onTap parse back with Integer.parseInt.
	 */
	private ObjectList<DisableCover> specialButtons;
	private PointerIcon scrollLeftButton;
	private PointerIcon scrollRightButton;
	private AnimatedIcon bottomButton;

	private BattleCharacter player;
	private StageScene stageWorld;
	private CoinCounter coinCounter;

	private OpeningEvent openingEvent;
	private TitleScene currentEvent;
	private boolean goudaStoryPlayed;

	/**
	 * Ten overlay slots: slot 0 holds the blinking world title, slots from 1 hold story or
	 * tutorial lines. Empty slots stay null and every loop skips them.
	 */
	private Overlay[] messages;

	/**
	 * Vertical offset added to the camera; init sets it to 110.
	 */
	private int baseY;

	/**
	 * 0 means the punch is selected; any other value is a special code (image index plus 100).
	 */
	private int selectedSpecial;

	private Button skipButton;

	private Button nextButton;

	private Button retryButton;

	private Button backToSelectButton;

	private BossEnemy2 boss;
	private CrowSprite bossCutinActor;

	/**
	 * Height in pixels of the dark band drawn up from the bottom edge, kept between 0 and 240 by
	 * updateSlide; slideSpeed is +8, -8 or 0 per frame.
	 */
	private int slideOffset;
	private int slideSpeed;

	/**
	 * waitingForTap holds a story page until the boss cut-in finishes; stageFinished makes
	 * onPause stop the music and timer only once per battle.
	 */
	private boolean waitingForTap;
	private boolean stageFinished;

	private int screenWidth;
	private int screenHeight;

	/**
	 * Story steps: 0 slides the band in and builds the actors, 1 shows dialog pages indexed by
	 * storyStep, 2 slides the band out.
	 */
	private int storyPhase;
	/**
	 * When set, drawBack darkens the whole screen during subState 0.
	 */
	private boolean dimmed;

	/**
	 * Decoded from the host stage id, which is world * 100 + stage, with stageIndex counted from
	 * 0.
	 */
	private int worldIndex;
	private int stageIndex;
	/**
	 * 0 for the text intro, 1 for the boss story, 10 for the stage label blink; setSubState also
	 * resets the host frame count.
	 */
	private int subState;

	/**
	 * Both are set in phase 1 to the daily count plus getSpecialBonus; a tap with a special
	 * decrements specialUsesLeft.
	 */
	private int specialUseMax;
	private int specialUsesLeft;

	/**
	 * Story-only copies of the player and the boss, drawn at scale 6 in the dialog and never added
	 * to the stage.
	 */
	private BattleCharacter storyActor;
	private BitmapImage specialImage;
	private BitmapImage demoImage;
	private BossEnemy2 storyTarget;

	private String specialText;
	private Button backToBeginningButton;
	private Button endingButton;
	private int storyStep;
	private ObjectList<MovableObject> effects;
	private BitmapImage tapImage;
	/**
	 * Spread strip position saved while the tutorial forces the strip to 0; -1 means nothing is
	 * saved.
	 */
	private int savedSpIndex;
	/**
	 * Score that is mirrored into coinCounter and put into the share and game-over texts.
	 */
	private int totalScore;

	public StageScene3(BattleView host) {
		this.host = host;
	}

	/**
	 * Adds count to today's stored special-use count, writes the new total back and returns it.
	 */
	private final int saveSpecialCount(int count) {
		// loadSpecialCount returns 0 for a value saved on another day, so the running total starts
		// again from count each day.
		int specialCount = loadSpecialCount() + count;
		// the count's digits are interleaved with today's date, so the saved value is only valid for that day
		CalendarWrapper calendarWrapper = new CalendarWrapper();
		int year = calendarWrapper.getYear();
		int month = calendarWrapper.getMonth();
		int date = calendarWrapper.getDayOfMonth();
		StringAccumulator sb = new StringAccumulator();
		// Positions 0, 3, 6, 9 and 11 hold the count digits from ten-thousands to units, 1 and 8
		// the month, 2, 5, 7 and 10 the year, 4 and 12 the day. A count of 123 puts 0, 0, 1, 2, 3
		// in the count positions, and only five count digits are kept.
		sb.appendInt(UnitConverter.toInt(specialCount / 10000) % 10);
		sb.appendInt(UnitConverter.toInt(month / 10));
		sb.appendInt(UnitConverter.toInt(year / 1000) % 10);
		sb.appendInt(UnitConverter.toInt(specialCount / 1000) % 10);
		sb.appendInt(UnitConverter.toInt(date / 10));
		sb.appendInt(UnitConverter.toInt(year / 100) % 10);
		sb.appendInt(UnitConverter.toInt(specialCount / 100) % 10);
		sb.appendInt(UnitConverter.toInt(year / 10) % 10);
		sb.appendInt(month % 10);
		sb.appendInt(UnitConverter.toInt(specialCount / 10) % 10);
		sb.appendInt(year % 10);
		sb.appendInt(specialCount % 10);
		sb.appendInt(date % 10);
		// Flushed at once, so the new total survives if the app stops before the next settings
		// write.
		host.setSettingString("sp2l", sb.toString());
		host.flushSettings();
		return specialCount;
	}

	/**
	 * Nulls the slots instead of reallocating the array, so its length stays 10 and the loops over
	 * messages keep working.
	 */
	private final void clearMessages() {
		int i = this.messages.length - 1;
		while (i >= 0) {
			this.messages[i] = null;
			i--;
		}
	}

	/**
	 * Builds every button and adds it to the host. init, setLocale and onLoad call
	 * it, so labels pick up the current strings.
	 */
	private final void createButtons() {
		ResourceStrings rs = GameContext.getStrings();
		// Without the common strings no labels can be made, so any existing buttons stay in place
		// untouched.
		if (rs == null) {
			return;
		}
		// A non-null skipButton means an earlier set exists; it is removed first so the host never
		// holds two copies of a button.
		if (skipButton != null) {
			host.removeView(punchButton);
			host.removeView(guardButton);

			host.removeView(skipButton);
			host.removeView(retryButton);
			host.removeView(nextButton);
			host.removeView(backToSelectButton);
			host.removeView(backToBeginningButton);
			host.removeView(endingButton);
			host.removeView(scrollLeftButton);
			host.removeView(scrollRightButton);
			host.removeView(bottomButton);
			for (int i = specialButtons.size() - 1; i >= 0; i--) {
				host.removeView(specialButtons.get(i));
			}
			specialButtons.clear();
		}

		skipButton = new Button(rs.lookupString("skip"));
		host.addView(skipButton);

		retryButton = new Button(rs.lookupString("retry"));
		// Only retry has a listener; the other buttons are found by hit tests in onTap.
		retryButton.setListener(new TimedPhaseAction());
		host.addView(retryButton);

		nextButton = new Button(rs.lookupString("next"));
		host.addView(nextButton);
		backToSelectButton = new Button(rs.lookupString("back_to_select"));
		host.addView(backToSelectButton);
		backToBeginningButton = new Button(rs.lookupString("back_to_beginning"));
		host.addView(backToBeginningButton);
		endingButton = new Button(rs.lookupString("ending"));
		host.addView(endingButton);

		punchButton = new DisableCover(new BitmapImage("punch2.png"), 2);
		// Starts disabled because selectedSpecial starts at 0, which marks the punch as selected.
		punchButton.setDisabled(true);
		host.addView(punchButton);

		guardButton = new DisableCover(new BitmapImage("guard.png"), 2);
		host.addView(guardButton);
		// Special 0 is always offered; the others only once their "special" + i setting is true.
		// For example, an unlocked index 3 loads sp2_3.png and gets the code 103.
		for (int i = 0; i < 50; i++) {
			if (i == 0 || host.getSettingBoolean("special" + i, false)) {
				DisableCover sb = new DisableCover(new BitmapImage("sp2_" + i + ".png"), 2);
				sb.setDescription("" + (i + 100));
				this.specialButtons.add(sb);
				host.addView(sb);
			}
		}
		scrollLeftButton = new PointerIcon(false);
		host.addView(scrollLeftButton);
		scrollRightButton = new PointerIcon(true);
		host.addView(scrollRightButton);
		bottomButton = new AnimatedIcon();
		host.addView(bottomButton);
	}

	/**
	 * Installs a new camera on the host. The first call centers on the origin, shifted down by
	 * baseY: a 800 by 480 view with baseY 110 gives (-400, -130). Later calls keep the current
	 * camera position.
	 */
	private final void centerCamera(boolean isFirst) {
		double cameraX;
		double cameraY;
		Camera c = new Camera();
		if (isFirst) {
			cameraX = -host.getDrawWidth() / 2;
			cameraY = -host.getDrawHeight() / 2 + this.baseY;
		} else {
			Camera viewCamera = host.getViewCamera();
			if (viewCamera != null) {
				cameraX = viewCamera.getX();
				cameraY = viewCamera.getY();
			} else {
				// With no camera yet, the view is placed so that the stage's left limit sits at
				// the horizontal center.
				cameraX = stageWorld.getLeftLimit() - host.getDrawWidth() / 2;
				cameraY = -host.getDrawHeight() / 2 + this.baseY;
			}
		}
		c.setPosition(cameraX, cameraY);
		host.setViewCamera(c);
	}

	private final boolean isSlideAtStart() {
		return this.slideOffset == 0;
	}

	/**
	 * 240 is the same limit that updateSlide clamps to.
	 */
	private final boolean isSlideAtEnd() {
		return this.slideOffset == 240;
	}

	/**
	 * Paints the story and clear-screen band as a gradient from translucent black at its top edge
	 * to solid black at the screen bottom; it does nothing while the band is closed.
	 */
	private final void drawSlideLine(GraphicsPainter g) {
		if (this.slideOffset == 0) {
			return;
		}
		g.setShaderPaint(new LinearGradientShader(0, this.screenHeight - this.slideOffset, new RgbColor(0, 0, 0, 160), 0, this.screenHeight, RgbColor.BLACK));
		g.fillRect(0, this.screenHeight - this.slideOffset, this.screenWidth, this.screenHeight - this.slideOffset);
		// Clearing the shader keeps later fills on this painter in flat color.
		g.setShaderPaint(null);
	}

	/**
	 * Takes punch, guard and all special buttons off the host and empties the list; createButtons
	 * must run again before they can be used.
	 */
	private final void removeSpecialButtons() {
		host.removeView(punchButton);
		host.removeView(guardButton);
		for (int i = specialButtons.size() - 1; i >= 0; i--) {
			host.removeView(specialButtons.get(i));
		}
		specialButtons.clear();
	}

	/**
	 * Moves 8 pixels per frame, so opening or closing the full 240-pixel band takes 30 frames.
	 */
	private final void setSlideDirection(boolean forward) {
		int i = 1;
		if (!forward) {
			i = -1;
		}
		this.slideSpeed = i * 8;
	}

	/**
	 * Static, so changing it moves the strip for every instance; callers must follow it with
	 * updateScrollButtons and layoutSpecialButtons.
	 */
	public static void setSpecialButtonIndex(int index) {
		spButtonIndex = index;
	}

	/**
	 * Sets the intro sub-state and restarts the host frame count at 0, so each sub-state's
	 * timeline in onStop starts from frame 0.
	 */
	private final void setSubState(int state) {
		if (host.getPhase() == 1 && state == 10) {
			host.clearOverlays();
			FontStyle font = new FontStyle(FontStyle.BOLD, 32);
			String str = worldIndex == 0 ? "T - " : worldIndex + " - ";
			Overlay ol = new Overlay(font, str + (stageIndex + 1), true, host.getDrawWidth() / 2, host.getDrawHeight() / 2);
			ol.setStartColor(0, 0, 0, 0);
			ol.setActive(false);
			ol.setShadowColor(new RgbColor(70, 70, 70));
			host.addOverlay(ol);
			// The tutorial painted the player and enemies white for the intro; entering the label
			// blink restores their normal colors.
			if (worldIndex == 0) {
				player.applyBodyColor();
				ObjectList<GameSprite> enemies = host.getEnemies();
				for (int i = enemies.size() - 1; i >= 0; i--) {
					((CreatureActor) enemies.get(i)).applyColor();
				}
			}
		}
		// Assigned after the overlay work, so the phase 1 and state 10 check above only runs on
		// entry to the blink.
		this.subState = state;
		host.setCount(0);
	}

	/**
	 * Ends a story cut-in: the crow sprite is destroyed and, in world 10, a BossStage2 story fight
	 * is ended. onTap calls it when a tap or the skip button arrives while waitingForTap is set.
	 */
	private final void notifyStoryHit(BossEnemy2 characterActor) {
		if (bossCutinActor != null) {
			bossCutinActor.destroy();
		}
		if (worldIndex == 10 && (characterActor instanceof BossStage2)) {
			((BossStage2) characterActor).fastForwardRetreat();
		}
	}

	/**
	 * Moves the band one step and stops it at either end. From offset 232 with speed 8 it reaches
	 * 240, is clamped and its speed is set to 0.
	 */
	private final void updateSlide() {
		if (slideSpeed == 0) {
			return;
		}
		this.slideOffset += this.slideSpeed;
		if (this.slideSpeed > 0) {
			if (240 <= this.slideOffset) {
				this.slideOffset = 240;
			} else {
				return;
			}
		} else if (this.slideOffset > 0) {
			return;
		} else {
			this.slideOffset = 0;
		}
		this.slideSpeed = 0;
	}

	/**
	 * Puts up to four buttons, starting at spButtonIndex, 100 pixels apart to the right of the
	 * left scroll arrow, on the same row that updateOverlay uses.
	 */
	private final void layoutSpecialButtons() {
		int dh = host.getBaseDrawHeight();
		int y = (dh - 90) - 10;
		int x = this.scrollLeftButton.getX() + this.scrollLeftButton.getWidth();
		for (int i = 0; i < this.specialButtons.size() && i < 4; i++) {
			DisableCover b = this.specialButtons.get(spButtonIndex + i);
			if (b != null) {
				b.setPosition(x + (i * 100), y);
			}
		}
	}

	/**
	 * Left is enabled unless the strip is at 0; right is enabled while more than four buttons
	 * exist and the last four are not yet shown. With 7 buttons at index 3, buttons 3 to 6 show
	 * and right is disabled because 3 < 3 fails.
	 */
	private final void updateScrollButtons() {
		this.scrollLeftButton.setEnabled(spButtonIndex != 0);
		this.scrollRightButton.setEnabled(4 < specialButtons.size() && spButtonIndex < specialButtons.size() - 4);
		for (int i = specialButtons.size() - 1; i >= 0; i--) {
			this.specialButtons.get(i).setVisible(spButtonIndex <= i && i < spButtonIndex + 4);
		}
	}

	@Override
	public BattleCharacter getPlayer() {
		return this.player;
	}

	/**
	 * The player is the host's mine sprite, so enemies test their hits against it.
	 */
	@Override
	public SpriteContainer getCanvasLayer() {
		return this.player;
	}

	@Override
	public void drawBackground(GraphicsPainter g) {
	}

	/**
	 * Timeline drawn on the clear screen, keyed on the host frame count, which onStart
	 * holds at 64 or 65 until Next is tapped and then jumps to 540.
	 */
	@Override
	public void drawSprites(GraphicsPainter g) {
		int i;
		int step = host.getCount();
		// The player figure is drawn from frame 31 to 569. It slides in from the right 18 pixels
		// per frame until frame 60 and out after 540; at frame 40 it sits 360 pixels right of one
		// third of the width.
		if (30 < step && step < 570) {
			int[][] pose = this.player.getRestPoseArray();
			int cx = this.screenWidth / 3;
			if (step < 60) {
				cx += (60 - step) * 18;
			} else if (540 < step) {
				cx += (step - 540) * 18;
			}
			g.setColorStyle(this.player.getColor());
			boolean mirror = this.player.isMirrored();
			// Mirroring is cleared only for this drawing and restored, so the figure always faces
			// the same way without changing the battle state.
			this.player.setMirrored(false);
			this.player.drawShapeWith(g, pose[0], pose[1], cx, this.screenHeight / 2, 8.0d);
			this.player.setMirrored(mirror);
		}
		drawSlideLine(g);
		if (60 < step && step < 540) {
			ResourceStrings sceneStrings = GameContext.getStrings();
			g.setColorStyle(RgbColor.WHITE);
			g.setFont(new FontStyle(18));
			String str = sceneStrings.lookupString("stage_clear2_" + this.worldIndex + "_" + (this.stageIndex + 1));
			String[] lines = str.split("\n");
			int yOffset = -190;
			// Four-line texts start 20 pixels higher so that the last line stays clear of the
			// bottom.
			if (lines.length == 4) {
				yOffset = -210;
			}
			for (i = 0; i < lines.length; i++) {
				g.drawTextCentered(lines[i], this.screenWidth / 2, (this.screenHeight + yOffset) + (i * 40));
			}
			if (this.specialText != null) {
				int ix = (this.screenWidth / 2) + 200;
				int iy = (this.screenHeight / 2) - 110;
				g.drawImage(this.specialImage, ix, iy);
				// The special name blinks: it is hidden while (step + 25) % 50 is 5 or less, which
				// is 6 frames out of every 50.
				i = step + 25;
				if (5 < i % 50) {
					g.setFont(new FontStyle(18));
					g.drawTextWithOutline(this.specialText, ix, iy + 62, RgbColor.WHITE, RgbColor.BLACK, 2);
				}
			}
		}
	}

	/**
	 * Draws the battle overlay at the top right: stage label or boss status, elapsed time, coin
	 * count, special uses, guard pips and the rage and barrier bars. Nothing is drawn in phase 4.
	 */
	@Override
	public void drawHud(GraphicsPainter c) {
		int phase = host.getPhase();
		if (phase == 4) {
			return;
		}
		int width = host.getBaseDrawWidth();
		this.player.drawBarrierIcons(c);
		if (this.boss == null) {
			c.setFont(new FontStyle(FontStyle.BOLD, 24));
			String name = (this.worldIndex == 0 ? "T - " : this.worldIndex + " - ") + (this.stageIndex + 1);
			c.drawText(name, (width - c.measureText(name)) - 8, 58, RgbColor.WHITE, RgbColor.BLACK, 2);
		} else if (phase == 2 || (phase == 1 && this.boss.isRecovering())) {
			// The boss status shows in battle, or in the intro while the boss is recovering.
			this.boss.drawStatus(c);
		}
		c.setFont(new FontStyle(FontStyle.BOLD, 24));
		String timeText = host.formatTime(host.getTimer().getElapsed());
		c.drawText(timeText, (width - c.measureText(timeText)) - 8, 92, RgbColor.WHITE, RgbColor.BLACK, 2);
		String countString = "" + this.coinCounter.getValue();
		c.setFont(new FontStyle(28));
		int x = (width - 8) - c.measureText(countString);
		c.drawText("x", x - 16, 126, RgbColor.WHITE, RgbColor.BLACK, 2);
		this.coinCounter.setPosition(x, 126);
		this.coinCounter.draw(c);
		// Uses are shown only in battle and when more than one is available; any maximum above
		// 1000, such as one raised by the 100000 bonus, is shown as the infinity sign.
		if (phase == 2 && 1 < this.specialUseMax) {
			if (1000 < this.specialUseMax) {
				c.setFont(new FontStyle(28));
				countString = "\u221e  ";
			} else {
				c.setFont(new FontStyle(16));
				countString = this.specialUsesLeft + " / " + this.specialUseMax;
			}
			c.drawText(countString, ((this.scrollRightButton.getX() + this.scrollRightButton.getWidth()) - c.measureText(countString)) - 6, (this.scrollRightButton.getY() + this.scrollRightButton.getHeight()) - 2, RgbColor.WHITE, RgbColor.BLACK, 2);
		}
		if (!this.player.hasInfiniteBarrier()) {
			int barrierCount = this.player.getBarrierCount();
			// One yellow pip per barrier, 14 pixels apart, inside a gray frame sized by
			// getHitCount: 3 hits give a frame 44 pixels high centered beside the guard button.
			if (barrierCount != 0 && this.guardButton.isVisible()) {
				int y;
				int height = ((this.player.getHitCount() * 14) - 2) + 4;
				x = (this.guardButton.getX() - 5) - 8;
				y = this.guardButton.getY() + ((this.guardButton.getHeight() - height) / 2);
				c.setColorStyle(RgbColor.DARK_GRAY);
				c.fillRect(x, y, 9, height);
				c.setColorStyle(RgbColor.YELLOW);
				for (int i = 0; i < barrierCount; i++) {
					c.fillRect(x + 2, y + 2 + (i * 14), 5, 12);
				}
			}
		}
		// Each bar is up to 140 pixels wide, scaled by its ratio, and switches color every 4
		// frames.
		double ratio = this.player.getRageRatio();
		if (ratio != 0.0d) {
			RgbColor color;
			if (host.getCount() % 8 < 4) {
				color = RgbColor.YELLOW;
			} else {
				color = this.player.getOrangeColor();
			}
			c.setColorStyle(color);
			c.fillRect((width - 2) - 140, 28, UnitConverter.toInt(ratio * 140.0d), 4);
		}
		ratio = this.player.getBarrierRatio();
		if (ratio != 0.0d) {
			RgbColor color;
			if (host.getCount() % 8 < 4) {
				color = RgbColor.YELLOW;
			} else {
				color = this.player.getGrayColor();
			}
			c.setColorStyle(color);
			c.fillRect((width - 2) - 140, 35, UnitConverter.toInt(ratio * 140.0d), 4);
		}
	}

	/**
	 * Called each battle frame: it works out whether any target is still active or alive, updates
	 * the guard button, removes overlay 0 after 120 frames and picks the next phase.
	 */
	@Override
	public void onPause() {
		int i;
		boolean hasActive = false;
		boolean hasAliveTarget = false;
		ObjectList<GameSprite> characters = host.getEnemies();
		for (i = characters.size() - 1; i >= 0; i--) {
			GameSprite sprite = characters.get(i);
			// Only MovingTarget sprites without the pass or stop flags count. hasActive becomes
			// true for any active one; hasAliveTarget only when an active one also has hp above 0.
			if (sprite != null && !sprite.hasPassFlag() && !sprite.hasStopFlag() && (sprite instanceof MovingTarget)) {
				MovingTarget c = (MovingTarget) sprite;
				if (!hasActive) {
					hasActive = c.isActive();
				}
				if (c.isActive() && c.getHp() > 0) {
					hasAliveTarget = true;
				}
			}
		}
		this.guardButton.setEnabled(this.player.canGuard());
		Overlay e = host.getOverlayAt(0);
		if (e != null && 120 < e.getElapsed()) {
			host.setOverlayAt(null, 0);
		}
		// Runs once per battle, since phase 2 resets stageFinished to false.
		if (!this.stageFinished && !hasAliveTarget) {
			this.stageFinished = true;
			// World 9 keeps its music between its stages, except on stage index 11.
			if (this.worldIndex != 9 || this.stageIndex == 11) {
				GameContext.getBgmPlayer().stop();
			}
			host.getTimer().stop();
		}
		// Player expiry is checked first, so it leads to game over (phase 5) even when every
		// target is also gone.
		if (this.player.isExpired()) {
			host.setPhase(5);
		} else if (!hasActive && this.player.getHp() > 0) {
			host.setPhase(3);
		}
	}

	/**
	 * Builds the share text: the app name in brackets (full-width brackets when the language is
	 * Japanese), with its newlines removed, then the tweet text with $n replaced by totalScore.
	 */
	@Override
	public String getStageKey() {
		boolean jp = host.isJapaneseLang();
		ResourceStrings rs = GameContext.getStrings();
		StringBuilder content = new StringBuilder(jp ? "\u3010" : "[");
		content.append(rs.lookupString("app_name2"));
		content.append(jp ? "\u3011" : "] ");
		return (content.toString().replace("\n", "") + rs.lookupString("tweet_text")).replace("$n", "" + this.totalScore);
	}

	/**
	 * Overlays are drawn before effects, so tap markers appear above the text.
	 */
	@Override
	public void drawForeground(GraphicsPainter g) {
		for (int i = this.messages.length - 1; i >= 0; i--) {
			if (this.messages[i] != null) {
				this.messages[i].draw(g);
			}
		}
		for (int i2 = this.effects.size() - 1; i2 >= 0; i2--) {
			MovableObject o = this.effects.get(i2);
			if (o != null) {
				o.draw(g);
			}
		}
	}

	/**
	 * Returns to the title phase 0 with stage 0, punch selected and no boss; setPhase triggers
	 * onStateChange, which rebuilds the rest.
	 */
	@Override
	public void onFinish() {
		host.setStage(0);
		MovingTarget.setEnabled(true);
		setSelectedSpecial(0);
		this.boss = null;
		clearMessages();
		this.effects.clear();
		host.setPhase(0);
	}

	/**
	 * Centers a 790-pixel control row on the screen: with a width of 1000 it starts at 105, so
	 * punch is at 115, the arrows at 215 and 705, and guard at 805.
	 */
	@Override
	public void updateOverlay() {
		int dw = host.getBaseDrawWidth();
		int dh = host.getBaseDrawHeight();
		int y2 = dh - 90 - 10;
		int left = (dw - 790) / 2;
		this.punchButton.setPosition(left + 10, y2);
		this.scrollLeftButton.setPosition(left + 110, y2);
		this.scrollRightButton.setPosition(left + 600, y2);
		this.guardButton.setPosition(this.scrollRightButton.getX() + 100, y2);
		layoutSpecialButtons();
		int y = (dh - this.skipButton.getHeight()) - 20;
		this.skipButton.setPosition((dw - this.skipButton.getWidth()) - 20, y);
		// On the clear screen of the last stage of the tutorial or of the last sub-stage world,
		// Next is swapped for Back To Beginning, and Ending is offered only in world 10.
		if (host.getPhase() == 3 && this.stageIndex == this.stageWorld.getSubStageCount(this.worldIndex) - 1 && (this.worldIndex == 0 || this.worldIndex == this.stageWorld.getLastStageType())) {
			this.nextButton.setVisible(false);
			this.backToBeginningButton.setVisible(true);
			this.endingButton.setVisible(this.worldIndex == 10);
			Widget.arrangeRightToLeft(dw - 20, y, 20, this.endingButton, this.retryButton, this.backToBeginningButton, this.backToSelectButton);
		} else {
			Widget.arrangeRightToLeft(dw - 20, y, 20, this.retryButton, this.nextButton, this.backToSelectButton);
		}
		this.bottomButton.setPosition((dw - this.bottomButton.getWidth()) / 2, y);
	}

	/**
	 * Maps the "spn2" setting to the value getSpecialBonus adds to the use count: 2 gives 100000,
	 * 8 gives 3, 6 gives 2 and anything else 1.
	 */
	public int getSpecialMultiplier(int bonus) {
		if (bonus == 2) {
			return 100000;
		}
		if (bonus == 8) {
			return 3;
		}
		if (bonus == 6) {
			return 2;
		}
		return 1;
	}

	/**
	 * Reads the stored count back from the 13-digit string that saveSpecialCount writes. It
	 * returns the count only when the stored date is today; an older value is removed and 0 is
	 * returned.
	 */
	public int loadSpecialCount() {
		String spStr = host.getSettingString("sp2l", null);
		if (spStr == null) {
			return 0;
		}
		try {
			int[] spNum = new int[13];
			for (int i = 0; i < spNum.length; i++) {
				spNum[i] = Integer.parseInt(spStr.substring(i, i + 1));
			}
			// The same positions that saveSpecialCount writes: for count digits 0, 0, 1, 2, 3 the
			// result is 123.
			int result = ((((spNum[0] * 10000) + (spNum[3] * 1000)) + (spNum[6] * 100)) + (spNum[9] * 10)) + spNum[11];
			int year = (((spNum[2] * 1000) + (spNum[5] * 100)) + (spNum[7] * 10)) + spNum[10];
			int month = (spNum[1] * 10) + spNum[8];
			int date = (spNum[4] * 10) + spNum[12];
			CalendarWrapper calendarWrapper = new CalendarWrapper();
			if (calendarWrapper.getDayOfMonth() == date && calendarWrapper.getMonth() == month && calendarWrapper.getYear() == year) {
				return result;
			}
			// saved on another day: discard it
			host.removeSetting("sp2l");
			host.flushSettings();
		} catch (Exception e) {
		}
		return 0;
	}

	public int getSpecialBonus() {
		return getSpecialMultiplier(host.getSettingInt("spn2", 1));
	}

	/**
	 * Stage ids are world * 100 + stage: world 3, stage 4 gives 304, and these three methods split
	 * it back into 3 and 4.
	 */
	public int getStageNumber(int stage) {
		return stage % 100;
	}

	public int makeStageId(int world, int stage) {
		return (world * 100) + stage;
	}

	public int getWorldFromStage(int stage) {
		return stage / 100;
	}

	/**
	 * World 7, and stages 5 and 6 of world 10, use half gravity in phase 1.
	 */
	public boolean isSpecialStage() {
		if (this.worldIndex != 7) {
			return this.worldIndex == 10 && (this.stageIndex == 5 || this.stageIndex == 6);
		} else {
			return true;
		}
	}

	/**
	 * Looks for stage in the comma list stored per world; the stored numbers are 1-based, as
	 * written by clearStageAndGrantSpecial.
	 */
	public boolean isStageCleared(int world, int stage) {
		try {
			String cleared = host.getSettingString("stage_cleared2_" + world, "");
			String[] clearedStages = cleared.split(",");
			for (int i = clearedStages.length - 1; i >= 0; i--) {
				if (clearedStages[i].equals("" + stage)) {
					return true;
				}
			}
		} catch (Exception e) {
		}
		return false;
	}

	/**
	 * The counter only displays totalScore, so both always show the same value.
	 */
	public void addScore(int delta) {
		this.totalScore += delta;
		this.coinCounter.setValue(this.totalScore);
	}

	/**
	 * Takes over the whole screen only in phase 101. It returns true even when no opening event
	 * exists, so the host draws nothing else there.
	 */
	@Override
	public boolean handleEvent(GraphicsPainter painter, int left, int top, int width, int height) {
		if (host.getPhase() != 101) {
			return false;
		}
		if (this.openingEvent != null) {
			this.openingEvent.draw(painter, left, top, width, height);
		}
		return true;
	}

	/**
	 * Moves the selection mark from the old button to the new one. Nothing changes before the
	 * buttons exist, for a repeated code, or while the player is charging a guard.
	 */
	public void setSelectedSpecial(int code) {
		if (this.punchButton != null && this.selectedSpecial != code && !this.player.isCharging()) {
			DisableCover sb;
			// Button codes are matched by their descriptions, so a code with no button simply
			// leaves every button enabled.
			if (this.selectedSpecial != 0) {
				for (int i = this.specialButtons.size() - 1; i >= 0; i--) {
					sb = this.specialButtons.get(i);
					if (Integer.parseInt(sb.getDescription()) == this.selectedSpecial) {
						sb.setDisabled(false);
						break;
					}
				}
			} else {
				this.punchButton.setDisabled(false);
			}
			if (code != 0) {
				for (int i = this.specialButtons.size() - 1; i >= 0; i--) {
					sb = this.specialButtons.get(i);
					if (Integer.parseInt(sb.getDescription()) == code) {
						sb.setDisabled(true);
						break;
					}
				}
			} else {
				this.punchButton.setDisabled(true);
			}
			this.selectedSpecial = code;
		}
	}

	@Override
	public int getState() {
		return this.baseY;
	}

	@Override
	public StageScene getTimer() {
		return this.stageWorld;
	}

	/**
	 * setPhaseAfterOpening(101) makes the host go to the select screen after its opening.
	 */
	@Override
	public void init() {
		host.setPhaseAfterOpening(101);
		this.baseY = 110;
		this.groundY = 0;
		this.player = new BattleCharacter();
		this.stageWorld = new StageScene();
		this.coinCounter = new CoinCounter(0, 0, new FontStyle(28));
		this.coinCounter.setBordered(true);
		this.coinCounter.setColor(RgbColor.WHITE);
		this.coinCounter.setShadowEnabled(true);
		this.coinCounter.setShadowColor(RgbColor.BLACK);
		OpeningEvent.setSelectedWorld(host.getSettingInt("selected_world2", 0));
		setSpecialButtonIndex(host.getSettingInt("sp_button_index2", 0));
		// The lists must exist before createButtons, which adds the unlocked special buttons to
		// specialButtons.
		this.messages = new Overlay[10];
		this.specialButtons = new ObjectList<>();
		this.tapImage = new BitmapImage("tap.png");
		this.effects = new ObjectList<>();
		createButtons();
	}

	/**
	 * Records the cleared stage for the current world and, after a boss fight, unlocks the boss's
	 * last attack as a special and sets specialText and specialImage for the clear screen.
	 */
	public void clearStageAndGrantSpecial(int stage) {
		this.specialText = null;
		this.specialImage = null;
		String cleared = "";
		try {
			cleared = host.getSettingString("stage_cleared2_" + this.worldIndex, "");
		} catch (Exception e) {
		}
		String[] clearedStages = cleared.split(",");
		// Stored 1-based: with "1,2" saved, clearing stage index 2 writes "1,2,3"; a stage already
		// in the list is not added again.
		int stageNumber = getStageNumber(stage) + 1;
		boolean alreadyCleared = false;
		for (int i = clearedStages.length - 1; i >= 0; i--) {
			if (clearedStages[i].equals("" + stageNumber)) {
				alreadyCleared = true;
				break;
			}
		}
		if (!alreadyCleared) {
			String value = cleared.equals("") ? "" + stageNumber : cleared + "," + stageNumber;
			host.setSettingString("stage_cleared2_" + this.worldIndex, value);
			host.flushSettings();
		}
		// No special is granted when there was no boss, while the player is bouncing, or when the
		// boss reports -1 as its last attack.
		if (boss != null && !player.isBouncing()) {
			ResourceStrings rs = GameContext.getStrings();
			int index = this.boss.getLastAttackIndex();
			if (index == -1) {
				return;
			}
			DisableCover requestButton;
			this.specialText = rs.lookupString("special_get").replace("$s", rs.lookupString("special_" + index));
			this.specialImage = new BitmapImage("sp2_" + index + ".png");
			boolean alreadyHas = host.getSettingBoolean("special" + index, false);
			host.setSettingBoolean("special" + index, true);
			host.flushSettings();
			// A newly unlocked special gets a hidden button, added at the end of the list;
			// updateScrollButtons later decides whether it shows.
			if (!alreadyHas) {
				requestButton = new DisableCover(this.specialImage, 2);
				requestButton.setDescription("" + (this.boss.getLastAttackIndex() + 100));
				requestButton.setVisible(false);
				this.specialButtons.add(requestButton);
				host.addView(requestButton);
			}
		}
	}

	@Override
	public void setLocale(String lang) {
		createButtons();
	}

	/**
	 * Draws the intro layers over the stage: the dim, tutorial hints in subState 0, and the story
	 * band and dialog in subState 1.
	 */
	@Override
	public void drawBack(GraphicsPainter g) {
		if (this.subState == 0) {
			int i;
			if (this.dimmed) {
				g.setColorStyle(new RgbColor(0, 0, 0, 160));
				g.fillRect(0, 0, this.screenWidth, this.screenHeight);
			}
			// Actors store world positions; each is moved to its screen position only while being
			// drawn and then put back, so it appears above the dim layer.
			if (this.worldIndex == 0) {
				double bx = this.player.getScreenX();
				double by = this.player.getScreenY();
				this.player.setPos(host.toScreenX(bx), host.toScreenY(by));
				this.player.drawActor(g);
				this.player.setPos(bx, by);
				ObjectList<GameSprite> enemies = host.getEnemies();
				for (i = enemies.size() - 1; i >= 0; i--) {
					CreatureActor e = (CreatureActor) enemies.get(i);
					double ex = e.getScreenX();
					double ey = e.getScreenY();
					e.setPos(host.toScreenX(ex), host.toScreenY(ey));
					e.drawActor(g);
					e.setPos(ex, ey);
				}
				// Tutorial stages 4 to 6 show the object they teach: the barrier at object index
				// 1, the first special button pressed, or the guard button pressed, each shown
				// only for this draw.
				if (this.stageIndex == 4) {
					Barrier b = (Barrier) this.stageWorld.getObstacles().get(1);
					double ix = b.getScreenX();
					double iy = b.getScreenY();
					b.setPos(host.toScreenX(ix), host.toScreenY(iy));
					b.drawDirect(g);
					b.setPos(ix, iy);
				} else if (this.stageIndex == 5) {
					DisableCover sb = this.specialButtons.get(0);
					sb.setVisible(true);
					sb.drawPressed(g);
					sb.setVisible(false);
				} else if (this.stageIndex == 6) {
					this.guardButton.setVisible(true);
					this.guardButton.drawPressed(g);
					this.guardButton.setVisible(false);
				}
			}
		}
		// waitingForTap pauses the dialog while a cut-in plays, so the band and text are hidden.
		if (this.boss != null) {
			if (this.subState == 1 && this.boss.isCharging()) {
				if (this.waitingForTap) {
					return;
				}
				drawSlideLine(g);
				if (this.storyActor == null) {
					return;
				}
				// The last stage of a world uses keys without a stage number; storyStep is
				// 0-based, so the keys end in 1, 2 and so on.
				String storyText = this.stageIndex != this.stageWorld.getSubStageCount(this.worldIndex) - 1 ? GameContext.getStrings().resolve("boss_story2_" + this.worldIndex + "_" + (this.stageIndex + 1) + "_" + (this.storyStep + 1)) : GameContext.getStrings().resolve("boss_story2_" + this.worldIndex + "_" + (this.storyStep + 1));
				if (storyText.equals("")) {
					return;
				}
				// A leading "M:" marks the player's line, so the player figure (or demoImage, if
				// set) is drawn; otherwise the boss copy speaks.
				boolean isPlayerTurn = storyText.startsWith("M:");
				if (isPlayerTurn) {
					storyText = storyText.substring(2);
				}
				if (isPlayerTurn) {
					if (this.demoImage != null) {
						g.drawImage(this.demoImage, this.storyActor.getScreenX() + 100, this.storyActor.getScreenY());
					} else {
						this.storyActor.drawActor(g);
					}
				} else {
					this.storyTarget.drawActor(g);
				}
				g.setColorStyle(RgbColor.WHITE);
				g.setFont(new FontStyle(18));
				String[] lines = storyText.split("\n");
				int yOffset = -190;
				if (lines.length == 4) {
					yOffset = -210;
				}
				for (int i = 0; i < lines.length; i++) {
					g.drawTextCentered(lines[i], this.screenWidth / 2, (this.screenHeight + yOffset) + (i * 40));
				}
			}
		}
	}

	@Override
	public boolean isPlaying() {
		return false;
	}

	/**
	 * Advances overlays, effects, the coin counter and the opening event every frame; when the
	 * opening finishes it is dropped and the host goes to phase 1.
	 */
	@Override
	public void update() {
		// messages is null until init runs, so calls before init do nothing.
		if (this.messages == null) {
			return;
		}
		if (this.coinCounter != null) {
			this.coinCounter.update();
		}
		if (host.getPhase() == 101 && this.openingEvent != null) {
			this.openingEvent.update();
			if (this.openingEvent.isFinished()) {
				this.openingEvent = null;
				host.setPhase(1);
			}
		}
		for (int i = this.messages.length - 1; i >= 0; i--) {
			if (this.messages[i] != null) {
				this.messages[i].update();
			}
		}
		if (this.effects != null) {
			for (int i2 = this.effects.size() - 1; i2 >= 0; i2--) {
				MovableObject effect = this.effects.get(i2);
				if (effect != null) {
					effect.update();
				}
			}
		}
	}

	@Override
	public boolean isFinished() {
		return true;
	}

	/**
	 * Lets the stage fill the sprite list, then keeps the last BossEnemy2 in it as the boss, or
	 * null when there is none.
	 */
	@Override
	public void bindEnemies(ObjectList<GameSprite> characters) {
		this.stageWorld.updateStageObjects(host.getStage(), characters);
		this.boss = null;
		for (int i = characters.size() - 1; i >= 0; i--) {
			GameSprite sprite = characters.get(i);
			if (sprite instanceof BossEnemy2) {
				this.boss = (BossEnemy2) sprite;
				return;
			}
		}
	}

	@Override
	public void drawFront(GraphicsPainter g) {
		ResourceStrings sceneStrings = GameContext.getStrings();
		g.setFont(new FontStyle(FontStyle.BOLD, 64));
		g.drawTextWithOutline(sceneStrings.lookupString("gameover"), this.screenWidth / 2, this.screenHeight / 4, RgbColor.RED, RgbColor.BLACK, 2);
		g.setFont(new FontStyle(FontStyle.BOLD, 24));
		g.drawTextWithOutline(sceneStrings.lookupString("gameover_defeated").replace("$n", "" + this.totalScore), this.screenWidth / 2, this.screenHeight / 2, RgbColor.RED, RgbColor.BLACK, 2);
	}

	@Override
	public void release() {
	}

	/**
	 * Every stage but a world's last gets 285 CreatureActors at the origin, each given its loop
	 * index; only the last (index 284) gets 1 as its third argument.
	 */
	@Override
	public void bindObjects(ObjectList<GameSprite> characters) {
		if (this.stageIndex < this.stageWorld.getSubStageCount(this.worldIndex) - 1) {
			for (int i = 0; i < 285; i++) {
				CreatureActor a = new CreatureActor(0.0d, 0.0d, i == 284 ? 1 : 0, i);
				characters.add(a);
			}
		}
	}

	@Override
	public void reset() {
		removeSpecialButtons();
	}

	/**
	 * Resets overlays, effects and button visibility, then sets up the new phase; subState is
	 * always 0 afterward.
	 */
	@Override
	public void onStateChange(int newPhase) {
		this.waitingForTap = false;
		clearMessages();
		this.effects.clear();
		this.screenWidth = host.getDrawWidth();
		this.screenHeight = host.getDrawHeight();
		// Battle buttons show only in phase 2, Skip only in phase 1, and the result buttons only
		// in phase 3; special buttons all start hidden until updateScrollButtons runs in phase 2.
		this.punchButton.setVisible(newPhase == 2);
		this.guardButton.setVisible(newPhase == 2);
		for (int i = this.specialButtons.size() - 1; i >= 0; i--) {
			this.specialButtons.get(i).setVisible(false);
		}
		this.scrollLeftButton.setVisible(newPhase == 2);
		this.scrollRightButton.setVisible(newPhase == 2);
		this.skipButton.setVisible(newPhase == 1);
		this.retryButton.setVisible(newPhase == 3);
		this.nextButton.setVisible(newPhase == 3);
		this.backToSelectButton.setVisible(newPhase == 3);
		this.backToBeginningButton.setVisible(false);
		this.endingButton.setVisible(false);
		this.bottomButton.setVisible(false);
		int phase = host.getPhase();
		int stage = host.getStage();
		// phase and stage are read before the switch, so phase 101 sees the phase that was left.
		switch (newPhase) {
			case 0:
				host.setViewCamera(null);
				this.currentEvent = new TitleScene(false);
				host.setEvent(this.currentEvent);
				break;
			// Starts a stage: it decodes world and stage from the host stage id, resets the
			// player, camera and story state, and sets the special uses.
			case 1: {
				host.clearEnemies();
				MovingTarget.setEnabled(true);
				this.coinCounter.reset();
				this.totalScore = 0;
				this.storyPhase = 0;
				this.storyStep = 0;
				this.slideOffset = 0;
				this.slideSpeed = 0;
				this.worldIndex = getWorldFromStage(stage);
				this.stageIndex = getStageNumber(stage);
				this.dimmed = this.worldIndex == 0;
				this.storyActor = null;
				this.storyTarget = null;
				// Music stops here except between world 9's middle stages, where the same music
				// carries over.
				if (host.getPhase() == 101 || this.worldIndex != 9 || this.stageIndex == 0 || this.stageIndex == 11) {
					GameContext.getBgmPlayer().stop();
				}
				this.stageWorld.setupStage(stage);
				if (this.worldIndex == 0) {
					this.player.resetForTutorial();
				} else {
					this.player.resetForBattle();
				}
				this.player.setGravity(isSpecialStage() ? 0.5d : 1.0d);
				centerCamera(false);
				host.clearQueues();
				// Each stage starts with the same count: today's stored uses plus the setting
				// bonus, e.g. 4 stored and bonus 3 give 7.
				this.specialUsesLeft = this.specialUseMax = loadSpecialCount() + getSpecialBonus();
				int oldType = host.getSettingInt("gd2", 0);
				// Run once, guarded by "ipa_param_ver": an old "gd2" value of 1 turns "gd2_on" on,
				// and the version is saved as 1 so this never repeats.
				if (host.getSettingInt("ipa_param_ver", 0) == 0) {
					if (oldType == 1) {
						host.setSettingBoolean("gd2_on", true);
					}
					host.setSettingInt("ipa_param_ver", 1);
					host.flushSettings();
				}
				this.player.setInfiniteBarrier(oldType == 1 && host.getSettingBoolean("gd2_on", false));
				// In the tutorial, specials work only on stage index 5, which also forces the
				// strip to 0 and saves the old index for onTap to restore on the clear screen.
				if (this.worldIndex == 0) {
					setSelectedSpecial(0);
					for (int i = this.specialButtons.size() - 1; i >= 0; i--) {
						this.specialButtons.get(i).setEnabled(this.stageIndex == 5);
					}
					if (this.stageIndex == 5) {
						this.savedSpIndex = spButtonIndex;
						spButtonIndex = 0;
					}
					if (this.stageIndex == 0) {
						this.player.setPosX(-200.0d);
					} else {
						this.player.setPosX(-100.0d);
					}
				} else {
					for (int i = this.specialButtons.size() - 1; i >= 0; i--) {
						this.specialButtons.get(i).setEnabled(true);
					}
				}
				// The stage's targets and props are laid out around the player's new position.
				host.refreshEnemies();
				// Tutorial actors start white and setSubState restores their colors later; in
				// world 7, actors whose flags are 0 are shown gray.
				if (this.worldIndex == 0) {
					this.player.setColor(RgbColor.WHITE);
					ObjectList<GameSprite> enemies = host.getEnemies();
					for (int j = enemies.size() - 1; j >= 0; j--) {
						((CreatureActor) enemies.get(j)).setColor(RgbColor.WHITE);
					}
				} else {
					this.player.applyBodyColor();
					ObjectList<GameSprite> enemies = host.getEnemies();
					for (int j = enemies.size() - 1; j >= 0; j--) {
						CreatureActor actor = (CreatureActor) enemies.get(j);
						if (this.worldIndex == 7 && actor.getFlags() == 0) {
							actor.setColor(RgbColor.GRAY);
						} else {
							actor.applyColor();
						}
					}
				}
				break;
			}
			// Starts the battle: it refreshes the special strip, picks the music by world, stage
			// and boss, and starts the timer.
			case 2: {
				this.stageFinished = false;
				updateScrollButtons();
				String bgmName;
				if (this.boss != null) {
					if (this.worldIndex == 9) {
						GameContext.getBgmPlayer().stop();
						bgmName = "boss2_gouda";
					} else if (this.worldIndex == 8 && this.stageIndex == 11) {
						bgmName = "boss2_2";
					} else if (this.worldIndex == 10) {
						bgmName = this.stageIndex == 11 ? "boss2_4" : "boss2_3";
					} else {
						bgmName = "boss2";
					}
				} else {
					bgmName = this.worldIndex == 9 ? "stage_gouda" : "stage" + GameContext.getRandom().nextInt(6);
				}
				// World 9's field music is started only on its first stage or a boss stage, or
				// once per opening (goudaStoryPlayed is reset in phase 101); in between it keeps
				// playing.
				if (this.worldIndex != 9 || !this.goudaStoryPlayed || this.stageIndex == 0 || this.boss != null) {
					GameContext.getBgmPlayer().play(bgmName, true);
					if (this.worldIndex == 9) {
						this.goudaStoryPlayed = true;
					}
				}
				host.getTimer().start();
				break;
			}
			// Opens the band, freezes actors and records the clear before the clear screen starts;
			// world 9 stages without a boss keep their music.
			case 3:
				this.slideOffset = 0;
				setSlideDirection(true);
				MovingTarget.setEnabled(false);
				clearStageAndGrantSpecial(stage);
				if (this.worldIndex != 9 || this.boss != null) {
					GameContext.getBgmPlayer().play("stage_clear", true);
				}
				break;
			// Phase 4 hands the screen to the ending event; phase 5 stops the music and freezes
			// the scene for the game-over screen.
			case 4:
				GameContext.getBgmPlayer().stop();
				host.setEvent(new EndingScene());
				break;
			case 5:
				GameContext.getBgmPlayer().stop();
				this.player.finishBattle();
				MovingTarget.setEnabled(false);
				host.playSound("gaan");
				break;
			case 100:
				this.currentEvent = new TitleScene(true);
				host.setEvent(this.currentEvent);
				break;
			// Enters the select screen: the story and strip state is reset, so specials and the
			// world 9 music start fresh on the next stage.
			case 101:
				this.currentEvent = null;
				this.goudaStoryPlayed = false;
				this.savedSpIndex = -1;
				centerCamera(true);
				// The opening gets true when arriving from anything other than the title phases 0
				// and 100.
				this.openingEvent = new OpeningEvent(phase != 0 && phase != 100);
				host.setEvent(this.openingEvent);
				host.setBodyColor(this.player);
				this.player.resetState();
				break;
			default:
				break;
		}
		this.subState = 0;
	}

	@Override
	public void onResume() {
		if (this.currentEvent != null) {
			this.currentEvent.onResume();
		}
	}

	@Override
	public void setPaused(boolean isLive) {
		if (this.currentEvent != null) {
			this.currentEvent.onDonationResult(isLive);
		}
	}

	/**
	 * Routes a touch by phase. It returns true when the touch was used; in battle, a tap that hits
	 * nothing starts the player moving to it and returns false.
	 */
	@Override
	public boolean onTap(double mouseX, double mouseY, double sx, double sy, int pointerCount) {
		int phase = host.getPhase();
		if (phase == 3) {
			// Any touch on the clear screen restores a strip index saved by the tutorial and
			// stores the index for the next launch.
			if (savedSpIndex != -1) {
				spButtonIndex = savedSpIndex;
				savedSpIndex = -1;
			}
			host.setSettingInt("sp_button_index2", spButtonIndex);
			host.flushSettings();
			if (this.retryButton.isHit(mouseX, mouseY)) {
				this.retryButton.notifyListener();
				return true;
			} else if (this.nextButton.isHit(mouseX, mouseY)) {
				// Next is ignored during the first 20 frames; otherwise the count jumps to 540, so
				// onStart runs the exit slide and moves on at 600.
				if (20 >= host.getCount()) {
					return false;
				}
				host.setCount(540);
				this.retryButton.setVisible(false);
				this.nextButton.setVisible(false);
				this.backToSelectButton.setVisible(false);
				return true;
			} else if (this.backToSelectButton.isHit(mouseX, mouseY)) {
				OpeningEvent.setSelectedWorld(this.worldIndex);
				host.setNextPhase(101);
				return true;
			} else if (this.backToBeginningButton.isHit(mouseX, mouseY)) {
				// The tutorial restarts at id 0; every other world restarts at world 1, stage 0
				// (id 100).
				host.setStage(makeStageId(this.worldIndex == 0 ? 0 : 1, 0));
				host.setNextPhase(1);
				return true;
			} else if (!this.endingButton.isHit(mouseX, mouseY)) {
				return false;
			} else {
				host.setNextPhase(4);
				return true;
			}
		}
		if (phase != 1 && phase != 2) {
			return false;
		}
		if (phase == 1) {
			BossEnemy2 b = this.boss;
			if (this.skipButton.isHit(mouseX, mouseY)) {
				// A second skip during the label blink is ignored for 20 frames, then jumps the
				// count to 120; otherwise skip enters the blink and ends any boss sequence or
				// cut-in.
				if (b == null && this.subState == 10) {
					if (20 >= host.getCount()) {
						return true;
					}
				} else {
					setSubState(10);
					if (b != null) {
						b.executeSequence();
					}
					if (this.waitingForTap) {
						notifyStoryHit(b);
						this.waitingForTap = false;
					}
				}
				// Set after setSubState, which resets the count, so 120 makes onStop in
				// subState 10 switch to battle on its next frame.
				host.setCount(120);
				return true;
			}
			// A tap while the intro text shows jumps to frame 1169, so the fade at 1170 starts on
			// the next frame.
			if (this.subState == 0 && host.getCount() < 1169 && this.messages[0] != null) {
				host.setCount(1169);
				return true;
			}
			// Each tap in the story dialog turns one page; for pages that animate, the boss copy
			// is moved off screen so it slides in again.
			if (this.subState == 1 && this.storyPhase == 1) {
				this.storyStep++;
				boolean animated = (this.worldIndex == 10 && this.stageIndex == 3) || (this.worldIndex == 10 && this.stageIndex == 6 && (this.storyStep == 5 || this.storyStep == 8 || this.storyStep == 9));
				if (this.storyTarget != null && animated) {
					this.storyTarget.setPosX(-100.0d);
				}
				if (this.waitingForTap) {
					notifyStoryHit(b);
					this.waitingForTap = false;
				} else if (this.worldIndex == 9 && this.storyStep == 10) {
					GameContext.getBgmPlayer().play("odoke_gouda", true);
				}
				return true;
			}
			// Other intro states use up the tap so it cannot reach the battle controls.
			if (this.subState != 10) {
				return true;
			}
		}
		// A defeated player's taps are not handled.
		if (this.player.getHp() == 0) {
			return false;
		}
		if (this.punchButton.isHit(mouseX, mouseY)) {
			setSelectedSpecial(0);
			host.playSound("decide");
			return true;
		} else if (this.guardButton.isHit(mouseX, mouseY)) {
			// Guard charges while the finger stays down; onDrag clears charging.
			this.guardButton.setEnabled(false);
			this.player.setCharging(true);
			return true;
		} else if (this.scrollLeftButton.isHit(mouseX, mouseY)) {
			// Scrolling moves three buttons, clamped to 0 on the left and to size - 4 on the
			// right: with 10 buttons, index 5 goes to 6.
			int index = spButtonIndex - 3;
			setSpecialButtonIndex(index >= 0 ? index : 0);
			updateScrollButtons();
			layoutSpecialButtons();
			host.playSound("decide");
			return true;
		} else if (this.scrollRightButton.isHit(mouseX, mouseY)) {
			int index = spButtonIndex + 3;
			setSpecialButtonIndex(this.specialButtons.size() - 4 < index ? this.specialButtons.size() - 4 : index);
			updateScrollButtons();
			layoutSpecialButtons();
			host.playSound("decide");
			return true;
		}
		for (int i = this.specialButtons.size() - 1; i >= 0; i--) {
			DisableCover sb = this.specialButtons.get(i);
			if (sb.isHit(mouseX, mouseY)) {
				setSelectedSpecial(Integer.parseInt(sb.getDescription()));
				host.playSound("decide");
				return true;
			}
		}
		// A two-finger touch also guards when the guard is available.
		if (this.guardButton.isEnabled() && pointerCount == 2) {
			this.guardButton.setEnabled(false);
			this.player.setCharging(true);
			return true;
		}
		// Only touches in the play area above the ground line reach the targets.
		if (sy < this.groundY) {
			ObjectList<GameSprite> enemies = host.getEnemies();
			int size = enemies.size();
			for (int i2 = 0; i2 < size; i2++) {
				GameSprite character = enemies.get(i2);
				if (character instanceof MovingTarget) {
					MovingTarget target = (MovingTarget) character;
					// hitZone returns 0 for a miss; 1 and other values are passed to receiveHit as
					// true or false.
					int result = target.hitZone(sx, sy);
					if (result != 0) {
						if (this.player.receiveHit(target, sx, sy, result == 1, this.selectedSpecial)) {
							int special = this.selectedSpecial;
							if (special != 0) {
								int usesLeft = this.specialUsesLeft;
								// The last use disables every special button and goes back to the
								// punch. Specials 119 and 121 also go back after each use, while
								// others stay selected.
								if (usesLeft > 0 && (this.specialUsesLeft = usesLeft - 1) == 0) {
									for (int i3 = this.specialButtons.size() - 1; i3 >= 0; i3--) {
										this.specialButtons.get(i3).setEnabled(false);
									}
								} else if (special != 119 && special != 121) {
									return true;
								}
								// specials 119 and 121 fall back to the punch after each use
								setSelectedSpecial(0);
							}
						}
						return true;
					}
				}
			}
			// No target was hit, so the player chases the touched point.
			this.player.chaseTarget(sx, sy);
		}
		return false;
	}

	@Override
	public GameSprite getTarget() {
		return this.boss;
	}

	@Override
	public void drawOverlay(GraphicsPainter g) {
	}

	@Override
	public int getLevel() {
		return this.groundY;
	}

	/**
	 * Drives the intro by frame count: in subState 0 it shows text and hints on a fixed timeline,
	 * in subState 1 it runs the boss story, and in subState 10 it blinks the stage label, then
	 * starts the battle.
	 */
	@Override
	public void onStop() {
		int step = host.getCount();
		if (this.subState == 0) {
			if (this.worldIndex != 0) {
				// A world's first stage shows its title at frame 50 and the story lines at 130,
				// fades them at 1170 and clears them at 1200; after that it goes to the boss story
				// or the label blink.
				if (this.stageIndex == 0) {
					this.dimmed = true;
					if (step == 50) {
						FontStyle font = new FontStyle(FontStyle.BOLD, 24);
						String title = GameContext.getStrings().lookupString("world" + this.worldIndex);
						Overlay ol = new Overlay(font, title, true, this.screenWidth / 2, 90);
						ol.setAnimation(255, 255, 255, 0, 255, 255, 255, 255, 0, 0, 0, 10);
						ol.setBlinking(true);
						ol.setBorderColor(RgbColor.ORANGE.darken());
						this.messages[0] = ol;
						return;
					}
					if (step == 130) {
						String[] lines = GameContext.getStrings().lookupString("stage_story2_" + this.worldIndex).split("\n");
						for (int i = 0; i < lines.length; i++) {
							Overlay ol = new Overlay(new FontStyle(20), lines[i], true, this.screenWidth / 2, (i * 50) + 190);
							ol.setAnimation(255, 255, 255, 0, 255, 255, 255, 255, 0, 0, 0, 10);
							this.messages[i + 1] = ol;
						}
						return;
					}
					if (step == 1170) {
						this.messages[0].setBlinking(false);
						for (int i = this.messages.length - 1; i >= 0; i--) {
							Overlay o = this.messages[i];
							if (o != null) {
								o.fadeTo(255, 255, 255, 0);
							}
						}
						return;
					}
					if (step != 1200) {
						return;
					}
					clearMessages();
					if (this.boss != null) {
						setSubState(1);
						return;
					}
				} else if (this.boss != null) {
					// Later stages with a boss go straight to the story; stages without one fall
					// through to the label blink below.
					setSubState(1);
					return;
				}
			} else {
				// The tutorial uses the same timeline; at frame 130 it adds the lesson text for
				// the stage and tap hints built from the actors' screen positions.
				this.dimmed = true;
				this.player.setMirrored(false);
				ResourceStrings rs = GameContext.getStrings();
				if (step == 50) {
					FontStyle style = new FontStyle(FontStyle.BOLD, 24);
					String str = rs.lookupString("world" + this.worldIndex);
					Overlay ol = new Overlay(style, str, true, this.screenWidth / 2, 70);
					ol.setAnimation(255, 255, 255, 0, 255, 255, 255, 255, 0, 0, 0, 10);
					ol.setBlinking(true);
					ol.setBorderColor(RgbColor.ORANGE.darken());
					this.messages[0] = ol;
					return;
				}
				if (step == 130) {
					// Lesson lines sit 50 pixels apart from y 140, or from 230 on stage index 4;
					// stage index 0 aligns them left at x 50 instead of centering them.
					String[] tutorialLines = rs.lookupString("tutorial2_" + (this.stageIndex + 1)).split("\n");
					int y = 140;
					if (this.stageIndex == 4) {
						y = 230;
					}
					FontStyle font2 = new FontStyle(20);
					if (this.stageIndex == 0) {
						for (int mi = 0; mi < tutorialLines.length; mi++) {
							Overlay ol = new Overlay(font2, tutorialLines[mi], false, 50, y + (mi * 50));
							ol.setAnimation(255, 255, 255, 0, 255, 255, 255, 255, 0, 0, 0, 10);
							this.messages[mi + 1] = ol;
						}
					} else {
						for (int mi = 0; mi < tutorialLines.length; mi++) {
							Overlay ol = new Overlay(font2, tutorialLines[mi], true, this.screenWidth / 2, y + (mi * 50));
							ol.setAnimation(255, 255, 255, 0, 255, 255, 255, 255, 0, 0, 0, 10);
							this.messages[mi + 1] = ol;
						}
						if (this.stageIndex == 5) {
							String[] lines = rs.lookupString("special_technique_condition2").split("\n");
							GraphicsPainter graphics = GameContext.getGraphics();
							FontStyle fontStyle = new FontStyle(14);
							graphics.setFont(fontStyle);
							for (int li = 0; li < lines.length; li++) {
								int textX = (this.screenWidth / 2) - 50;
								Overlay ol = new Overlay(fontStyle, lines[li], false, textX, (this.screenHeight - this.baseY) + ((li + 1) * 18));
								ol.setAnimation(255, 255, 255, 0, 255, 255, 255, 255, 0, 0, 0, 10);
								this.messages[tutorialLines.length + 1 + li] = ol;
							}
						}
					}
					// half centers the tap image on the marked point.
					int half = this.tapImage.getDisplayWidth() / 2;
					double px = host.toScreenX(this.player.getScreenX());
					double py = host.toScreenY(this.player.getScreenY());
					ObjectList<GameSprite> enemies = host.getEnemies();
					GameSprite sprite = enemies.get(0);
					// Stage index 0 marks left and right moves 100 pixels either side of the
					// player, a jump 130 pixels above, and the first enemy.
					if (this.stageIndex == 0) {
						double labelY = py - 20.0d;
						BlinkingLabel right = new BlinkingLabel(this.tapImage, rs.lookupString("move"), 100.0d + px - half, labelY);
						right.setFadeIn(true);
						this.effects.add(right);
						BlinkingLabel left = new BlinkingLabel(this.tapImage, rs.lookupString("move"), px - 100.0d - half, labelY);
						left.setFadeIn(true);
						this.effects.add(left);
						BlinkingLabel jump = new BlinkingLabel(this.tapImage, rs.lookupString("jump"), px - half, py - 130.0d);
						jump.setFadeIn(true);
						this.effects.add(jump);
						BlinkingLabel enemy = new BlinkingLabel(this.tapImage, rs.lookupString("enemy"), host.toScreenX(sprite.getScreenX()), host.toScreenY(sprite.getScreenY()));
						enemy.setFadeIn(true);
						this.effects.add(enemy);
						return;
					}
					MovableObject marker;
					// Stage index 1 highlights enemy 0 and alerts enemy 50; stages 4 to 6 point
					// flash markers at the barrier, the first special button and the guard button.
					if (this.stageIndex == 1) {
						BlinkingLabel first = new BlinkingLabel(this.tapImage, "", host.toScreenX(sprite.getScreenX()) - half, host.toScreenY(sprite.getScreenY()) - half);
						first.setFadeIn(true);
						first.setHighlighted(true);
						this.effects.add(first);
						GameSprite second = enemies.get(50);
						BlinkingLabel label = new BlinkingLabel(this.tapImage, "", host.toScreenX(second.getScreenX()) - half, host.toScreenY(second.getScreenY()) - half);
						marker = label;
						label.setFadeIn(true);
						label.setAlerting(true);
					} else if (this.stageIndex == 4) {
						Barrier b = (Barrier) this.stageWorld.getObstacles().get(1);
						double ix = host.toScreenX(b.getScreenX());
						double iy = host.toScreenY(b.getScreenY());
						FlashMarker flash = new FlashMarker(ix + 200.0d, iy - 30.0d, 2.356194490192345d);
						flash.setFadingIn(true);
						this.effects.add(flash);
						return;
					} else if (this.stageIndex == 5) {
						DisableCover sb = this.specialButtons.get(0);
						int x = sb.getX() + sb.getWidth() - 20;
						int y2 = sb.getY() + 20;
						FlashMarker flash = new FlashMarker(x, y2, 2.356194490192345d);
						marker = flash;
						flash.setFadingIn(true);
					} else if (this.stageIndex == 6) {
						int x = this.guardButton.getX() + (this.guardButton.getWidth() / 2);
						int y2 = this.guardButton.getY() + 20;
						FlashMarker flash = new FlashMarker(x, y2, 2.356194490192345d);
						marker = flash;
						flash.setFadingIn(true);
					} else {
						return;
					}
					this.effects.add(marker);
					return;
				}
				// At 1170 every overlay fades and the tap hints fade out, and at 1200 the messages
				// are cleared and the blink begins.
				if (step == 1170) {
					for (int i = this.messages.length - 1; i >= 0; i--) {
						Overlay o2 = this.messages[i];
						if (o2 != null) {
							o2.fadeTo(255, 255, 255, 0);
							if (i == 0) {
								o2.setBlinking(false);
							}
						}
					}
					for (int i = this.effects.size() - 1; i >= 0; i--) {
						MovableObject effect = this.effects.get(i);
						if (effect instanceof BlinkingLabel) {
							((BlinkingLabel) effect).setFadeIn(false);
						} else if (effect instanceof FlashMarker) {
							((FlashMarker) effect).setFadingIn(false);
						}
					}
					return;
				}
				if (step != 1200) {
					return;
				}
				clearMessages();
			}
			// Reached once the text intro has finished and no boss story is due.
			setSubState(10);
		} else if (this.subState == 1) {
			// The live player and boss keep updating behind the story band; the battle starts only
			// once the boss has left its story and is not busy.
			this.player.update(this.stageWorld.getObstacles());
			this.boss.update(this.stageWorld.getObstacles());
			if (this.boss.isCharging()) {
				updateSlide();
				// The band opens first; at full height the story actors are made, the player copy
				// off the right edge and the boss copy off the left.
				if (this.storyPhase == 0) {
					if (isSlideAtStart()) {
						setSlideDirection(true);
					}
					if (isSlideAtEnd()) {
						this.storyActor = new BattleCharacter();
						this.storyActor.setMirrored(false);
						this.storyActor.setShape(this.storyActor.getRestPoseArray());
						this.storyActor.setScale(6.0d);
						this.storyActor.setPos(host.getDrawWidth() + this.storyActor.getWidth() / 2, this.screenHeight / 2);
						host.setBodyColor(this.storyActor);
						// The boss copy is chosen by world and, in worlds 5, 8 and 10, by stage
						// index; every copy is built with false as its last argument except the
						// world 10 BossStage.
						if (this.worldIndex == 1) {
							this.storyTarget = new BossBase(0.0d, 0.0d, false);
						} else if (this.worldIndex == 2) {
							this.storyTarget = new MultiBoss(0.0d, 0.0d, false);
						} else if (this.worldIndex == 3) {
							this.storyTarget = new KickBoss(0.0d, 0.0d, false);
						} else if (this.worldIndex == 4) {
							this.storyTarget = new BossStage2(0.0d, 0.0d, false);
						} else if (this.worldIndex == 5) {
							if (this.stageIndex == 10) {
								this.storyTarget = new BossGreenGuy(0.0d, false);
							} else {
								this.storyTarget = new Boss2Enemy(0.0d, false);
							}
						} else if (this.worldIndex == 6) {
							this.storyTarget = new Boss2(0.0d, 0.0d, false);
						} else if (this.worldIndex == 7) {
							BossEnemy bossEnemy = new BossEnemy(0.0d, 0.0d, false);
							this.storyTarget = bossEnemy;
							bossEnemy.clearOrbs();
						} else if (this.worldIndex == 8) {
							if (this.stageIndex == 5) {
								this.storyTarget = new BossCharger(0.0d, 0.0d, false);
							} else {
								this.storyTarget = new BossEnemy3(0.0d, 0.0d, false);
							}
						} else if (this.worldIndex == 9) {
							this.storyTarget = new BossStage(0.0d, false);
						} else if (this.worldIndex == 10) {
							if (this.stageIndex == 0) {
								this.storyTarget = new MultiBoss(0.0d, 0.0d, false);
							} else if (this.stageIndex == 1) {
								this.storyTarget = new KickBoss(0.0d, 0.0d, false);
							} else if (this.stageIndex == 2) {
								this.storyTarget = new BossStage2(0.0d, 0.0d, false);
							} else if (this.stageIndex == 3) {
								this.storyTarget = new Boss2Enemy(0.0d, false);
							} else if (this.stageIndex == 4) {
								this.storyTarget = new Boss2(0.0d, 0.0d, false);
							} else if (this.stageIndex == 5) {
								this.storyTarget = new BossEnemy(0.0d, 0.0d, false);
							} else if (this.stageIndex == 6) {
								this.storyTarget = new Boss(0.0d, 0.0d, false);
							} else if (this.stageIndex == 7) {
								this.storyTarget = new BossEnemy3(0.0d, 0.0d, false);
							} else if (this.stageIndex == 8) {
								this.storyTarget = new BossStage(0.0d, true);
							} else if (this.stageIndex == 9) {
								this.storyTarget = new HaniwaBoss(0.0d, false);
							} else if (this.stageIndex == 10 || this.stageIndex == 11) {
								this.storyTarget = new BossBase(0.0d, 0.0d, false);
							}
						}
						this.storyTarget.setMirrored(true);
						this.storyTarget.setShape(this.storyTarget.getEntryFrames(0));
						this.storyTarget.setScale(6.0d);
						this.storyTarget.setPos(-this.storyTarget.getWidth() / 2, this.screenHeight / 2);
						this.storyStep = 0;
						this.bottomButton.setVisible(true);
						this.storyPhase = 1;
					}
					return;
				}
				// Shows pages until the text key is empty, then closes the band and hides the
				// bottom button.
				if (this.storyPhase == 1) {
					String storyText = this.stageIndex != this.stageWorld.getSubStageCount(this.worldIndex) - 1 ? GameContext.getStrings().resolve("boss_story2_" + this.worldIndex + "_" + (this.stageIndex + 1) + "_" + (this.storyStep + 1)) : GameContext.getStrings().resolve("boss_story2_" + this.worldIndex + "_" + (this.storyStep + 1));
					if (storyText.equals("")) {
						setSlideDirection(false);
						this.bottomButton.setVisible(false);
						this.storyPhase = 2;
						return;
					}
					boolean isPlayerTurn = storyText.startsWith("M:");
					// Speakers stop at fixed spots: with a width of 800 the player stops at 600
					// and the boss at 200.
					int storyX = this.screenWidth * 3 / 4;
					int targetX = this.screenWidth / 4;
					// these story pages animate the boss while it slides in again
					boolean animated = (this.worldIndex == 10 && this.stageIndex == 3) || (this.worldIndex == 10 && this.stageIndex == 6 && (this.storyStep == 5 || this.storyStep == 8 || this.storyStep == 9));
					// From the third page on, both sit in place and only boss-specific scenes run;
					// pages that need a tap to continue are marked by the text "M:_".
					if (this.storyStep >= 2 && !animated) {
						this.storyActor.setPosX(storyX);
						this.storyTarget.setPosX(targetX);
						int animStep = this.storyStep + 1;
						// The Boss2Enemy copy fires a rocket on page 9; the BossCharger scene
						// turns the player on page 11 and shows demoImage on page 12 only.
						if (this.boss instanceof Boss2Enemy) {
							if (animStep == 9) {
								this.storyTarget.setShape(this.boss.getEntryFrames(9));
								((Boss2Enemy) this.storyTarget).spawnRocket();
							}
							return;
						}
						if (this.boss instanceof BossCharger) {
							this.storyActor.setMirrored(animStep == 11);
							if (animStep == 12) {
								if (this.demoImage != null) {
									return;
								}
								this.demoImage = new BitmapImage("haniwa_demo.png");
							} else if (animStep == 13) {
								this.demoImage = null;
							}
							return;
						}
						// These cut-ins set waitingForTap, then wait until the crow has expired or
						// the boss has retreated before turning the page by themselves.
						if (this.boss instanceof BossStage) {
							if (!this.waitingForTap) {
								if (storyText.equals("M:_")) {
									this.waitingForTap = true;
									this.bossCutinActor = new CrowSprite(host.getScreenRightX(), -350.0d);
									host.addEnemy(this.bossCutinActor);
									GameContext.getBgmPlayer().stop();
								}
								return;
							}
							this.bossCutinActor.update(null);
							if (!this.bossCutinActor.isExpired()) {
								return;
							}
						} else if (this.boss instanceof BossStage2 && this.worldIndex == 10) {
							if (!this.waitingForTap) {
								if (storyText.equals("M:_")) {
									((BossStage2) this.boss).startFight();
									this.waitingForTap = true;
								}
								return;
							}
							if (!((BossStage2) this.boss).isRetreatDone()) {
								return;
							}
						} else if (this.boss instanceof HaniwaBoss && this.worldIndex == 10) {
							if (!this.waitingForTap) {
								if (storyText.equals("M:_")) {
									((HaniwaBoss) this.boss).startCharge();
									this.waitingForTap = true;
								}
								return;
							}
							if (!((HaniwaBoss) this.boss).isArmed()) {
								return;
							}
						} else {
							return;
						}
						// Reached only once a cut-in finishes, so the page advances without a tap.
						this.storyStep++;
						this.waitingForTap = false;
						return;
					}
					// Speakers slide 18 pixels per frame toward their spot and are clamped onto
					// it, so the equality checks stop them.
					if (isPlayerTurn) {
						int x = this.storyActor.getScreenX();
						if (x == storyX) {
							return;
						}
						x -= 18;
						this.storyActor.setPosX(x >= storyX ? x : storyX);
					} else {
						// On animated pages the boss copy takes the entry frame of the page; a
						// Boss copy also gets updateSprite on pages 5, 8 and 9.
						if (animated) {
							this.storyTarget.setShape(this.storyTarget.getEntryFrames(this.storyStep + 1));
							if (this.boss instanceof Boss) {
								if (this.storyStep == 5 || this.storyStep == 9) {
									((Boss) this.storyTarget).updateSprite(true);
								} else if (this.storyStep == 8) {
									((Boss) this.storyTarget).updateSprite(false);
								}
							}
						}
						int x = this.storyTarget.getScreenX();
						if (x == targetX) {
							return;
						}
						x += 18;
						this.storyTarget.setPosX(targetX >= x ? x : targetX);
					}
					return;
				}
				// The real boss is reset only after the band has fully closed.
				if (this.storyPhase == 2 && isSlideAtStart()) {
					this.boss.startRecovery();
				}
				return;
			}
			if (this.boss.isBusy()) {
				return;
			}
			host.setPhase(2);
		} else if (this.subState == 10) {
			// Label blink on a 30-frame cycle: hidden at 0, shown at 10 and, after frame 90, faded
			// out; battle starts at frame 120.
			this.player.update(this.stageWorld.getObstacles());
			Overlay ol3 = host.getOverlayAt(0);
			if (host.getCount() % 30 == 0) {
				ol3.setStartColor(0, 0, 0, 0);
				ol3.setVisible(false);
			} else if (step % 30 == 10) {
				if (90 < step) {
					ol3.setAnimation(255, 255, 255, 255, 255, 255, 255, 0, 0, 0, 0, 10);
				} else {
					ol3.setStartColor(255, 255, 255, 255);
					ol3.setVisible(true);
				}
			}
			if (120 <= step) {
				host.setPhase(2);
			}
		}
	}

	/**
	 * Runs the clear screen by frame count: it holds at 65 until Next, closes the band at 570 and
	 * moves on at 600.
	 */
	@Override
	public void onStart() {
		int step = host.getCount();
		updateSlide();
		// Setting the count back one frame each time stops the timeline at 64 or 65 with the text
		// shown.
		if (step == 65) {
			host.setCount(step - 1);
		} else if (step == 570) {
			setSlideDirection(false);
		} else if (600 <= step) {
			// The next stage wraps to stage 0 of the next world after the last one; the select
			// screen only remembers worlds up to getSubStageCount.
			this.stageIndex++;
			if (this.stageIndex == this.stageWorld.getSubStageCount(this.worldIndex)) {
				this.stageIndex = 0;
				this.worldIndex++;
				if (this.worldIndex <= this.stageWorld.getLastStageType()) {
					OpeningEvent.setSelectedWorld(this.worldIndex);
				}
			}
			host.setStage(makeStageId(this.worldIndex, this.stageIndex));
			host.setPhase(1);
		}
	}

	/**
	 * Follows the player horizontally and keeps the view inside [getLeftLimit + half width,
	 * getBaseX - half width]. With limit -1100, base 0 and width 800, x -1000 gives -700 and x -100
	 * gives -400.
	 */
	@Override
	public void setCamera(Camera camera) {
		if (camera == null) {
			return;
		}
		double cameraX;
		int firstCameraPos = this.stageWorld.getLeftLimit();
		int lastCameraPos = this.stageWorld.getBaseX();
		int halfWidth = host.getDrawWidth() / 2;
		int x = this.player.getScreenX();
		// A stage no wider than the screen always uses the right-hand position.
		if (lastCameraPos - firstCameraPos <= halfWidth * 2 || lastCameraPos - halfWidth <= x) {
			cameraX = lastCameraPos - halfWidth;
		} else {
			if (firstCameraPos + halfWidth > x) {
				x = firstCameraPos + halfWidth;
			}
			cameraX = x;
		}
		camera.setX(cameraX);
	}

	@Override
	public void onLoad() {
		createButtons();
	}

	/**
	 * Any finger release ends the guard charge, even one from a different pointer.
	 */
	@Override
	public boolean onDrag(double mouseX, double mouseY, double sx, double sy, int pointerID) {
		if (this.player != null) {
			this.player.setCharging(false);
		}
		return false;
	}

	/**
	 * Adds one use to today's count; the dialog shows the stored total plus the bonus, and it is
	 * skipped when that reaches 10000 or more, as with the 100000 bonus.
	 */
	@Override
	public void grantReward() {
		int reward = saveSpecialCount(1) + getSpecialBonus();
		if (reward < 10000) {
			new MessageDialog("alert", "", GameContext.getStrings().lookupString("reward_get2").replace("$n", "" + reward)).show(true);
		}
	}
}
