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

	/**
	 * The string table of the current language, set by GameView.updateLocale.
	 */
	public static ResourceStrings getFontTheme() {
		return fontTheme;
	}

	/**
	 * The default string table, which ResourceStrings.resolveMessages falls back to.
	 */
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

	public static PreferenceStore getSettings() {
		return images;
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
