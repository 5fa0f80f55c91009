/*
 * Base scene for a phase-driven game: every frame updateGame applies any queued phase or sub-phase
 * change, runs the handler for the current phase number (0 opening, 1 transition, 2 live play with
 * collisions, 3 to 5 and others left to subclasses), then advances effects, screen shake and
 * overlays. onDrawLayer mirrors the same phase switch, layering map, sprites, UI and overlays under
 * one shake translation. Touch input is turned into direction flags, pause-button presses or event
 * handling, and a row of pause-menu buttons is laid out and polled while paused. It also clears,
 * exports and imports persisted settings as JSON while keeping account-related keys, and publishes
 * its shared objects through GameContext.
 */
package jp.ne.valrevex.util.andr_applet.game;

import android.app.Activity;
import android.graphics.PointF;
import android.view.MotionEvent;

import billing.ui.EventManager;

import java.util.Iterator;
import java.util.Locale;

import jp.ne.valrevex.util.andr_applet.BitmapImage;
import jp.ne.valrevex.util.andr_applet.CalendarWrapper;
import jp.ne.valrevex.util.andr_applet.ClickListener;
import jp.ne.valrevex.util.andr_applet.DebugFlags;
import jp.ne.valrevex.util.andr_applet.GameContext;
import jp.ne.valrevex.util.andr_applet.GameView;
import jp.ne.valrevex.util.andr_applet.GraphicsPainter;
import jp.ne.valrevex.util.andr_applet.HttpRequester;
import jp.ne.valrevex.util.andr_applet.ImageConstants;
import jp.ne.valrevex.util.andr_applet.MathUtil2;
import jp.ne.valrevex.util.andr_applet.ObjectList;
import jp.ne.valrevex.util.andr_applet.Overlay;
import jp.ne.valrevex.util.andr_applet.PreferenceStore;
import jp.ne.valrevex.util.andr_applet.RandomHelper;
import jp.ne.valrevex.util.andr_applet.ResourceKeys;
import jp.ne.valrevex.util.andr_applet.ResourceStrings;
import jp.ne.valrevex.util.andr_applet.ResultCallback;
import jp.ne.valrevex.util.andr_applet.TextButton;

import org.json.JSONObject;

/**
 * 複数のフェーズ遷移を使うゲーム画面の基底クラス
 */
public class PhasedGameScene extends GameView {
	/**
	 * コンストラクタ
	 * @param activity アクティビティ
	 */
	public PhasedGameScene(Activity activity, int w, int h) {
		// Only forwards to GameView; the phase sentinels, pause button and direction pad are set
		// up later by resetGame, initGame and setAppId.
		super(activity, w, h);
	}

	/** ゲームのフェーズ */
	protected int phase;//現在のフェーズ
	/** ゲームのサブフェーズ */
	protected int subPhase;//現在のサブフェーズ
	/** ステージ番号 */
	protected int stage;// 現在何ステージか
	/** 最大ステージ番号 */
	protected int maxStage;// 最大ステージ数
	/** 次のフェーズ番号（-9999 なら指定なし） */
	protected int nextPhase;//次のフェーズ
	/**
	 * Like nextPhase, -9999 means nothing is queued; updateGame applies a queued value at the
	 * start of the next frame and then resets it to -9999. The sentinel is assigned in resetGame.
	 */
	protected int nextSubPhase;//次のサブフェーズ

	/**
	 * The four direction flags are written by updateDirectionFlags, handleTouchMove and
	 * handleTouchUp, and are cleared by resetGame and setDirectionButtonVisible.
	 */
	protected boolean pressedUp;// 上ボタンが押されている
	protected boolean pressedRight; // 右ボタンが押されている
	protected boolean pressedDown; // 下ボタンが押されている
	protected boolean pressedLeft; // 左ボタンが押されている
	/**
	 * Reset to false by resetGame and not otherwise touched here.
	 */
	protected boolean extraFlag1;
	protected boolean extraFlag2;
	protected boolean extraFlag3;

	/** ポーズボタンを使う場合はtrue */
	protected boolean usePauseButton = DebugFlags.isDebug() ? false : true;//デバッグ時は使わない
	/** ポーズ中はリセットボタンを使う */
	protected boolean useResetOnPausingButton = true;
	//
	protected ToggleScene pauseButton;
	/**
	 * Rebuilt on every setLanguage call so that its label follows the current language.
	 */
	protected ActionButton resetButton;
	//
	/** 敵を主人公の後に描画する場合は true */
	protected boolean paintEnemiesAfterMine;
	/** イベントを処理する場合は true */
	protected boolean eventsEnabled = true;
	//
	/** 季節エフェクトを無効にする */
	protected boolean seasonalEffectDisabled;
	//
	private int shakeOffsetX;//揺れのofst
	/**
	 * The shake offsets are applied as a translation to the whole frame in onDrawLayer and are set on
	 * even frames while screenShaking is true.
	 */
	private int shakeOffsetY;//揺れのofst
	private boolean screenShaking;//画面揺らし中
	/**
	 * Types 0 and 3 shake horizontally, 1 and 4 vertically, 2 and 5 in eight directions; only 0, 1
	 * and 2 lose power over time.
	 */
	private int shakeType;//振動のタイプ
	/**
	 * Starts at 15 for the shorthand setters; decay types stop the shake when it reaches 0.
	 */
	private int shakePower;//振動のパワー
	/**
	 * Counted down on even frames only when positive, so -1 means no time limit.
	 */
	private int shakeDuration;//振動の時間

	/** 各種text */
	protected ResourceStrings fallbackTextResources;

	/** 各種text */
	protected ResourceStrings textResources;

	protected DirectionPad directionPad;
	protected RandomHelper sharedRandom;

	protected int maxItems = 10;
	/**
	 * Shared with GameContext in registerGlobals and cleared on every phase change.
	 */
	protected EventManager eventManager = new EventManager();
	//
	/** オープニング後のフェーズ */
	protected int phaseAfterOpening = 1;
	/** 特別オープニング済み */
	private boolean specialOpeningDone;
	/** 主人公 */
	protected SpriteContainer mine = new SpriteContainer(0.0, 0.0, 1024 * 4);
	/**
	 * Receives the stage and frameCount each play frame and provides the light sources passed to
	 * every sprite update.
	 */
	protected SceneCallback map = new SceneCallback();//マップ

