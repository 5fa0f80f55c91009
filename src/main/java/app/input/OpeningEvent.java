/*
 * Series-2 opening and world select, the event of host phase 101. State 0 is the opening: the
 * title of the selected world drops in (a tap skips it), then state 1 shows the world's stages.
 * The arrows move between the worlds reached (world 1 and the tutorial always, a later world once
 * the last stage of the one before is cleared); a stage can be played once the one before it is
 * cleared. A tap on a stage, or the start button for the first stage not yet cleared, stores
 * selected_world2, sets the host stage id and finishes; back returns to the title menu.
 */
package app.input;

import app.mine.BattleView;
import app.mine.PointerIcon;
import app.mine.StageScene;
import app.mine.StageScene3;
import billing.ui.Button;
import billing.ui.MenuLayer;
import jp.ne.valrevex.util.andr_applet.FontStyle;
import jp.ne.valrevex.util.andr_applet.GameContext;
import jp.ne.valrevex.util.andr_applet.GraphicsPainter;
import jp.ne.valrevex.util.andr_applet.LinearGradientShader;
import jp.ne.valrevex.util.andr_applet.ResourceStrings;
import jp.ne.valrevex.util.andr_applet.RgbColor;

public class OpeningEvent extends MenuLayer {

	private static final int CELL = 64;

	/**
	 * Kept between events so the select screen opens on the last world played.
	 */
	private static int selectedWorld;

	private boolean fromGame;
	private StageScene3 controller;
	private StageScene stages;
	private PointerIcon prevArrow;
	private PointerIcon nextArrow;
	private Button startButton;
	private Button backButton;
	private int gridLeft;
	private int gridTop;

	public OpeningEvent(boolean fromGame) {
		this.fromGame = fromGame;
		init();
	}

	public static void setSelectedWorld(int world) {
		selectedWorld = world;
	}

	@Override
	protected void onInit() {
		controller = (StageScene3) ((BattleView) view).getController();
		stages = controller.getTimer();
		ResourceStrings rs = GameContext.getStrings();
		prevArrow = new PointerIcon(false);
		nextArrow = new PointerIcon(true);
		startButton = new Button(rs.lookupString("start"));
		backButton = new Button(rs.lookupString("back"));
		addWidget(prevArrow);
		addWidget(nextArrow);
		addWidget(startButton);
		addWidget(backButton);
		if (selectedWorld < 0 || !isWorldReached(selectedWorld)) {
			selectedWorld = 1;
		}
		// The game stopped its music; from the title the opening music is still playing.
		if (fromGame) {
			GameContext.getBgmPlayer().play("opening2", true);
		}
		setState(fromGame ? 1 : 0);
		doLayout();
	}

	private boolean isWorldReached(int world) {
		if (stages.getLastStageType() < world) {
			return false;
		}
		return world <= 1 || controller.isStageCleared(world - 1, stages.getSubStageCount(world - 1));
	}

	/**
	 * Stage numbers stored as cleared are 1-based, so index s is playable once number s is cleared.
	 */
	private boolean isStageReached(int stage) {
		return stage == 0 || controller.isStageCleared(selectedWorld, stage);
	}

	@Override
	protected void onStateChange(int newState) {
		updateButtons();
	}

	private void updateButtons() {
		boolean select = state == 1;
		prevArrow.setVisible(select);
		nextArrow.setVisible(select);
		prevArrow.setEnabled(selectedWorld > 0);
		nextArrow.setEnabled(isWorldReached(selectedWorld + 1));
		startButton.setVisible(select);
		backButton.setVisible(select);
	}

	@Override
	protected void onResize() {
		int count = stages.getSubStageCount(selectedWorld);
		int columns = count < 6 ? count : 6;
		gridLeft = (baseWidth - columns * CELL) / 2;
		gridTop = baseHeight / 2 - 40;
		prevArrow.setPosition(gridLeft - 110, gridTop - 20);
		nextArrow.setPosition(gridLeft + columns * CELL + 20, gridTop - 20);
		startButton.setPosition(baseWidth - startButton.getWidth() - 20, baseHeight - startButton.getHeight() - 20);
		backButton.setPosition(20, baseHeight - backButton.getHeight() - 20);
	}

	@Override
	protected void onUpdate() {
		if (state == 0 && 90 <= elapsed) {
			setState(1);
		}
	}

	/**
	 * Paints the sky behind the select screen into the content area.
	 */
	public void draw(GraphicsPainter g, int left, int top, int width, int height) {
		g.setShaderPaint(new LinearGradientShader(left, top, new RgbColor(20, 30, 80), left, top + height, new RgbColor(130, 180, 255)));
		g.fillRect(left, top, width, height);
		g.setShaderPaint(null);
	}

	@Override
	protected void onDraw(GraphicsPainter g) {
		String title = GameContext.getStrings().lookupString("world" + selectedWorld);
		// The title drops from above the screen during the opening.
		int y = state == 0 && elapsed < 30 ? 80 * elapsed / 30 - 20 : 80;
		g.applyPaintStyle(new FontStyle(FontStyle.BOLD, 32));
		g.drawTextWithOutline(title, baseWidth / 2, y, RgbColor.white, RgbColor.black);
		if (state != 1) {
			return;
		}
		g.applyPaintStyle(new FontStyle(FontStyle.BOLD, 20));
		int count = stages.getSubStageCount(selectedWorld);
		for (int i = 0; i < count; i++) {
			int x = gridLeft + (i % 6) * CELL;
			int top = gridTop + (i / 6) * CELL;
			boolean cleared = controller.isStageCleared(selectedWorld, i + 1);
			g.setColorStyle(cleared ? RgbColor.yellow : isStageReached(i) ? RgbColor.white : RgbColor.gray);
			g.fillRect(x + 4, top + 4, CELL - 8, CELL - 8);
			g.setColorStyle(RgbColor.black);
			g.drawTextCentered((selectedWorld == 0 ? "T - " : selectedWorld + " - ") + (i + 1), x + CELL / 2, top + CELL / 2);
		}
	}

	private void start(int stage) {
		view.setSettingInt("selected_world2", selectedWorld);
		view.flushSettings();
		view.setStage(controller.makeStageId(selectedWorld, stage));
		view.addSoundEffect("decide");
		finished = true;
	}

	@Override
	public boolean onPress(double x, double y, int id) {
		if (finished) {
			return true;
		}
		if (state == 0) {
			setState(1);
			return true;
		}
		if (prevArrow.isHit(x, y) && prevArrow.isEnabled()) {
			selectedWorld--;
		} else if (nextArrow.isHit(x, y) && nextArrow.isEnabled()) {
			selectedWorld++;
		} else if (backButton.isHit(x, y)) {
			view.addSoundEffect("decide");
			view.setNextPhase(100);
			return true;
		} else if (startButton.isHit(x, y)) {
			int stage = 0;
			while (stage + 1 < stages.getSubStageCount(selectedWorld) && controller.isStageCleared(selectedWorld, stage + 1)) {
				stage++;
			}
			start(stage);
			return true;
		} else {
			int column = (int) Math.floor((x - gridLeft) / CELL);
			int row = (int) Math.floor((y - gridTop) / CELL);
			int stage = row * 6 + column;
			if (column >= 0 && column < 6 && row >= 0 && stage < stages.getSubStageCount(selectedWorld) && isStageReached(stage)) {
				start(stage);
				return true;
			}
			return false;
		}
		view.addSoundEffect("decide");
		updateButtons();
		doLayout();
		return true;
	}
}
