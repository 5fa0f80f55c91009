/*
 * Runs the title menu as a state machine over the inherited state and elapsed. State 0 plays the
 * intro scene, 1 a timed story, 2 the mode menu, 3 three paged settings panels, 4 a delayed
 * language restart, 5 an info panel, 7 a how-to-play page and 8 a special opening animation.
 * Presses go to onPress, which handles the buttons of each state and then falls through to
 * handleTouch for mode choices. onUpdate advances the active layer and onDraw draws it, and both
 * end with the shared storyTexts overlays. onStateChange resets widget visibility and clears
 * those overlays on every transition.
 */
package app.input;

import app.mine.BattleView;
import app.mine.StageScene2;
import billing.ui.ArrowButton;
import billing.ui.Button;
import billing.ui.InfoPanel;
import billing.ui.IntroScene;
import billing.ui.LanguagePanel;
import billing.ui.MenuLayer;
import billing.ui.OpeningAnimation;
import billing.ui.SettingsPanel;
import jp.ne.valrevex.util.andr_applet.FontStyle;
import jp.ne.valrevex.util.andr_applet.GameContext;
import jp.ne.valrevex.util.andr_applet.GraphicsPainter;
import jp.ne.valrevex.util.andr_applet.ObjectList;
import jp.ne.valrevex.util.andr_applet.Overlay;
import jp.ne.valrevex.util.andr_applet.ResourceStrings;
import jp.ne.valrevex.util.andr_applet.RgbColor;
import jp.ne.valrevex.util.andr_applet.TextButton;
import jp.ne.valrevex.util.andr_applet.Widget;
import jp.ne.valrevex.util.andr_applet.game.ReviewDialogLauncher;

public class ModeSelectScene extends MenuLayer {
	// selected settings page
	protected static int selection;
	/**
	 * Drawn in orange by drawTitle at y 460; set when the locked endless panel is pressed and
	 * cleared at the start of every handleTouch.
	 */
	private String conditionText;
	//
	protected String mStoryBgm;
	protected String mOpeningBgm;
	//
	private Button normalModeButton;
	private Button endlessModeButton;
	private Button howToPlayButton;
	private Button toSeriesButton;
	//
	protected Button settingsButton;
	protected Button startButton;
	protected Button extraButton;
	protected Button backButton;
	/**
	 * Fills the endless button's slot, at the same centre and width, while not all stages are
	 * cleared.
	 */
	private PlaceholderScene endlessPanel;
	//
	private ArrowButton prevArrow;
	private ArrowButton nextArrow;
	//
	protected Overlay[] storyTexts;
	//
	protected OpeningAnimation introAnimation;
	// layers
	private IntroScene splashScene;
	private LanguagePanel languagePanel;
	private SettingsPanel pageTwo;
	private SettingsScene pageThree;
	private MenuLayer infoPanel;
	//
	protected BattleView game;
	private StageScene2 controller;
	//

	//---------------

	protected boolean openingShown;
	/**
	 * Set by the series button in handleTouch and consumed by the next onUpdate, so the restart
	 * runs from the update pass rather than from the touch handler.
	 */
	protected boolean returnToTitle;


	//---------------

	// number of settings pages
	protected int selectionCount;

	public ModeSelectScene() {
		init();
	}

	private final String getLanguage() {
		return GameContext.getStrings().lookupString("lang");
	}

	/**
	 * Draws the title, dims it with black at alpha 220, then lays text on a 46-pixel grid from y
	 * 150: usage lines at 150, 196 and 242, and the condition lines from 334 (150 + 46*4), 34
	 * pixels apart, which leaves one grid row empty.
	 */
	private final void drawHowToPlay(GraphicsPainter painter) {
		drawTitle(painter);
		int w = baseWidth;
		int h = baseHeight;
		painter.setColorStyle(new RgbColor(0, 0, 0, 220));
		painter.fillRect(0, 0, w, h);
		painter.setColorStyle(RgbColor.white);
		ResourceStrings strs = GameContext.getStrings();
		painter.applyPaintStyle(new FontStyle(FontStyle.BOLD, 26));
		painter.drawTextCentered(GameContext.getStrings().lookupString("how_to_play"), w / 2, 80);
		painter.applyPaintStyle(new FontStyle(20));
		painter.drawTextCentered(strs.lookupString("usage1"), w / 2, 150);
		painter.drawTextCentered(strs.lookupString("usage2"), w / 2, 150 + 46);
		painter.drawTextCentered(strs.lookupString("usage3"), w / 2, 150 + 46*2);
		// special technique condition
		String genCondition = strs.lookupString("special_technique_condition");
		String[] lines = genCondition.split("\n");
		for (int i = 0; i < lines.length; i++) {
			painter.drawTextCentered(lines[i], w / 2, 150 + 46*4 + i * 34);
		}

	}