	/**
	 * Fixed set of 20 slots; a null entry is free, addOverlay fills the first free one, and all
	 * slots are emptied on every setPhase.
	 */
	protected Overlay[] overlays = new Overlay[20];// オーバーレイ
	protected ObjectList<GameSprite> enemies = new ObjectList<GameSprite>();
	protected ObjectList<GameSprite> allies = new ObjectList<GameSprite>();
	protected ObjectList<GameSprite> items = new ObjectList<GameSprite>();//アイテム
	/** エフェクト */
	protected ObjectList<MovableObject> effects = new ObjectList<MovableObject>();
	/** UIの上に描画するエフェクト */
	protected ObjectList<MovableObject> overlayEffects = new ObjectList<MovableObject>();

	/** ポーズ中に並べるボタン */
	protected ObjectList<TextButton> buttons = new ObjectList<TextButton>();

	/** サーバー */
	protected String server = "https://games.example";

	public boolean addEnemy(GameSprite obj) {
		// Always returns true; new enemies go to the end of the list, and the update loop visits
		// the list from the end, so they are processed first.
		enemies.add(obj);
		return true;
	}

	public boolean prependEnemy(GameSprite obj) {
		// Inserting at 0 puts the enemy at the start of the list, which is updated last and drawn
		// last.
		enemies.insert(0, obj);
		return true;
	}

	public boolean removeEnemy(GameSprite obj) {
		// True only when the list actually held the object.
		return enemies.remove(obj) != null;
	}

	public boolean addAlly(GameSprite obj) {
		allies.add(obj);
		return true;
	}

	public boolean prependAlly(GameSprite obj) {
		allies.insert(0, obj);
		return true;
	}

	/**
	 * 味方オブジェクトを除去する
	 * @param obj　オブジェクト
	 * @return  除去されたオブジェクト（除去されなかったときは null)
	 */
	public GameSprite removeAlly(GameSprite obj) {
		return allies.remove(obj);
	}

	public boolean addEffect(MovableObject effect) {
		effects.add(effect);
		return true;
	}

	/**
	 * 空いている枠にオーバーレイを追加する
	 * @return 空きがなければ false
	 */
	public boolean addOverlay(Overlay overlay) {
		// Takes the lowest free slot, so overlays draw and update in slot order, not insertion
		// order.
		for (int i = 0; i < overlays.length; i++) {
			if (overlays[i] == null) {
				overlays[i] = overlay;
				return true;
			}
		}
		return false;
	}

	protected void addButton(TextButton button) {
		// Removing first ensures a button appears at most once in the pause row even if added
		// again.
		removeButton(button);
		buttons.add(button);
	}

	protected boolean removeButton(TextButton button) {
		return buttons.remove(button) != null;
	}

	/** 言語設定をする */
	@Override
	public void setLanguage(String language) {
		// For Japanese the "jkc" setting is stored as true and flushed at once; other languages
		// leave it unchanged.
		super.setLanguage(language);
		if (language.equals("ja")) {
			setSettingBoolean("jkc", true);
			flushSettings();
		}

		textResources = GameContext.getStrings();
		// The old reset button is removed from both the layers and the button list before a new
		// one is made, so repeated language changes do not leave duplicates.
		if (useResetOnPausingButton) {
			if (resetButton != null) {
				removeLayer(resetButton);
				buttons.remove(resetButton);
			}
			resetButton = new ActionButton(textResources.getStringById(ResourceKeys.RESET_BUTTON), 0, 0);
			resetButton.setListener(new ClickListener() {
				@Override
				public void onClick() {
					requestRestart();
				}
			});
			resetButton.setVisible(false);
			addLayer(resetButton);
			// Inserted at index 0 so the reset button is the first, leftmost, entry in the pause
			// row laid out by requestPause.
			buttons.insert(0, resetButton);
		}
	}

	/**
	 * @deprecated {@link #setNextPhase(int)} と同じ
	 */
	@Deprecated
	public void setTriggerToNextPhase(int phase) {
		// Queues the phase exactly like setNextPhase; it takes effect at the start of the next
		// updateGame.
		nextPhase = phase;
	}

	/**
	 * オープニング後のフェーズを設定する
	 * @param phase　フェーズ
	 */
	public void setPhaseAfterOpening(int phase) {
		phaseAfterOpening = phase;
	}

	/**
	 * 設定の一括削除・書き出しから除外する項目か
	 */
	protected boolean isKeptSetting(String name) {
		// With this default every stored key counts as not kept, so clearUnknownSettings removes
		// them all and getAllSettingDataString exports all but the fixed exclusions; subclasses
		// override it to protect their own keys.
		return false;
	}

	/**
	 * 不要な設定項目を除去する
	 */
	public void clearUnknownSettings() {
		String prefix = appId + "_";
		PreferenceStore prefs = getSettings();
		String[] names = prefs.getKeys(null);
		for (int i = names.length - 1; i >= 0; i--) {
			String key = names[i];
			// Keys stored with the "appId_" prefix are compared without it, and isKeptSetting is
			// asked about both the short name and the full key.
			String name = ((key.startsWith(prefix)) ? key.substring(prefix.length()) : key);
			if (!isKeptSetting(name) && !isKeptSetting(key)) {
				prefs.remove(key);
			}
		}
		// Removals are only written out by this commit call.
		prefs.commit();
	}

	/**
	 * JSON文字列から設定を読み込む（アカウント関連の項目は残す）
	 */
	public void loadSettingsJson(String jsonString) {
		String prefix = appId + "_";
		PreferenceStore prefs = getSettings();
		String[] names = prefs.getKeys(null);
		JSONObject jsonObject;
		try {
			jsonObject = new JSONObject(jsonString);
		} catch (Exception e) {
			// A string that is not JSON changes nothing.
			logError(e);
			return;
		}
		// Then deletes every stored key except the user id, password, keys with the access-token
		// prefix shown, "jkc", "p_ck" and the kept keys, so the loaded JSON replaces everything else.
		for (int i = 0; i < names.length; i++) {
			String key = names[i];
			String name = ((key.startsWith(prefix)) ? key.substring(prefix.length()) : key);
			if (!name.equals("user_id")
					&& !name.equals("password")
					&& !name.startsWith("twitter_access_")
					&& !name.equals("jkc")
					&& !name.equals("p_ck")
					&& !isKeptSetting(name)
					) {
				prefs.remove(key);
			}
		}
		try {
			Iterator<String> iter = jsonObject.keys();
			for (; iter.hasNext();) {
				String key = iter.next();
				if (isKeptSetting(key.startsWith(prefix) ? key.substring(prefix.length()) : key)) {
					continue;
				}
				Object value = jsonObject.get(key);
				try {
					// Each value gets the narrowest type that parses: "3" becomes an int, "2.5"
					// fails the int parse and becomes a double, "true" or "false" become booleans,
					// anything else is stored as a string.
					setSettingInt(key, Integer.parseInt(value.toString()));
				} catch (Exception ee) {
					try {
						setSettingDouble(key, Double.parseDouble(value.toString()));
					} catch (Exception eee) {
						if ("true".equals(value.toString())) {
							setSettingBoolean(key, true);
						} else if ("false".equals(value.toString())) {
							setSettingBoolean(key, false);
						} else {
							setSettingString(key, value.toString());
						}
					}
				}
			}
		} catch (Exception e) {
			// A key that cannot be read ends the import; the keys set so far are flushed below.
			logError(e);
		}
		// Flushing and then reloading makes the in-memory game settings match what was just
		// written.
		flushSettings();
		loadSettings();
	}

