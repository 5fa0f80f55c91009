/*
 * Keeps the program's shared services in static fields, so any code can reach them without passing
 * references around. Each setter stores its argument and each getter returns it, with no checks,
 * so a getter returns null until startup has called the matching setter. For example, BitmapCache
 * and MessageDialog read getGame and its activity, and CheckableItem reads getGraphics. formData
 * is a string map shared by the whole process, written by putFormValue and read by getFormValue.
 */
package jp.ne.valrevex.util.andr_applet;

import jp.ne.valrevex.util.andr_applet.game.PhasedGameScene;
import billing.ui.EventManager;
import v1.BgmPlayer;
import v1.SoundPlayer;

public class GameContext {
	public static BgmPlayer getBgmPlayer() {
		return bgmPlayer;
	}

	public static String getFormValue(String pKey) {
		return formData.get(pKey);
	}

	public static EventManager getImageCache() {
		return imageCache;
	}

	public static GraphicsPainter getGraphics() {
		return graphics;
	}

	public static ResourceStrings getFontTheme() {
		return fontTheme;
	}

	public static ResourceStrings getTextTheme() {
		return textTheme;
	}

	/**
	 * Returns the object whose activity other helpers use for resources and for work on the UI
	 * thread.
	 */
	public static PhasedGameScene getGame() {
		return game;
	}

	public static RandomHelper getRandom() {
		return settings;
	}

	public static BillingManager getBilling() {
		return scene;
	}

	public static SoundPlayer getFontManager() {
		return fontManager;
	}

	public static void putFormValue(String pKey, String pValue) {
		formData.put(pKey, pValue);
	}

	public static void setBgmPlayer(BgmPlayer pBgmPlayer) {
		bgmPlayer = pBgmPlayer;
	}

	public static void setEventManager(EventManager pImageCache) {
		imageCache = pImageCache;
	}

	public static void setGraphics(GraphicsPainter pGraphics) {
		graphics = pGraphics;
	}

	public static void setFontTheme(ResourceStrings pResource) {
		fontTheme = pResource;
	}

	public static void setTextTheme(ResourceStrings pResource) {
		textTheme = pResource;
	}

	public static void setGame(PhasedGameScene pGame) {
		game = pGame;
	}

	public static void setRandom(RandomHelper pSettings) {
		settings = pSettings;
	}

	public static void setSubRandom(RandomHelper pScoreManager) {
		scoreManager = pScoreManager;
	}

	public static void setSettings(PreferenceStore pImage) {
		images = pImage;
	}

	public static void setBilling(BillingManager pScene) {
		scene = pScene;
	}

	public static void setSoundPlayer(SoundPlayer pFontManager) {
		fontManager = pFontManager;
	}


	// The names below are the ones the game code reads the shared objects through.

	public static PhasedGameScene getInstance() {
		return game;
	}

	public static PhasedGameScene getView() {
		return game;
	}

	public static PhasedGameScene getGameView() {
		return game;
	}

	public static PhasedGameScene getHost() {
		return game;
	}

	public static PhasedGameScene getApplet() {
		return game;
	}

	public static PhasedGameScene getMain() {
		return game;
	}

	public static PhasedGameScene getStage() {
		return game;
	}

	public static PhasedGameScene getCurrentScene() {
		return game;
	}

	public static PreferenceStore getSettings() {
		return images;
	}

	public static PreferenceStore getPreferences() {
		return images;
	}

	public static ParamMap<String, String> getParams() {
		return formData;
	}

	public static GraphicsPainter getPainter() {
		return graphics;
	}

	/**
	 * The string table of the current language, set by GameView.updateLocale.
	 */
	public static ResourceStrings fontTheme() {
		return fontTheme;
	}

	public static ResourceStrings getStrings() {
		return fontTheme;
	}

	public static ResourceStrings getResourceStrings() {
		return fontTheme;
	}

	public static ResourceStrings getResources() {
		return fontTheme;
	}

	public static ResourceStrings getAssets() {
		return fontTheme;
	}

	public static ResourceStrings getMessages() {
		return fontTheme;
	}

	public static ResourceStrings getMessageTable() {
		return fontTheme;
	}

	public static ResourceStrings getStringTable() {
		return fontTheme;
	}

	public static ResourceStrings getSystemStrings() {
		return fontTheme;
	}

	public static ResourceStrings getAppStrings() {
		return fontTheme;
	}

	public static ResourceStrings getCommonStrings() {
		return fontTheme;
	}

	public static ResourceStrings getLocalStrings() {
		return fontTheme;
	}

	public static ResourceStrings getCurrentResourceStrings() {
		return fontTheme;
	}

	/**
	 * The default string table, which ResourceStrings.resolveMessages falls back to.
	 */
	public static ResourceStrings getDefaultStrings() {
		return textTheme;
	}

	public static ResourceStrings getDefaultStringTable() {
		return textTheme;
	}

	public static ResourceStrings getDefaultResourceStrings() {
		return textTheme;
	}

	public static ResourceStrings getTextResources() {
		return textTheme;
	}

	/**
	 * The music player; every caller starts or stops background music through it.
	 */
	public static BgmPlayer getSoundManager() {
		return bgmPlayer;
	}

	public static BgmPlayer getAudio() {
		return bgmPlayer;
	}

	public static BgmPlayer getManager() {
		return bgmPlayer;
	}

	public static BgmPlayer getSound() {
		return bgmPlayer;
	}


	private static PhasedGameScene game;
	private static RandomHelper settings;
	private static BillingManager scene;
	private static RandomHelper scoreManager;
	private static PreferenceStore images;
	private static EventManager imageCache;
	private static GraphicsPainter graphics;
	private static ResourceStrings fontTheme;
	private static ResourceStrings textTheme;
	private static SoundPlayer fontManager;
	private static BgmPlayer bgmPlayer;
	/**
	 * The map is created when the class loads, so form values can be stored before any setter
	 * runs.
	 */
	private static ParamMap<String, String> formData = new ParamMap<>();
}