	/**
	 * A value at or above selectionCount is reset to 0 when state 3 is entered; negative values
	 * are not corrected.
	 */
	public static void setSelection(int value) {
		selection = value;
	}

	@Override
	public boolean onPress(double x, double y, int id) {
		int state = this.state;
		// Any press during intro or story skips ahead through checkReviewPrompt, which ends in
		// state 2 or 8.
		if (state < 2) {
			// touching opening scenes
			checkReviewPrompt();
			return true;
		}
		// Every press goes to the animation, so the menu beneath it cannot be pressed.
		if (state == 8) {
			introAnimation.onPress(x, y, 0);
			return true;
		}
		// Settings leads to the paged settings (3) and start leads to the info panel (5).
		if (state == 2) {
			if (settingsButton.isHit(x, y)) {
				setState(3);
				game.playSound("decide");
				return true;
			}
			if (startButton.isHit(x, y)) {
				setState(5);
				game.playSound("decide");
				return true;
			}
		} else if (state == 3) {
			if (backButton.isHit(x, y)) {
				// Settings are saved before the language check, so they are kept even when a
				// language change restarts the game.
				pageThree.saveSettings();
				// if language has changed, restart
				String nextLang = languagePanel.getSelectedLanguage();
				String lastLang = getLanguage();
				// A changed language goes to state 4, whose onUpdate waits 70 ticks and then
				// restarts; otherwise settings are applied in place and the menu returns.
				if (!nextLang.equals(lastLang))
					requestState(4);
				else {
					GameContext.getGame().loadSettings();
					requestState(2);
				}
				saveSettings();
				game.playSound("decide");
				return true;
			}
			// With three pages, previous from page 0 wraps to page 2, and next from page 2 wraps
			// to page 0.
			if (prevArrow.isHit(x, y)) {
				selection--;
				if (selection == -1)
					selection = selectionCount - 1;
				updatePageVisibility();
				game.playSound("decide");
				return true;
			}
			if (nextArrow.isHit(x, y)) {
				selection++;
				if (selection == selectionCount)
					selection = 0;
				updatePageVisibility();
				game.playSound("decide");
				return true;
			}
			// Only the visible page gets the press; when its panel does not consume it, the press
			// reaches handleTouch, which ignores state 3.
			if (selection == 0) {
				if (languagePanel.onPress(x, y, 0)) {
					return true;
				}
			}
			if (selection == 1) {
				if (pageTwo.onPress(x, y, 0)) {
					return true;
				}
			}
			if (selection == 2) {
				if (pageThree.onPress(x, y, 0)) {
					return true;
				}
			}
		} else if (state == 5) {
			// There is no early return here, so handleTouch still runs and returns false in state
			// 5.
			if (backButton.isHit(x, y)) {
				requestState(2);
				game.playSound("decide");
			} else {
				infoPanel.onPress(x, y, 0);
			}
		}
		// States 2 and 7 reach this point when no button above matched, and state 5 always does.
		return handleTouch(x, y, id);
	}

	@Override
	public boolean onTouchUp(double x, double y, int id) {
		// Only the third settings page receives releases; every other state reports the release as
		// unhandled.
		int state = this.state;
		if (state == 3) {
			if (pageThree.onTouchUp(x, y, 0)) {
				return true;
			}
		}
		return false;
	}