	public String getAllSettingDataString() {
		String prefix = appId + "_";
		PreferenceStore prefs = getSettings();
		if (prefs == null) {
			// With no settings store the export is an empty string rather than an empty JSON
			// object.
			return "";
		}
		String[] names = prefs.getKeys(null);
		String key;
		JSONObject jo = new JSONObject();
		for (int i = 0; i < names.length; i++) {
			key = names[i];
			String name = ((key.startsWith(prefix)) ? key.substring(prefix.length()) : key);
			// Excludes the same account keys as loadSettingsJson plus "run_count" and any
			// subclass-kept key; the JSON uses the full stored key, including any prefix.
			if (!name.equals("user_id")
					&& !name.equals("password")
					&& !name.startsWith("twitter_access_")
					&& !name.equals("jkc")
					&& !name.equals("p_ck")
					&& !name.equals("run_count")
					&& !isKeptSetting(name)//このゲーム用の保護対象
					) {
				try {
					jo.put(key, prefs.getValue(key));
				} catch (Exception e) {
					// A value that JSONObject rejects is logged with its key and value and
					// skipped, so one bad entry does not stop the export.
					logError(e);
					try {
						logError(new Exception("key = " + key));
					} catch (Exception em) {
					}
					try {
						logError(new Exception("value = " + prefs.getValue(key)));
					} catch (Exception em) {
					}
				}
			}
		}
		return jo.toString();
	}

	/**
	 * 初期化を実行する
	 */
	@Override
	public void initGame() {
		super.initGame();
		// Clears shake state directly rather than through configureScreenShake, leaving shakeType
		// as it was.
		shakeOffsetY = 0;
		shakeOffsetX = 0;
		shakePower = 0;
		shakeDuration = 0;
		screenShaking = false;
		pauseButton = getNewPauseButton();
		pauseButton.setListener(new ClickListener() {
			@Override
			public void onClick() {
				requestPause();
			}
		});
		// Centres the pause button so its top-left corner sits 5 pixels in from the top-left of
		// the screen; it stays hidden until setPhase enters a pause-button phase.
		pauseButton.centerAt(pauseButton.getWidth() / 2 + 5, pauseButton.getHeight() / 2 + 5);
		pauseButton.setVisible(false);
		addLayer(pauseButton);
		//起動回数を数える
		int count = getSettingInt("run_count", 0);
		// Counts launches by adding one to "run_count" and flushing immediately.
		setSettingInt("run_count", count + 1);
		flushSettings();
		// A non-zero "p_ck" is a timestamp that resetGame records when the package name does not
		// match the expected one.
		long l = getSettingLong("p_ck", 0L);
		if (l != 0) {
			// 記録した日時から2～4日を過ぎたら専用フェーズへ
			long range2To4Days = GameContext.getRandom().nextIntRange(2, 4) * 24 * 60 * 60 * 1000;
			long duration = new CalendarWrapper().getTimeInMillis() - l;
			if (range2To4Days < duration) {
				// Once more time than the threshold has passed since the stored time, the game
				// enters phase -10000, which the update and draw switches treat as a default
				// phase.
				setPhase(-10000);
			}
		}
	}

	@Override
	protected void onPreload() {
		sharedRandom = new RandomHelper();
		// Must run after sharedRandom is created, since that object is published as the shared
		// random source.
		registerGlobals();
	}

	protected void registerGlobals() {
		// Points the static GameContext at this game's objects; onResume calls this again so the
		// shared references refer to this instance.
		GameContext.setSoundPlayer(getSoundPlayer());
		GameContext.setBgmPlayer(bgmPlayer);
		GameContext.setRandom(sharedRandom);
		GameContext.setSubRandom(new RandomHelper());
		GameContext.setGame(this);
		GameContext.setEventManager(eventManager);
		GameContext.setGraphics(getSKMGraphics());
		//プリファレンス（セーブ用）
		GameContext.setSettings(getSettings());
	}

	@Override
	public void setAppId(String id) {
		super.setAppId(id);
		// Re-published after super.setAppId because the settings store returned by getSettings()
		// may change with the id.
		GameContext.setSettings(getSettings());
		// Places a 150-pixel pad 10 pixels from the left and bottom edges; with a draw height of
		// 800 its top is at 800 - 160 = 640.
		directionPad = new DirectionPad(10, getDrawHeight() - 10 - 150, 150);
		directionPad.setVisible(false);
		// Uses the device locale, not the language chosen in setLanguage, to store "jkc" as true.
		if (Locale.getDefault().getLanguage().equals("ja")) {
			setSettingBoolean("jkc", true);
			flushSettings();
		}
	}

	@Override
	public boolean onPointerDown(MotionEvent e) {
		boolean b = super.onPointerDown(e);
		// Converts every active pointer to game coordinates and hands all of them to
		// onMultiTouchPoints, which does nothing by default.
		int count = e.getPointerCount();
		double[] xx = new double[count];
		double[] yy = new double[count];
		for (int i = 0; i < count; i++) {
			xx[i] = toGameX(e.getX(i), null);
			yy[i] = toGameY(e.getY(i), null);
		}
		onMultiTouchPoints(xx, yy, count);
		return b;
	}

	/**
	 * 指定の座標群に対する処理を行う
	 * @return このゲーム内で処理済みなら true
	 */
	protected boolean onMultiTouchPoints(double[] xx, double[] yy, int size) {
		return false;
	}

	@Override
	public void onTouchDown(MotionEvent e) {
		super.onTouchDown(e);
		double x = toGameX(e.getX(), null);
		double y = toGameY(e.getY(), null);
		// A touch-down event is routed to handleTouchMove, so the pad, pause button and event
		// manager react as soon as a finger lands.
		handleTouchMove(x, y, 0);
	}

