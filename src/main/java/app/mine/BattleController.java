/*
 * Declares what a stage controller must provide for BattleView. BattleView picks one
 * implementation per series and passes it the lifecycle calls, the per-frame update, touch input
 * and each drawing layer.
 */
package app.mine;

import jp.ne.valrevex.util.andr_applet.GraphicsPainter;
import jp.ne.valrevex.util.andr_applet.ObjectList;
import jp.ne.valrevex.util.andr_applet.game.Camera;
import jp.ne.valrevex.util.andr_applet.game.GameSprite;
import jp.ne.valrevex.util.andr_applet.game.SceneCallback;
import jp.ne.valrevex.util.andr_applet.game.SpriteContainer;

/**
 * Strategy interface for a battle stage controller. Implementations encapsulate
 * the per-series game loop and rendering so that {@link BattleView} can host
 * different stages.
 */
public interface BattleController {

	void init();
	
	/**
	 * Called before the view switches to another series.
	 */
	void reset();

	/**
	 * BattleView clears its shared actor list just before passing it here and keeps using that
	 * same list afterwards, so both sides see the same entries.
	 */
	void bindObjects(ObjectList<GameSprite> objectList);

	void bindEnemies(ObjectList<GameSprite> enemyList);

	/**
	 * BattleView calls this from touch-move handling, passing the raw touch point and the same
	 * point shifted by its camera formula, and returns the result as whether the touch was
	 * handled.
	 */
	boolean onTap(double x, double y, double viewX, double viewY, int id);

	/**
	 * BattleView calls this on touch up, not on drag movement, with both raw and view-converted
	 * coordinates.
	 */
	boolean onDrag(double x, double y, double viewX, double viewY, int id);

	void update();

	void onStart();

	void onStop();

	void onPause();

	void onResume();

	void onFinish();

	void setPaused(boolean paused);

	void onStateChange(int newPhase);

	void onLoad();

	int getState();

	/**
	 * Draws into the clipped game area. Returns true if the default area
	 * drawing should be skipped.
	 */
	boolean handleEvent(GraphicsPainter g, int left, int top, int width, int height);

	void grantReward();

	void setCamera(Camera camera);

	void drawOverlay(GraphicsPainter g);

	void updateOverlay();

	void setLocale(String lang);

	GameSprite getPlayer();

	int getLevel();

	/**
	 * The ground line, read by the sprites under this name; it is the same value as getLevel.
	 */
	default int getGroundY() {
		return getLevel();
	}

	/**
	 * The sprite that thrown objects aim at, or null when the stage has none.
	 */
	GameSprite getTarget();

	/**
	 * Returns the text shared by the share button together with the tweet tag.
	 */
	String getStageKey();

	void release();

	/**
	 * BattleView reads this and getTimer right after init and bindObjects, so both must already be
	 * ready by then.
	 */
	SpriteContainer getCanvasLayer();

	void drawHud(GraphicsPainter g);

	void drawBackground(GraphicsPainter g);

	void drawSprites(GraphicsPainter g);

	void drawBack(GraphicsPainter g);

	void drawFront(GraphicsPainter g);

    void drawForeground(GraphicsPainter g);

	boolean isPlaying();

	boolean isFinished();

	SceneCallback getTimer();
}