	protected void updateStory() {
		// Timeline on elapsed: title fades in at 50 and out at 260, the story lines appear
		// together at 290, and at 800 everything except the title fades while the music stops. The
		// title is skipped at 800 because it already faded at 260.
		int timer = elapsed;
		if (timer == 50) {
			FontStyle style = new FontStyle(FontStyle.BOLD, 36);
			storyTexts[0] = new Overlay(style, GameContext.getStrings().lookupString("story"), true, baseWidth/2, baseHeight/2);
			storyTexts[0].startFade(0, 0, 0, 245, 245, 245,
					8, 8, 8);
		} else if (timer == 260) {
			storyTexts[0].startFade(245, 245, 245, 0, 0, 0,
					8, 8, 8);
		} else if (timer == 290) {
			FontStyle style = new FontStyle(20);
			storyTexts[1] = new Overlay(style, GameContext.getStrings().lookupString("story0"), true, baseWidth/2, baseHeight/2-80);
			storyTexts[1].startFade(0, 0, 0, 245, 245, 245,
					8, 8, 8);
			storyTexts[2] = new Overlay(style, GameContext.getStrings().lookupString("story1"), true, baseWidth/2, baseHeight/2);
			storyTexts[2].startFade(0, 0, 0, 245, 245, 245,
					8, 8, 8);
			String str = GameContext.getStrings().lookupString("story2");
			String lines[] = str.split("\n");
			for (int i = 0; i < lines.length; i++) {
				// story2 lines stack 26 pixels apart, starting 80 below the centre.
				storyTexts[3+i] = new Overlay(style, lines[i], true, baseWidth/2, baseHeight/2+80+i*26);
				storyTexts[3+i].startFade(0, 0, 0, 245, 245, 245,
						8, 8, 8);
			}
		} else if (timer == 800) {
			for (int i = 1; i < storyTexts.length; i++) {
				if (storyTexts[i] != null) {
					storyTexts[i].startFade(245, 245, 245, 0, 0, 0,
							8, 8, 8);
				}
			}
			GameContext.getBgmPlayer().stopBgm();
		} else if (timer == 850) {
			// quit story, start mode screen
			checkReviewPrompt();
		}
	}

	/**
	 * Either event sets the special-opening flag, so while the flag stays set later calls go
	 * straight to state 2. Worked counts: 40 and 80 play the opening, while 20, 60, 100, 140 and
	 * so on request a review. The two never overlap: at 80, (80-60)%40 is 20, and 40 is below 60.
	 */
	protected void checkReviewPrompt() {
		BattleView ctl = (BattleView) GameContext.getGame();
		if (!ctl.isSpecialOpeningDone()) {
			int runCount = ctl.getSettingInt("run_count", 0);
			if (startButton != null) {
				if ((runCount == 40) || (runCount == 80)) {
					// special opening
					requestState(8);
					ctl.setSpecialOpeningDone(true);
					return;
				}
			}

			// request review
			if (!ctl.getSettingBoolean("request_review_done", false)) {
				// first time: 20 times play,
				// next: 60 + (40 * n) times play
				if ((runCount == 20) || ((60 <= runCount) && (((runCount - 60)%40) == 0))) {
					ReviewDialogLauncher launcher = new ReviewDialogLauncher();
					launcher.requestReview(true);
					ctl.setSpecialOpeningDone(true);
				}
			}
		}
		// Reached on every path except the special opening, so the menu is the default next state.
		requestState(2);
	}

	@Override
	public void release() {
		languagePanel.release();
		pageTwo.release();
		pageThree.release();
		infoPanel.release();
		super.release();
	}

	@Override
	protected void onInit() {
		// Order matters: widgets are created before createMenu and doLayout position them, and
		// setState(0) comes last because onStateChange touches every widget and the storyTexts
		// array.
		game = (BattleView) GameContext.getGame();
		// init story
		storyTexts = new Overlay[20];
		mStoryBgm = "story";
		mOpeningBgm = "opening";
		selectionCount = 3;
		//
		FontStyle buttonStyle = new FontStyle(14);
		ResourceStrings strs = GameContext.getStrings();
		startButton = new Button(strs.lookupString(" "));
		startButton.setPadding(16, 8);
		startButton.setVisible(false);
		startButton.setFont(buttonStyle);
		// setting button
		settingsButton = new Button(strs.lookupString("settings"));
		settingsButton.setPadding(16, 8);
		settingsButton.setVisible(false);
		settingsButton.setFont(buttonStyle);
		// back button
		backButton = new Button(strs.lookupString("back"));
		backButton.setPadding(16, 8);
		backButton.setVisible(false);
		backButton.setFont(buttonStyle);
		//
		addWidget(settingsButton);
		addWidget(startButton);
		addWidget(backButton);
		// previous/next arrows for settings pages
		prevArrow = new ArrowButton(false);
		nextArrow = new ArrowButton(true);
		prevArrow.setVisible(false);
		nextArrow.setVisible(false);
		addWidget(prevArrow);
		addWidget(nextArrow);
		// make layers
		languagePanel = new LanguagePanel();
		// The language choice is held until back is pressed in state 3, where it is compared with
		// the current language.
		languagePanel.setApplyImmediately(false);
		pageTwo = new SettingsPanel();
		pageThree = new SettingsScene();
		infoPanel = new InfoPanel();
		createMenu();
		//
		doLayout();
		// state IntroScene first
		setState(0);
	}