	@Override
	public boolean onPointerMove(MotionEvent e) {
		// Finger moves go to handleTouchMove too, so the event manager turns them into drags.
		boolean b = super.onPointerMove(e);
		if (b) {
			handleTouchMove(toGameX(e.getX(), null), toGameY(e.getY(), null), 0);
		}
		return b;
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		super.onSingleTapUp(e);
		// Single-tap events go to handleTouchDown, which updates direction flags and lets the
		// event manager claim the tap.
		return handleTouchDown(toGameX(e.getX(), null), toGameY(e.getY(), null));
	}

	@Override
	public void onTouchUp(MotionEvent e) {
		super.onTouchUp(e);
		handleTouchUp(toGameX(e.getX(), null), toGameY(e.getY(), null), 0);
	}

	public double getScreenLeftX() {
		// Screen edges are the camera centre plus or minus half the draw size; with the camera at
		// x 500 and a width of 800 the view spans 100 to 900.
		if (viewCamera == null) {
			return 0;
		}
		return viewCamera.getX() - getDrawWidth() / 2;
	}

	public double getScreenRightX() {
		if (viewCamera == null) {
			// Without a camera the view is taken as 0 to the draw width.
			return getDrawWidth();
		}
		return viewCamera.getX() + getDrawWidth() / 2;
	}

	public double getScreenTopY() {
		if (viewCamera == null) {
			return 0;
		}
		return viewCamera.getY() - getDrawHeight() / 2;
	}

	public double getScreenBottomY() {
		if (viewCamera == null) {
			return getDrawHeight();
		}
		return viewCamera.getY() + getDrawHeight() / 2;
	}

	@Override
	public void shareIntent(String text, String banner, String urlString, String tag) {
		if (tag == null) {
			tag = GameContext.getDefaultStrings().getString("tweet_tag");
		}
		super.shareIntent(text, banner, urlString, tag);
	}

	@Override
	public void onResume() {
		// Re-registering on resume makes GameContext hold this game's objects again before the
		// music and the locale are brought back.
		registerGlobals();
		super.onResume();
	}

	@Override
	protected void drawLayers(GraphicsPainter g) {
		super.drawLayers(g);
		// The direction pad is painted after all other layers, so it always appears on top.
		directionPad.paint(g);
	}

	/**
	 * サーバーへの接続を確認する
	 * 失敗したらエラーを表示し，成功したら callback に null を渡す
	 */
	public void checkConnection(final ResultCallback callback) {
		HttpRequester requester = new HttpRequester();
		requester.setUrl(getServer() + "/soft/game/common/connection_test.json");
		requester.postAsync(null, new ResultCallback() {
			@Override
			public void onResult(String result) {
				// A null result is treated as no connection: a beep and an error dialog are shown,
				// and callback is not called.
				if (result == null) {
					ResourceStrings texts = GameContext.getStrings();
					playSound("beep");
					showAlert(texts.getString("TITLE_ERROR_INTERNET_CONNECTION"), texts.getString("ERROR_INTERNET_CONNECTION"));
					return;
				}
				// On success the caller's callback receives null, not the server's reply.
				callback.onResult(null);
			}
		});
	}

	/**
	 * ミリ秒を 分'秒''1/100秒 の形式にする
	 */
	protected String formatTime(long millis) {
		// Builds minutes, two-digit seconds and two-digit hundredths; 83456 ms gives 45
		// hundredths, 83 seconds, 23 seconds and 1 minute, so "1'23''45", and 5070 ms gives
		// "0'05''07".
		String centis = "" + MathUtil2.abs(millis % 1000L / 10L);
		long seconds = MathUtil2.abs(millis / 1000L);
		String sec = "" + seconds % 60L;
		String min = "" + MathUtil2.abs(seconds / 60L);
		String centisText = centis.length() < 2 ? "0" + centis : centis;
		return min + "'" + (sec.length() < 2 ? "0" + sec : sec) + "''" + centisText;
	}

	@Override
	public void requestPause() {
		if(usePauseButton) {
			// Reads the state before super.requestPause switches it: if already paused the menu
			// buttons are hidden, otherwise they are shown.
			boolean isPause = isPaused();
			if (isPause) {
				for(int i = buttons.size()-1; i >= 0; i--) {
					buttons.get(i).setVisible(false);
				}
			} else {//ボタンがある場合はポーズボタンの右に並べて表示
				if(buttons.size() != 0) {
					// Buttons are laid out left to right starting 20 pixels to the right of the
					// pause button; with a pause width of 60 and a first button 100 wide, the
					// first is centred at 130 and the next starts at 200.
					int x = pauseButton.getWidth() + 20;
					for(int i = 0; i < buttons.size(); i++) {
						TextButton button = buttons.get(i);
						int w = button.getWidth();
						button.centerAt(w / 2 + x, button.getHeight() / 2 + 5);
						button.setVisible(true);
						x += w + 20;
					}
				}
			}
		}
		super.requestPause();
	}

	public void setPhase(int nextPhase) {
		// Entering a phase restarts frameCount and drops any running event and all overlays.
		frameCount = 0;
		eventManager.clear();
		clearOverlays();
		if (pauseButton != null) {
			// The pause button is shown only when usePauseButton is on and the new phase is a
			// pause-button phase; showNormalSprite puts it back in its unpressed state.
			pauseButton.setVisible(usePauseButton ? isPauseButtonPhase(nextPhase) : false);
			pauseButton.showNormalSprite();
		}
		// The hook runs before phase is assigned, so inside it the phase field still holds the old
		// phase.
		onPhaseEntered(nextPhase);
		phase = nextPhase;
		subPhase = 0;
	}

	/**
	 * ポーズボタンを使うフェーズか？
	 * @param phase
	 * @return
	 */
	protected boolean isPauseButtonPhase(int phase) {
		// By default only the live play phase 2 shows the pause button.
		return (phase == 2);
	}

	/**
	 * ポーズボタンを作る
	 * @return
	 */
	protected ToggleScene getNewPauseButton() {
		return new ToggleScene(new BitmapImage(ImageConstants.PAUSE_BUTTON), new BitmapImage(ImageConstants.PAUSE_BUTTON_PRESSED));
	}

	/**
	 * サブフェーズを設定する
	 * @param newSubPhase
	 */
	public void setSubPhase(int newSubPhase) {
		// The hook sees the old subPhase value; frameCount is reset so each sub-phase counts from
		// 0.
		onSubPhaseChanged(newSubPhase);
		subPhase = newSubPhase;
		frameCount = 0;
	}

