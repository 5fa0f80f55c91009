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

	public static EventManager getEventManager() {
		return eventManager;
	}

	public static GraphicsPainter getGraphics() {
		return graphics;
	}

	/**
	 * The string table of the current language, set by GameView.updateLocale.
	 */
	public static ResourceStrings getStrings() {
		return strings;
	}

	/**
	 * The default string table, which ResourceStrings.resolveMessages falls back to.
	 */
	public static ResourceStrings getDefaultStrings() {
		return defaultStrings;
	}

	/**
	 * Returns the object whose activity other helpers use for resources and for work on the UI
	 * thread.
	 */
	public static PhasedGameScene getGame() {
		return game;
	}

	public static RandomHelper getRandom() {
		return random;
	}

	public static BillingManager getBilling() {
		return billing;
	}

	public static SoundPlayer getSoundPlayer() {
		return soundPlayer;
	}

	public static void putFormValue(String pKey, String pValue) {
		formData.put(pKey, pValue);
	}

	public static void setBgmPlayer(BgmPlayer pBgmPlayer) {
		bgmPlayer = pBgmPlayer;
	}

	public static void setEventManager(EventManager pEventManager) {
		eventManager = pEventManager;
	}

	public static void setGraphics(GraphicsPainter pGraphics) {
		graphics = pGraphics;
	}

	public static void setStrings(ResourceStrings pResource) {
		strings = pResource;
	}

	public static void setDefaultStrings(ResourceStrings pResource) {
		defaultStrings = pResource;
	}

	public static void setGame(PhasedGameScene pGame) {
		game = pGame;
	}

	public static void setRandom(RandomHelper pRandom) {
		random = pRandom;
	}

	public static void setSubRandom(RandomHelper pSubRandom) {
		subRandom = pSubRandom;
	}

	public static void setSettings(PreferenceStore pSettings) {
		settings = pSettings;
	}

	public static void setBilling(BillingManager pBilling) {
		billing = pBilling;
	}

	public static void setSoundPlayer(SoundPlayer pSoundPlayer) {
		soundPlayer = pSoundPlayer;
	}

	public static PreferenceStore getSettings() {
		return settings;
	}


	private static PhasedGameScene game;
	private static RandomHelper random;
	private static BillingManager billing;
	private static RandomHelper subRandom;
	private static PreferenceStore settings;
	private static EventManager eventManager;
	private static GraphicsPainter graphics;
	private static ResourceStrings strings;
	private static ResourceStrings defaultStrings;
	private static SoundPlayer soundPlayer;
	private static BgmPlayer bgmPlayer;
	/**
	 * The map is created when the class loads, so form values can be stored before any setter
	 * runs.
	 */
	private static ParamMap<String, String> formData = new ParamMap<>();
}