	@Override
	protected void onStateChange(final int id) {
		settingsButton.setVisible(id == 2);
		startButton.setVisible(id == 2);
		backButton.setVisible(id == 3 || id == 5 || id == 7);
		// All pages are hidden here; state 3 shows only the selected one again through
		// updatePageVisibility.
		languagePanel.setVisible(false);
		pageTwo.setVisible(false);
		pageThree.setVisible(false);
		prevArrow.setVisible(id == 3);
		nextArrow.setVisible(id == 3);
		infoPanel.setVisible(id == 5);
	    // kill story texts
		int texts = storyTexts.length;
		// A state change mid-story removes any story text that is still fading.
		for (int i = 0; i < texts; i++) {
			storyTexts[i] = null;
		}
		// Runs before the switch, so state 3 has selection reset before updatePageVisibility reads
		// it.
		updateButtonVisibility(id);
		// show selected layer
		switch (id) {
		case 0: // IntroScene
			splashScene = new IntroScene();
			break;
		case 1: // StoryScene
			GameContext.getBgmPlayer().playBgm(mStoryBgm, false);
			break;
		case 2: // SelectScene
			// The opening music starts only on the first entry to state 2, not when returning from
			// settings or the info panel.
			if (!openingShown) {
				// stop current music and start opening music
				GameContext.getBgmPlayer().stopBgm();
				GameContext.getBgmPlayer().playBgm(mOpeningBgm, true);
				openingShown = true;
			}
			doLayout();
			break;
		case 3: // settings pages
			updatePageVisibility();
			prevArrow.reset();
			nextArrow.reset();
			break;
		case 4: // ChangeLanguageScene
			break;
		case 5: // infoPanel
			break;
		case 8: // OpeningAnimation
			introAnimation = new OpeningAnimation(startButton);
			break;
		}
	}

	protected void updateButtonVisibility(int id) {
		// Case 2 below overrides these flags: exactly one of the endless button and its
		// placeholder shows, depending on whether all stages are cleared.
		normalModeButton.setVisible(id == 2);
		endlessModeButton.setVisible(id == 2);
		endlessPanel.setVisible(id == 2);
		howToPlayButton.setVisible(id == 2);
		toSeriesButton.setVisible(id == 2);
		switch (id) {
		case 3: // SettingsScene
			if (selectionCount <= selection) {
				selection = 0;
			}
			break;
		case 2: // StartScene
			if (controller.allStagesCleared()) {
				endlessModeButton.setVisible(true);
				endlessPanel.setVisible(false);
			} else {
				endlessModeButton.setVisible(false);
				endlessPanel.setVisible(true);
			}
		}
	}

	protected void updatePageVisibility() {
		languagePanel.setVisible(selection == 0);
		pageTwo.setVisible(selection == 1);
		pageThree.setVisible(selection == 2);
	}

	@Override
	protected void onResize() {
		// Size comes from the game's draw area before anything is positioned.
		baseWidth = game.getDrawWidth();
		baseHeight = game.getDrawHeight();
		{
			ObjectList list = new ObjectList();
			list.add(settingsButton);
			list.add(startButton);
			Widget.arrangeHorizontally(
					baseWidth / 2, 440, 20,
					list);
		}
		layoutButtons();
		// Back shares y 440 with settings and start, but they are never visible together: back in
		// states 3, 5 and 7, the others in state 2.
		backButton.centerAt(baseWidth / 2, 440);
		prevArrow.centerAt(30, baseHeight / 2);
		nextArrow.centerAt(baseWidth - 30, baseHeight / 2);
		languagePanel.doLayout();
		pageTwo.doLayout();
		pageThree.doLayout();
		infoPanel.doLayout();
	}