	/**
	 * 次のフェーズを設定する
	 * @param nextPhase
	 */
	public void setNextPhase(int nextPhase) {
		this.nextPhase = nextPhase;
	}

	public void setNextSubPhase(int nextSubPhase) {
		this.nextSubPhase = nextSubPhase;
	}

	protected void onSubPhaseChanged(int newSubPhase) {
		//
	}

	/**
	 * フェーズに入ったときの処理
	 * @param newPhase
	 */
	protected void onPhaseEntered(int newPhase) {
		//
	}

	/**
	 * フェーズ0の処理
	 **/
	protected void updateOpeningPhase() {
		// Without an event the opening phase waits indefinitely; when the event finishes it moves
		// to phaseAfterOpening, which defaults to 1.
		if (eventManager.hasEvent()) {//イベントがあったら
			eventManager.update();
			if (eventManager.isEventEnded()) {//終了したら
				eventManager.endEvent();
				setPhase(phaseAfterOpening);
			}
		}
	}


	/**
	 * 0～5以外のフェーズの処理
	 */
	protected void updateDefaultPhase() {
		//
	}

	/**
	 * フェーズ1の処理
	 */
	protected void updateTransitionPhase() {
		// Same as the opening phase, but a finished event always leads to phase 2.
		if (eventManager.hasEvent()) {//イベントがあったら
			eventManager.update();
			if (eventManager.isEventEnded()) {//終了したら
				eventManager.endEvent();
				setPhase(2);
			}
		}
	}

	/**
	 * フェーズ2の処理
	 */
	protected void updateGameObjects() {
		// The map is advanced first so its light sources are current for every sprite update
		// below.
		map.update(stage, frameCount);
		ObjectList<LightSource> lightSources = map.getObstacles();
		mine.update(lightSources);
		//敵
		GameSprite obj;
		int size = enemies.size();
		// Enemies are walked from the end, so removing the current one does not shift the indexes
		// still to be visited.
		for (int i = size - 1; i >= 0; i--) {
			obj = enemies.get(i);
			if (obj != null) {
				obj.update(lightSources);
				if (obj instanceof SpriteContainer) {
					SpriteContainer eSC = (SpriteContainer)obj;
					for (int j = eSC.children.size() - 1; j >= 0; j--) {
						GameSprite co = eSC.children.get(j);
						// Each enemy container's children are tested against the player, and the
						// player's children are tested against each enemy.
						if (co != null && mine.canHit(co)) {//敵の子と主人公の衝突
							mine.processHit(co);
						}
					}
				}
				if (mine instanceof SpriteContainer) {
					SpriteContainer mSC = (SpriteContainer)mine;
					for(int j = mSC.children.size() - 1; j >= 0; j--) {
						GameSprite co = mSC.children.get(j);
						if (co != null && obj.canHit(co)) {//主人公の子と敵の衝突
							obj.processHit(co);
						}
					}
				}
				if (obj.isExpired()) {
					obj.finalize();
					// Setting i to the enemy's current index before removing it means the loop's
					// i-- continues with the entry just before it.
					i = enemies.indexOf(obj);
					enemies.remove(obj);
				} else {
					if (obj.canHit(mine)) {//敵が主人公と衝突する
						obj.processHit(mine);
					}
					// Hit processing can add or remove enemies; when the size changes, i is moved
					// to the enemy's current index so the walk stays aligned. For example, if an
					// enemy at index 5 causes one entry at index 2 to be removed, i becomes 4.
					int newSize = enemies.size();
					if (size != newSize) {
						i = enemies.indexOf(obj);
						size = newSize;
					}
				}
			}
		}
		//味方
		size = allies.size();
		// Allies use the same reverse walk and index fix-up as enemies, but are only updated and
		// never hit-tested here.
		for (int i = size - 1; i >= 0; i--) {
			obj = allies.get(i);
			if (obj != null) {
				obj.update(lightSources);
				if (obj.isExpired()) {
					i = allies.indexOf(obj);//index
					allies.remove(obj);
				} else {
					int newSize = allies.size();
					if (size != newSize) {
						i = allies.indexOf(obj);
						size = newSize;
					}
				}
			}
		}
		//アイテム
		size = items.size();
		// Items follow the same reverse walk; unlike enemies, expired allies and items are removed
		// without finalize.
		for (int i = size - 1; i >= 0; i--) {
			obj = items.get(i);
			if (obj != null) {
				obj.update(lightSources);
				if (obj.isExpired()) {
					i = items.indexOf(obj);//index
					items.remove(obj);
				} else {
					int newSize = items.size();
					if (size != newSize) {
						i = items.indexOf(obj);
						size = newSize;
					}
				}
			}
		}
	}

	/**
	 * フェーズ3の処理
	 */
	protected void updatePhaseThree() {
		//
	}

	/**
	 * フェーズ4の処理
	 */
	protected void updatePhaseFour() {
		//
	}

	/**
	 * フェーズ5の処理
	 */
	protected void updatePhaseFive() {
		//
	}

	protected void onUpdateBegin() {
		//
	}

	protected void onUpdateEnd() {
		//
	}

	@Override
	protected void updateGame() {
		// Queued changes are applied before any phase handler, so a request made during a frame
		// takes effect at the start of the next one.
		if (nextPhase != -9999) {
			setPhase(nextPhase);
			nextPhase = -9999;
		}
		if (nextSubPhase != -9999) {
			setSubPhase(nextSubPhase);
			nextSubPhase = -9999;
		}
		onUpdateBegin();
		switch (phase) {
		case 0:
			updateOpeningPhase();
			break;
		case 1:
			updateTransitionPhase();
			break;
		case 2:
			updateGameObjects();
			break;
		case 3:
			updatePhaseThree();
			break;
		case 4:
			updatePhaseFour();
			break;
		case 5:
			updatePhaseFive();
			break;
		default:
			updateDefaultPhase();
			break;
		}
		// Effects and overlay effects advance in every phase, including the default one.
		updateEffects();
		updateOverlayEffects();
		onUpdateEnd();
		// Touch state is cleared after the phase handlers so each touch is handled in one frame
		// only.
		clearTouchState();

		//画面がゆれていたら
		if (screenShaking) {
			// Shake state changes only on even frames, so with power 15 a decaying shake lasts 15
			// steps, or 30 frames.
			if (frameCount % 2 == 0) {
				if (shakeType == 0 || shakeType == 1 || shakeType == 2) {
					shakePower--;
				}
				if (shakePower == 0) {
					// Calling setScreenShake(false) zeroes offsets, power and duration and resets
					// shakeType to 0.
					setScreenShake(false);
				} else {
					if (shakeType == 3 || shakeType == 0) {//横揺れ
						// The sign flips each step while power decays: 15 becomes 14 giving -14,
						// then 13 giving +13, and so on.
						shakeOffsetX = (shakeOffsetX < 0 ? 1 : -1) * shakePower;
					} else if (shakeType == 4 || shakeType == 1) {//縦揺れ
						shakeOffsetY = (shakeOffsetY < 0 ? 1 : -1) * shakePower;
					} else if (shakeType == 2 || shakeType == 5) {//8方向に順に揺らす
						double[][] directions = {
								{0.7, -0.7}, {1, 0}, {-0.7, 0.7}, {0, -1},
								{0.7, 0.7}, {-1, 0}, {0, 1}, {-0.7, -0.7}
						};
						// The table holds eight unit-length directions; with power 10 and k 0 the
						// offset is (7, -7).
						int k = (frameCount / 2) % 8;
						shakeOffsetX = (int)(directions[k][0] * shakePower);
						shakeOffsetY = (int)(directions[k][1] * shakePower);
					}
					// Duration counts down only when it started positive, so the default of -1
					// leaves types 3 to 5 shaking until stopped explicitly.
					if (shakeDuration > 0) {//設定されている場合減っていく
						shakeDuration--;
						if (shakeDuration == 0) {
							setScreenShake(false);
						}
					}
				}
			}
		}
		// Overlays are updated last, after the shake state has been resolved for this frame.
		updateOverlays();
	}

	protected void updateOverlays() {
		int len = overlays.length;
		for (int i = 0; i < len; i++) {
			if (overlays[i] != null) {
				overlays[i].update();
			}
		}
	}

	/**
	 * 方向キーの状態を更新する
	 * @param x
	 * @param y
	 */
	protected void updateDirectionFlags(double x, double y) {
		// All four flags are cleared first so a released direction does not stay set.
		pressedUp = false;
		pressedRight = false;
		pressedDown = false;
		pressedLeft = false;
		if (directionPad.isPressed()) {
			// Bit 1 means up, 2 left, 4 right and 8 down; a value of 5, for example, sets up and
			// right.
			int flag = directionPad.getDirectionFlagsAt(x, y);
			if ((flag & 1) != 0) {// 上
				pressedUp = true;
			}
			if ((flag & 4) != 0) {// 右
				pressedRight = true;
			}
			if ((flag & 8) != 0) {// 下
				pressedDown = true;
			}
			if ((flag & 2) != 0) {// 左
				pressedLeft = true;
			}
		}
	}

	protected boolean handleTouchDown(double x, double y) {
		if (isPaused()) {
			// While paused every tap counts as handled, so it never reaches the pad or events.
			return true;
		}
		updateDirectionFlags(x, y);
		// Claimed only when an event is active and the event manager accepts the touch.
		return (eventManager.hasEvent() && eventManager.onTouchDown(x, y));
	}

	protected boolean handleTouchMove(double x, double y, int pointerId) {
		if (isPaused()) {
			return true;
		}
		// Flags are rebuilt from the pad's own current state only when the point hits the pad.
		if (directionPad.isHit(x, y)) {
			pressedUp = false;
			pressedRight = false;
			pressedDown = false;
			pressedLeft = false;
			int flag = directionPad.getDirectionFlags();
			if ((flag & 1) != 0) {// 上
				pressedUp = true;
			}
			if ((flag & 4) != 0) {// 右
				pressedRight = true;
			}
			if ((flag & 8) != 0) {// 下
				pressedDown = true;
			}
			if ((flag & 2) != 0) {// 左
				pressedLeft = true;
			}
		}
		if (pauseButton.isHit(x, y)) {
			pauseButton.notifyListener();
			// Clearing touchPoints stops the same touch from being acted on again later in the
			// frame.
			touchPoints.clear();
			return true;
		}
		if (eventsEnabled) {
			if (eventManager.hasEvent()) {
				if (eventManager.onTouchMove(x, y, pointerId)) {
					// When an event claims the move, touchDown is cleared so the base view does
					// not also treat it as a press.
					touchDown = false;
					return true;
				}
			}
		}
		return false;
	}

	protected boolean handleTouchUp(double x, double y, int pointerId) {
		if (isPaused()) {
			return true;
		}
		// Lifting a finger always releases all directions and the pad, even if the event manager
		// then claims the touch.
		pressedUp = false;
		pressedRight = false;
		pressedDown = false;
		pressedLeft = false;
		directionPad.setPressed(false);
		if (eventsEnabled) {
			if (eventManager.hasEvent()) {
				if (eventManager.onTouchUp(x, y, pointerId)) {
					return true;
				}
			}
		}
		return false;
	}

	@Override
	protected void onPausedUpdate() {
		// While paused, touches are scanned from the newest; the pause button takes priority, and
		// otherwise the first menu button hit fires and stops the scan.
		if (touchPoints.size() != 0) {
			try {
				boolean res = false;
				for (int i = touchPoints.size() - 1; i >= 0 && !res; i--) {
					PointF pt = touchPoints.get(i);
					double x = toGameX(pt.x, null);
					double y = toGameY(pt.y, null);
					if (pauseButton.isHit(x, y)) {
						pauseButton.notifyListener();
						break;
					}
					for (int j = buttons.size()-1; j >= 0; j--) {
						if (buttons.get(j) instanceof TextButton) {
							TextButton button = buttons.get(j);
							if (button.isHitAndPress(x, y, false)) {
								button.notifyListener();
								// After a menu button fires, requestPause hides the menu row and
								// lets the base class update the pause state.
								requestPause();
								res = true;
								break;
							}
						}
					}
				}
			} catch (Exception e) {
			}
			// Touches are cleared whether or not anything was hit, and any exception during
			// handling is ignored.
			touchPoints.clear();
		}
	}

	public void clearEnemies() {
		// Each clear helper finalizes every non-null entry before emptying its list.
		for (int i = enemies.size() - 1; i >= 0; i--) {
			GameSprite enemy = enemies.get(i);
			if (enemy != null) {
				enemy.finalize();
			}
		}
		enemies.clear();
	}

	public void clearEffects() {
		for (int i = effects.size() - 1; i >= 0; i--) {
			MovableObject effect = effects.get(i);
			if (effect != null) {
				effect.finalize();
			}
		}
		effects.clear();
	}