	@Override
	public void setDrawSize(int drawWidth, int drawHeight) {
		super.setDrawSize(drawWidth, drawHeight);
		if (splashScene != null) {
			splashScene.setDrawSize(drawWidth, drawHeight);
		}
	}

	/**
	 * Mode buttons sit at y 250 with a 20-pixel gap: with a button width of 200, w is 220, the
	 * centres land 110 either side of the middle and the inner edges are 20 apart.
	 */
	protected void layoutButtons() {
		final int buttonGap = 20;
		final int buttonY = 250;
		int w = normalModeButton.getWidth() + buttonGap;
		normalModeButton.centerAt(baseWidth / 2 - w / 2, buttonY);
		//
		endlessModeButton.centerAt(baseWidth / 2 + w / 2, buttonY);
		endlessPanel.centerAt(baseWidth / 2 + w / 2, buttonY);
		//
		Widget.arrangeHorizontallyCentered(
				baseWidth / 2, 340, 20,
				howToPlayButton, toSeriesButton);
		//
		ObjectList list = new ObjectList();
		list.add(settingsButton);
		list.add(startButton);
		Widget.arrangeHorizontally(
				baseWidth / 2, 440, 20,
				list);
	}
	
	protected void createMenu() {
		// Requires game to be set already, as onInit does first; the cached controller supplies
		// stage status and takes the chosen mode.
		controller = (StageScene2) game.getController();
		
		FontStyle buttonStyle = new FontStyle(14);
		
		ResourceStrings strs = GameContext.getStrings();
		
		normalModeButton = new Button(strs.lookupString("mode_normal"));
		endlessModeButton = new Button(strs.lookupString("mode_endless"));
		endlessPanel = new PlaceholderScene();

		String extr = strs.lookupString("how_to_play");
		
		howToPlayButton = new Button(extr);
		howToPlayButton.setPadding(16, 8);
		howToPlayButton.setFont(buttonStyle);
		
		extr = strs.lookupString("app_name2").replace("\n", "");
		extr = strs.lookupString("to_series").replace("$title", extr);
		toSeriesButton = new Button(extr);
		toSeriesButton.setPadding(16, 8);
		toSeriesButton.setFont(buttonStyle);

		addWidget(normalModeButton);
		addWidget(endlessModeButton);
		addWidget(endlessPanel);
		addWidget(howToPlayButton);
		addWidget(toSeriesButton);
		
		// Equal widths let layoutButtons place the endless button and its placeholder at one
		// centre using a single w.
		TextButton.unifyWidths(0,
				normalModeButton, endlessModeButton, endlessPanel);
	}
	
	/**
	 * Returns true when the touch is consumed; mode buttons store 0 (normal) or 1 (endless) in the
	 * controller and set finished, while the locked panel only shows its condition text.
	 */
	public boolean handleTouch(double x, double y, int id) {
		conditionText = null;
		// check mode selection
		int state = this.state;
		if (state == 2) {
			if (normalModeButton.isHit(x, y)) {
				controller.setMode(0);
				finished = true;
				return true;
			}
			if (endlessModeButton.isHit(x, y)) {
				controller.setMode(1);
				finished = true;
				return true;
			}
			if (endlessPanel.isHit(x, y)) {
				conditionText = GameContext.getStrings().lookupString("condition_endress");
				return true;
			}
			if (howToPlayButton.isHit(x, y)) {
				requestState(7);
				return true;
			}
			// The series switch is deferred to onUpdate through returnToTitle.
			if (toSeriesButton.isHit(x, y)) {
				returnToTitle = true;
				return true;
			}
		} else if (state == 7) { // how to play
			if (backButton.isHit(x, y)) {
				requestState(2);
				return true;
			}
		}
		return false;
	}
	