	public void clearAllies() {
		for (int i = allies.size() - 1; i >= 0; i--) {
			GameSprite ally = allies.get(i);
			if (ally != null) {
				ally.finalize();
			}
		}
		allies.clear();
	}

	public void clearItems() {
		for (int i = items.size() - 1; i >= 0; i--) {
			GameSprite item = items.get(i);
			if (item != null) {
				item.finalize();
			}
		}
		items.clear();
	}

	public void clearOverlays() {
		// Slots are only set to null; overlays have no finalize step here.
		for (int i = 0, n = overlays.length; i < n; i++) {
			overlays[i] = null;
		}
	}

	public void clearOverlayEffects() {
		for (int i = overlayEffects.size() - 1; i >= 0; i--) {
			MovableObject overlayEffect = overlayEffects.get(i);
			if (overlayEffect != null) {
				overlayEffect.finalize();
			}
		}
		overlayEffects.clear();
	}

	@Override
	public void resetGame() {
		pressedUp=false;
		pressedRight=false;
		pressedDown=false;
		pressedLeft=false;
		extraFlag1=false;
		extraFlag2=false;
		extraFlag3=false;
		screenShaking = false;
		eventsEnabled = true;
		shakeOffsetX = 0;
		shakeOffsetY = 0;
		// The -9999 sentinels are set here, meaning no phase or sub-phase change is queued.
		nextPhase = -9999;
		nextSubPhase = -9999;
		eventManager.clear();

		// Everything owned by the scene is released before super.resetGame, so the base reset
		// starts from empty lists.
		mine.clearDrawn();
		clearOverlays();
		clearEnemies();
		clearAllies();
		clearItems();
		clearEffects();
		clearOverlayEffects();
		super.resetGame();
		// The timestamp is recorded once: after "p_ck" is non-zero this block is skipped on later
		// resets.
		if (getSettingLong("p_ck", 0L) == 0) {
			String pack = activity.getApplicationContext().getPackageName();
			if (pack.endsWith("_android")) {
				// A trailing "_android" is removed before comparing with the name built from
				// appGroup and appId.
				pack = pack.substring(0, pack.length() - "_android".length());
			}
			// パッケージ名が想定と異なる場合は日時を記録する
			if (!(pack).equals("jp.ne.valrevex.android." + appGroup + "." + appId)) {
				// appIds containing either of the two listed substrings never get a timestamp
				// recorded.
				if (!appId.contains("mijinko") && !appId.contains("osanpo")) {
					setSettingLong("p_ck", new CalendarWrapper().getTimeInMillis());
					flushSettings();
				}
			}
		}
	}

	/**
	 * マップの中間に描画するレイヤー
	 * @param g グラフィックス
	 */
	protected void drawMiddleLayer(GraphicsPainter g) {
		//
	}

	protected void drawOverlayEffects(GraphicsPainter g) {
		for (int i = overlayEffects.size() - 1; i >= 0; i--) {
			MovableObject overlayEffect = overlayEffects.get(i);
			if (overlayEffect != null) {
				overlayEffect.draw(g);
			}
		}
	}

	@Override
	protected void onDrawContent(GraphicsPainter g, int x, int y, int w, int h) {
		// The map content is drawn only in phases 2, 3 and 5.
		switch (phase) {
		case 2:
		case 3:
		case 5:
			map.onDrawRect(g, x, y, w, h);
			break;
		default:
			break;
		}
	}

	protected void updateEffects() {
		// Reverse order lets dead effects be removed during the walk without skipping the next
		// one; unlike the draw loop, there is no null check.
		for (int i = effects.size() - 1; i >= 0; i--) {
			MovableObject effect = effects.get(i);
			effect.update();
			if (effect.isDead()) {
				effects.remove(effect);
			}
		}
	}

	protected void updateOverlayEffects() {
		for (int i = overlayEffects.size() - 1; i >= 0; i--) {
			MovableObject overlayEffect = overlayEffects.get(i);
			overlayEffect.update();
			if (overlayEffect.isDead()) {
				overlayEffects.remove(overlayEffect);
			}
		}
	}

	public ObjectList<GameSprite> getEnemies() {
		return enemies;
	}

	public EventManager getEventManager() {
		return eventManager;
	}

	public SceneCallback getMap() {
		return map;
	}

	public int getMaxStage() {
		return maxStage;
	}

	public void setMaxStage(int maxStage) {
		this.maxStage = maxStage;
	}

	public GameSprite getMine() {
		return mine;
	}

	public int getStage() {
		return stage;
	}

	public void setStage(int stage) {
		this.stage = stage;
	}

	public int getSeries() {
		// Defaults to 1 when no "series" has been stored.
		return getSettingInt("series", 1);
	}

	public void setSeries(int series) {
		setSettingInt("series", series);
		flushSettings();
	}

	public String getServer() {
		return server;
	}

	public void setServer(String server) {
		this.server = server;
	}

	public boolean isSpecialOpeningDone() {
		return specialOpeningDone;
	}

	public void setSpecialOpeningDone(boolean specialOpeningDone) {
		this.specialOpeningDone = specialOpeningDone;
	}

	public void setPaintEnemiesAfterMine(boolean paintEnemiesAfterMine) {
		this.paintEnemiesAfterMine = paintEnemiesAfterMine;
	}

	public void setSeasonalEffectDisabled(boolean seasonalEffectDisabled) {
		this.seasonalEffectDisabled = seasonalEffectDisabled;
		// Saved at once, so the choice persists across launches.
		setSettingBoolean("disable_seasonal_effect", seasonalEffectDisabled);
		flushSettings();
	}

	protected void setUsePauseButton(boolean usePauseButton) {
		this.usePauseButton = usePauseButton;
	}

	protected void setUseResetOnPausingButton(boolean useResetOnPausingButton) {
		this.useResetOnPausingButton = useResetOnPausingButton;
	}

	/**
	 * フェーズが０の場合に呼ばれる
	 * @param g グラフィックス
	 */
	protected void drawPhaseZero(GraphicsPainter g) {
	}

	/**
	 * フェーズが一の場合に呼ばれる
	 * @param g グラフィックス
	 */
	protected void drawPhaseOne(GraphicsPainter g) {
	}

	/**
	 * フェーズが２の場合に呼ばれる
	 * @param g グラフィックス
	 */
	protected void drawPhaseTwo(GraphicsPainter g) {
	}

	public void drawEnemies(GraphicsPainter g) {
		for (int i = enemies.size() - 1; i >= 0; i--) {
			GameSprite enemy = enemies.get(i);
			if (enemy != null) {
				enemy.draw(g);
			}
		}
	}

	protected void drawEventManager(GraphicsPainter g) {
		eventManager.draw(g);
	}

	protected void drawMapLayer(GraphicsPainter g) {
		// drawBackground draws in screen space before any camera transform; drawObjects then
		// draws inside the camera transform.
		map.drawBackground(g, frameCount);
		Camera camera = getViewCamera();
		if (camera != null) {
			g.pushMatrix();
			onDrawCamera(g, camera);
		}
		map.drawObjects(g, frameCount);
		// Each camera push is paired with a pop only when a camera exists, keeping the matrix
		// stack balanced.
		if (camera != null) {
			drawCameraOverlay(g, camera);
			g.popMatrix();
		}
		// The middle layer is drawn between the two camera passes, in screen coordinates.
		drawMiddleLayer(g);
		if (camera != null) {
			g.pushMatrix();
			onDrawCamera(g, camera);
		}
		drawAllies(g);
		// Allies are drawn first; enemies are drawn before or after the player depending on
		// paintEnemiesAfterMine, then items and effects on top.
		if (!paintEnemiesAfterMine) {
			drawEnemies(g);
		}
		mine.draw(g);
		if (paintEnemiesAfterMine) {
			drawEnemies(g);
		}
		drawItems(g);
		drawEffects(g);
		map.drawForeground(g, frameCount);
		if (camera != null) {
			drawCameraOverlay(g, camera);
			g.popMatrix();
		}
	}

	@Override
	public void saveSettings() {
		// Sprites, overlays and the map are released before the base class saves settings.
		for (int i = enemies.size() - 1; i >= 0; i--) {
			GameSprite enemy = enemies.get(i);
			if (enemy != null) {
				enemy.finalize();
			}
		}
		enemies.clear();
		for (int i = allies.size() - 1; i >= 0; i--) {
			GameSprite ally = allies.get(i);
			if (ally != null) {
				ally.finalize();
			}
		}
		allies.clear();
		for (int i = items.size() - 1; i >= 0; i--) {
			GameSprite item = items.get(i);
			if (item != null) {
				item.finalize();
			}
		}
		items.clear();
		clearOverlays();
		map.finalize();//終了処理
		super.saveSettings();
	}

	@Override
	protected void onDrawLayer(GraphicsPainter g) {
		// 次のフェーズが予約されている間は描画しない
		if (nextPhase != -9999) {
			// Nothing is drawn while a phase change is queued, so no frame mixes the old phase
			// with the new one.
			return;
		}
		g.pushMatrix();
		// The shake offset moves the whole scene, including UI and overlays.
		g.translate(shakeOffsetX, shakeOffsetY);
		// While an event is active and events are enabled, only the event is drawn and the map and
		// phase layers are skipped.
		if (eventsEnabled && eventManager.hasEvent()) {
			drawEventManager(g);
		} else {
			// Phase 0 draws no map; the layers below are drawn in order, each on top of the last,
			// ending with overlays.
			if (phase != 0) {
				drawMapLayer(g);
			}
			switch (phase) {
				case 0:
					drawPhaseZero(g);
					break;
				case 1:
					drawPhaseOne(g);
					break;
				case 2:
					drawPhaseTwo(g);
					break;
				case 3:
					drawPhaseThree(g);
					break;
				case 4:
					drawPhaseFour(g);
					break;
				case 5:
					drawPhaseFive(g);
					break;
				default:
					drawDefaultPhase(g);
			}
			drawPhaseExtras(g);
			drawUiLayer(g);
			drawOverlayEffects(g);
			drawOverlays(g);
		}
		g.popMatrix();
	}

	protected void setDirectionButtonVisible(boolean visible) {
		pressedUp = false;
		pressedRight = false;
		pressedDown = false;
		pressedLeft = false;
		// Hiding or showing the pad also releases any held direction.
		directionPad.setVisible(visible);
	}

	/**
	 * 上部層で表示するもの
	 * @param g
	 */
	protected void drawUiLayer(GraphicsPainter g) {
		//
	}

	public void drawItems(GraphicsPainter g) {
		for (int i = items.size() - 1; i >= 0; i--) {
			GameSprite item = items.get(i);
			if (item != null) {
				item.draw(g);
			}
		}
	}

	public void drawAllies(GraphicsPainter g) {
		for (int i = allies.size() - 1; i >= 0; i--) {
			GameSprite ally = allies.get(i);
			if (ally != null) {
				ally.draw(g);
			}
		}
	}

	protected void drawEffects(GraphicsPainter g) {
		for (int i = effects.size() - 1; i >= 0; i--) {
			MovableObject effect = effects.get(i);
			if (effect != null) {
				effect.draw(g);
			}
		}
	}

	protected void drawPhaseThree(GraphicsPainter g) {
	}

	protected void drawPhaseFour(GraphicsPainter g) {
	}

	protected void drawPhaseFive(GraphicsPainter g) {
	}

	protected void drawPhaseExtras(GraphicsPainter g) {

	}

	/**
	 * オーバーレイを描画する
	 * @param g グラフィックス
	 */
	protected void drawOverlays(GraphicsPainter g) {
		// Slots are drawn from index 0 up, so higher slots appear on top.
		for (int i = 0, len = overlays.length; i < len; i++) {
			if (overlays[i] != null) {
				overlays[i].draw(g);
			}
		}
	}

	protected void drawDefaultPhase(GraphicsPainter g) {
		//
	}

	/**
	 * @param s falseで元に戻る
	 * @param type 振動のタイプ
	 */
	public final void setScreenShakeState(boolean s, int type) {
		// Starts a shake of the given type with power 15 and no time limit, or stops it when s is
		// false.
		configureScreenShake(s, type, -1, 15);
	}

	public final void setScreenShake(boolean s) {
		configureScreenShake(s, 0, -1, 15);
	}

	public final void configureScreenShake(boolean s, int type, int duration, int power) {
		// Stopping zeroes offsets, duration and power; starting leaves the current offsets, which
		// are replaced on the next even frame.
		if (!s) {
			shakeOffsetY = 0;
			shakeOffsetX = 0;
			shakeDuration = 0;
			shakePower = 0;
		} else {
			shakeDuration = duration;
			shakePower = power;
		}
		screenShaking = s;
		shakeType = type;
	}

	protected void onDrawCamera(GraphicsPainter g, Camera camera) {
		//
	}

	protected void drawCameraOverlay(GraphicsPainter g, Camera camera) {
		//
	}

}