	@Override
	protected void onUpdate() {
		// return to the series title first
		if (returnToTitle) {
			returnToTitle = false;
			game.setSeries(2);
			game.requestRestart();
			return;
		}
		
		// update layer
		final int state = this.state;
		switch (state) {
		case 0: // IntroScene
			splashScene.update();
			if (splashScene.isFinished()) {
				setState(1);
			}
			break;
		case 1: // StoryScene
			updateStory();
			break;
		case 3: // settings pages
			if (selection == 0) {
				languagePanel.update();
			}
			else if (selection == 1) {
				pageTwo.update();
			}
			else if (selection == 2) {
				pageThree.update();
			}
			break;
		case 4: // ChangeLanguageScene
			// State 4 waits 70 ticks before restarting; the language is set only when it differs,
			// but the restart always runs.
			if (elapsed == 70) {
				String nextLang = languagePanel.getSelectedLanguage();
				if (!nextLang.equals(getLanguage())) {
					game.setLanguage(nextLang);
				}
				game.requestRestart();
				return;
			}
			break;
		case 5: // infoPanel
			infoPanel.update();
			break;
		case 8: // OpeningAnimation
			introAnimation.update();
			if (introAnimation.isFinished()) {
				setState(2);
			}
			break;
		}
		// Overlays update in every state, but onStateChange empties them on each transition.
		int count = storyTexts.length;
		for (int i = 0; i < count; i++) {
			if (storyTexts[i] != null) {
				storyTexts[i].update();
			}
		}
	}

	@Override
	protected void onDraw(GraphicsPainter g) {
		switch (state) {
		case 0: // IntroScene
			splashScene.onDraw(g);
			break;
		case 1: // StoryScene
			drawBlank(g);
			break;
		case 2: // SelectScene
			drawTitle(g);
			break;
		case 3: // settings pages
			drawSelectedPage(g);
			break;
		case 4: // ChangeLanguageScene
			drawBlank(g);
			break;
		case 5: // infoPanel
			infoPanel.draw(g);
			break;
		case 7: // How to play
			drawHowToPlay(g);
			break;
		case 8: // OpeningAnimation
			drawIntroMenu(g);
			break;
		}
		// story
		int count = storyTexts.length;
		for (int i = 0; i < count; i++) {
			if (storyTexts[i] != null) {
				storyTexts[i].draw(g);
			}
		}
	}

	/**
	 * Paints the menu as the backdrop, with the animation drawn last on top.
	 */
	protected void drawIntroMenu(GraphicsPainter g) {
		// title
		drawTitle(g);
		// buttons
		normalModeButton.draw(g);
		endlessModeButton.draw(g);
		howToPlayButton.draw(g);
		toSeriesButton.draw(g);
		//
		settingsButton.draw(g);
		startButton.draw(g);
		introAnimation.onDraw(g);
	}

	protected void drawBlank(GraphicsPainter g) {
		g.setColorStyle(RgbColor.black);
		g.fillRect(0, 0, baseWidth, baseHeight);
	}

	protected void drawTitle(GraphicsPainter g) {
		g.setColorStyle(RgbColor.black);
		g.fillRect(0, 0, baseWidth, baseHeight);
		//
		g.applyPaintStyle(new FontStyle(FontStyle.BOLD, 40));
		final String appName = GameContext.getStrings().lookupString("app_name");
		String lines[] = appName.split("\n");
		int startY = 90;
		if (lines.length == 1) {
			startY = 120;
		}
		for (int i = 0; i < lines.length; i++) {
			g.drawTextWithOutline(lines[i], baseWidth / 2, startY + i * 60, RgbColor.white, RgbColor.orange);
		}

		if (conditionText != null) {
			g.setColorStyle(RgbColor.orange);
			final FontStyle fontStyle = new FontStyle(18);
			g.applyPaintStyle(fontStyle);
			g.drawTextCentered(conditionText, baseWidth / 2, 460);
		}
	}

	protected void drawSelectedPage(GraphicsPainter g) {
		// draw layer
		switch (selection) {
		case 0:
			languagePanel.onDraw(g);
			break;
		case 1:
			pageTwo.onDraw(g);
			break;
		case 2:
			pageThree.onDraw(g);
			break;
		}
	}

	/**
	 * Empty hook called after back is pressed in settings, once the next state is requested.
	 */
	protected void saveSettings() {
	}
}
