/*
 * Runs a fixed-rate game on a SurfaceView with its own thread, which starts when the surface is
 * created and loops while running is true. Each pass applies pending restart and pause requests,
 * calls the subclass update hooks, hands queued widget changes to the UI thread, plays queued
 * sounds, then draws a frame scaled to fit the surface with letterbox margins, skipping draws when
 * behind schedule. Touch and gesture callbacks run on the UI thread and write shared touch fields,
 * which the loop reads and then clears after every pass. Settings, language, error logging, report
 * upload and URL building all use the app id and the current "lang" resource string, so setAppId
 * and initGame must run before the loop relies on settings or the timer.
 */
package jp.ne.valrevex.util.andr_applet;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * Base class for game views.
 */
public abstract class GameView
        extends SurfaceView
        implements SurfaceHolder.Callback, Runnable,
        GestureDetector.OnGestureListener, GestureDetector.OnDoubleTapListener {

    /**
     * View type constants.
     */
    protected static class ViewType {

        /** Default view type. */
        public static final int DEFAULT = 0;
        /** Expands the base draw size to fill the surface. */
        public static final int SINGLE_SCREEN = 1;
    }

    /**
     * Logical drawing width in game units; SINGLE_SCREEN mode in surfaceChanged may widen it, so
     * initialBaseWidth keeps the constructor value to start from on each resize.
     */
    protected int baseDrawWidth;
    protected int baseDrawHeight;
    protected int initialBaseWidth;
    protected int initialBaseHeight;
    /**
     * Uniform factor from base units to surface pixels, the smaller of the two axis ratios so the
     * whole base area fits; inverseScale holds its reciprocal for undoing the scale when margins
     * are drawn.
     */
    protected float viewScale;
    protected float inverseScale;
    /**
     * Extra zoom used by the camera conversions and getDrawWidth/Height; only the constructor sets
     * it, to 1.0, so the draw size equals the base size.
     */
    protected double drawScale;
    /**
     * Letterbox gap in pixels on each side of the scaled base area; the canvas is translated by
     * these before content is drawn and widget positions are offset by them.
     */
    protected float marginX;
    protected float marginY;
    /**
     * Surface size plus one pixel, used as the far edge when drawMargins fills the bottom and
     * right bars.
     */
    protected int viewWidth;
    protected int viewHeight;
    private Paint paint;
    /**
     * Touch fields are written by the UI-thread touch handlers and read by the game thread;
     * clearTouchState resets the one-pass flags after every loop pass.
     */
    protected boolean touchDown;
    protected boolean touchMoved;
    protected float touchX;
    protected float touchY;
    protected float prevTouchX;
    protected float prevTouchY;

    /**
     * Position of the last full release, recorded by onTouchUp.
     */
    protected float upTouchX;
    protected float upTouchY;

    /**
     * Points gathered since the last loop pass; getTouchPoints reads them and clearTouchState
     * empties the list, with try blocks around access because both threads touch it.
     */
    protected List<PointF> touchPoints;
    /**
     * When true, getTouchPoints drains points in arrival order; when false it returns them newest
     * first without duplicates.
     */
    protected boolean touchPointsOrdered;
    private GestureDetector gestureDetector;
    protected boolean multiTouch;
    /**
     * Raised by onTouchDown, set to the event's pointer count by onPointerDown, lowered by both
     * release handlers; onTouchUp keeps it from going below zero.
     */
    protected int pointerCount;
    protected boolean touchEnded;
    protected boolean doubleTapped;

    /**
     * Distance in pixels between the first two pointers at the last multi-touch move; pinchAngle
     * is their angle in radians from atan2, and pinchRotation the last small change of that angle.
     */
    protected float pinchDistance;
    protected float pinchAngle;
    protected float pinchRotation;

    // center of the two touch points
    protected PointF lastCenter;
    /**
     * Center of the two pointers at the latest move; onPointerDown sets both centers to null so
     * the next move only sets a baseline.
     */
    protected PointF currentCenter;
    // distance the center moved
    protected float pinchCenterDistance;
    // change of the distance between the two touch points
    protected float pinchDeltaDistance;
    // movement of the center between the two touch points
    protected PointF centerDelta;
    /**
     * Active language code such as "en" or "zh-TW"; updateLocale splits a hyphenated code into
     * language and country.
     */
    protected String languageCode;
    /**
     * Allowed codes, stored with hyphens by setSupportedLangs; while null, setLanguage accepts any
     * code.
     */
    protected String[] supportedLangs;
    protected RandomHelper random;

    private GraphicsPainter graphics;
    protected Locale locale;
    protected boolean useHardwareAcceleration;
    /**
     * True draws margins last so they cover anything drawn outside the base area; false draws them
     * before the layer hook so layers and overlays can paint over them.
     */
    private boolean drawMarginAfter;
    /**
     * Holds a ViewType constant; surfaceChanged only rescales for DEFAULT and SINGLE_SCREEN.
     */
    protected int viewType;
    private Thread gameThread;
    /**
     * Target frame length in milliseconds, about 33.3 for the default 30 frames per second.
     */
    private double framePeriodMs = 1000 / 30.0;
    protected int frameCount;
    private GameTimer timer;
    /**
     * One-time sleep added after the next loop pass, then reset to zero; set through setTimeLag.
     */
    protected int extraSleepMillis;
    /**
     * Loop condition for run; surfaceCreated sets it, surfaceDestroyed and stopGame clear it.
     */
    private boolean running;

    protected Activity activity;
    protected Handler handler;

    protected String appId;
    protected String appGroup;
    protected ViewGroup layout;

    protected jp.ne.valrevex.util.andr_applet.game.Camera viewCamera;
    protected List<TextButton> layers;
    private PreferenceStore settings;
    protected v1.BgmPlayer bgmPlayer;
    protected v1.SoundPlayer soundPlayer;
    protected boolean soundOn;
    /**
     * Remembers whether BGM was playing when suspend ran, so onResume only resumes music that was
     * interrupted.
     */
    private boolean bgmWasPlaying;
    /**
     * Sound queues are filled during a pass and drained by flushSounds after each unpaused update;
     * the contains checks in the add methods keep one entry per name per pass.
     */
    private ArrayList<String> soundEffects;
    private ArrayList<String> soundEffectStops;
    private ArrayList<String> loopSounds;
    private ArrayList<String> loopSoundStops;
    private ArrayList<String> bgmQueue;
    /**
     * Cleared by resetGame and not otherwise used.
     */
    private HashMap<String, Integer> keyValueCache;
    private int marginColor;
    /**
     * Widget queues filled from game code and emptied by the loop after each unpaused update, so
     * layout changes never happen on the game thread.
     */
    private ObjectList<Widget> viewsToAdd;
    private ObjectList<Widget> viewsToRemove;
    /**
     * Set by requestRestart and consumed at the top of the next loop pass, which then runs
     * resetGame and starts a new pass.
     */
    protected boolean restartRequested;
    /**
     * When set, the next loop pass flips the paused state; resetGame sets it while paused so a
     * reset game comes back unpaused, and drawPauseOverlay hides the overlay while it is pending.
     */
    protected boolean pauseRequested;
    private boolean paused;
    /**
     * While true the loop skips updates and sounds but still clears touches and draws frames.
     */
    private boolean suspended;

    /**
     * Constructs a new GameView.
     *
     * @param activity Android activity
     * @param width base draw width
     * @param height base draw height
     */
    public GameView(Activity activity, int width, int height) {
        // The surface is built on the application context rather than the activity; the activity
        // itself is kept in a field for dialogs, files and runOnUiThread.
        super(activity.getApplicationContext());

        this.baseDrawWidth = width;
        initialBaseWidth = width;
        this.baseDrawHeight = height;
        initialBaseHeight = height;
        appGroup = "game";//default
        this.activity = activity;
        this.handler = new Handler();

        paint = new Paint();
        Context context = activity.getApplicationContext();

        // Registering for surface callbacks is what later starts the game thread in surfaceCreated
        // and stops it in surfaceDestroyed.
        getHolder().addCallback(this);
        bgmPlayer = new v1.BgmPlayer(context);
        soundPlayer = new v1.SoundPlayer(context);

        touchPoints = Collections.synchronizedList(new ArrayList<>());
        // The detector reports back to this view, so onDoubleTap and onDoubleTapEvent set
        // doubleTapped for the current pass.
        gestureDetector = new GestureDetector(context, this);
        random = new RandomHelper();
        // Resources are handed to BitmapCache here, before any subclass loading stage runs in
        // initGame.
        BitmapCache.init(getResources());
        layers = new ArrayList<>();
        soundEffects = new ArrayList<>();
        soundEffectStops = new ArrayList<>();
        loopSounds = new ArrayList<>();
        loopSoundStops = new ArrayList<>();
        bgmQueue = new ArrayList<>();
        keyValueCache = new HashMap<>();
        marginColor = Color.BLACK;
        useHardwareAcceleration = true;
        drawMarginAfter = true;
        soundOn = true;
        viewScale = 1.0f;
        inverseScale = 1.0f;
        drawScale = 1.0;
        BrowserLauncher.setActivity(activity);
        // The painter is bound to this view; drawFrame gives it the locked canvas and paint for
        // each frame.
        graphics = new GraphicsPainter(this);
        viewsToAdd = new ObjectList<>();
        viewsToRemove = new ObjectList<>();
    }

    /**
     * Calculates view scale and margins based on the surface size.
     *
     * @param width surface width
     * @param height surface height
     */
    private void updateScale(int width, int height) {
        // Both axis ratios are computed and the smaller wins so the base area fits entirely; for a
        // 480x800 base on a 1080x1920 surface, scaleX is 2.25 and scaleY 2.4, so viewScale is
        // 2.25.
        float scaleX = width / (float) baseDrawWidth;
        float scaleY = height / (float) baseDrawHeight;
        if (scaleX < scaleY) {
            viewScale = scaleX;
        } else {
            viewScale = scaleY;
        }
        inverseScale = 1.0f / viewScale;
        // The leftover space is split evenly; in the example marginX is (1080 - 2.25*480)/2 = 0
        // and marginY is (1920 - 1800)/2 = 60, so one axis always has a zero margin.
        marginX = (width - viewScale * baseDrawWidth) / 2.0f;
        marginY = (height - viewScale * baseDrawHeight) / 2.0f;
        viewWidth = (width + 1);
        viewHeight = (height + 1);
    }

    /**
     * Adds the queued widgets to the layout, or as layers if they are buttons.
     *
     * @param widgets widgets to add
     */
    private void addViewsToLayout(ObjectList<Widget> widgets) {
        // Iterates from the last queued widget to the first; buttons become canvas layers, other
        // widgets become Android views placed over the surface.
        for (int i = widgets.size() - 1; i >= 0; i--) {
            Widget widget = widgets.get(i);
            if (widget != null) {
                if (widget instanceof TextButton) {
                    addLayer((TextButton) widget);
                } else {
                    View view = widget.getView();
                    if (view != null) {
                        // Removing the view from this layout first lets a view already shown here
                        // be placed again with new bounds instead of being added twice.
                        getLayout().removeView(view);
                        if (widget instanceof ContentWidget) {
                            ((ContentWidget) widget).getContentView().setPadding(0, 0, 0, 0);
                        }
                        // Size and position are converted from base units to pixels: a widget at x
                        // 100 with viewScale 2.25 and marginX 0 gets leftMargin 225.
                        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                                (int) (widget.getWidth() * viewScale),
                                (int) (widget.getHeight() * viewScale));
                        params.leftMargin = (int) (marginX + viewScale * widget.getX());
                        params.topMargin = (int) (marginY + viewScale * widget.getY());
                        getLayout().addView(view, params);
                    }
                }
            }
        }
    }

    /**
     * Removes the queued widgets from the layout, or from the layers if they are buttons.
     *
     * @param widgets widgets to remove
     */
    private void removeViewsFromLayout(ObjectList<Widget> widgets) {
        // Mirrors addViewsToLayout: buttons leave the layer list, other widgets have their Android
        // view removed; null entries and widgets without a view are skipped.
        for (int i = widgets.size() - 1; i >= 0; i--) {
            Widget widget = widgets.get(i);
            if (widget != null) {
                if (widget instanceof TextButton) {
                    removeLayer((TextButton) widget);
                } else {
                    View view = widget.getView();
                    if (view != null) {
                        getLayout().removeView(view);
                    }
                }
            }
        }
    }

    /**
     * Sleeps for the given time, truncated to whole milliseconds.
     *
     * @param millis sleep time in milliseconds
     */
    private void sleepMillis(double millis) {
        // The time is truncated to whole milliseconds, so 33.3 sleeps 33 and anything below 1
        // sleeps 0; an interrupt just ends the sleep early.
        if (millis != 0.0) {
            try {
                Thread.sleep((int) millis);
            } catch (InterruptedException e) {
            }
        }
    }

    /**
     * Plays all queued sounds and clears the queues.
     */
    private void flushSounds() {
        // Each queue is played from its last entry to its first and then cleared, so a sound
        // queued in one pass is started at most once.
        for (int i = soundEffects.size() - 1; i >= 0; i--) {
            soundPlayer.play(soundEffects.get(i));
        }
        soundEffects.clear();
        for (int i = soundEffectStops.size() - 1; i >= 0; i--) {
            soundPlayer.play(soundEffectStops.get(i));
        }
        soundEffectStops.clear();
        for (int i = loopSounds.size() - 1; i >= 0; i--) {
            soundPlayer.playLoop(loopSounds.get(i), true);
        }
        loopSounds.clear();
        for (int i = loopSoundStops.size() - 1; i >= 0; i--) {
            soundPlayer.playLoop(loopSoundStops.get(i), true);
        }
        loopSoundStops.clear();
        // BGM names come from addLoopSound and are handed to the sound player's BGM call rather
        // than to bgmPlayer.
        for (int i = bgmQueue.size() - 1; i >= 0; i--) {
            soundPlayer.playBgm(bgmQueue.get(i));
        }
        bgmQueue.clear();
    }

    /**
     * Initializes language from stored setting or device locale.
     */
    public void initLanguage() {
        // Only the bare device language is checked, such as "pt" for any Portuguese region, so
        // region-specific entries like "pt-BR" never match here; an unmatched code falls back to
        // "en".
        String langCode = Locale.getDefault().getLanguage();
        if (supportedLangs != null) {
            int i = supportedLangs.length - 1;
            while (i >= 0 && !supportedLangs[i].equals(langCode)) {
                i--;
            }
            if (i == -1) {
                langCode = "en";
            }
        }
        // A stored "lang" setting overrides the device choice, and setLanguage checks the result
        // against the list again.
        setLanguage(getSettingString("lang", langCode));
    }

    /**
     * Called after view size changes.
     */
    protected void onResize() {
    }

    /**
     * Sets current language.
     *
     * @param langCode language code
     */
    public void setLanguage(String langCode) {
        // Same lookup as initLanguage: with supported codes {"en","ja"}, a request for "fr"
        // becomes "en"; a null list accepts the code unchanged.
        if (supportedLangs != null) {
            int i = supportedLangs.length - 1;
            while (i >= 0 && !supportedLangs[i].equals(langCode)) {
                i--;
            }
            if (i == -1) {
                langCode = "en";
            }
        }
        languageCode = langCode;
        // The locale is applied before the code is stored, and flushSettings commits it right away
        // so the choice survives a crash.
        updateLocale();
        setSettingString("lang", languageCode);
        GameContext.putFormValue("lang", languageCode);
        flushSettings();
    }

    /**
     * Updates locale and localized resource strings.
     */
    public void updateLocale() {
        Locale currentLocale;
        // A hyphenated code such as "zh-TW" becomes language "zh" with country "TW"; a plain code
        // becomes a language-only locale.
        if (languageCode.contains("-")) {
            String[] langStrings = languageCode.split("-");
            currentLocale = new Locale(langStrings[0], langStrings[1]);
        } else {
            currentLocale = new Locale(languageCode);
        }
        locale = currentLocale;
        // Changing the JVM default also changes what Locale.getDefault returns to later calls such
        // as initLanguage and loadSettings.
        Locale.setDefault(currentLocale);
        Context context = activity.getBaseContext();
        Configuration config = context.getResources().getConfiguration();
        config.setLocale(currentLocale);
        // A resources object for the chosen locale is built from a configuration context and
        // wrapped as the GameContext string table, which is where every "lang" lookup in this class
        // reads from.
        Resources resources = context.createConfigurationContext(config).getResources();
        GameContext.setStrings(new ResourceStrings(resources));
        GameContext.setDefaultStrings(GameContext.getStrings());
    }

    /**
     * Called before each update frame.
     */
    protected void onBeforeUpdate() {
    }

    /**
     * Returns true when an error log file exists.
     *
     * @return true if an error log file exists
     */
    public boolean hasErrorLog() {
        // Uses the same file in the app's private files directory as logError and sendErrorReport.
        File errorLog = new File(activity.getFilesDir(), "example_error_log.txt");
        return errorLog.exists();
    }

    /**
     * Returns true when the game is paused.
     *
     * @return true if paused
     */
    public boolean isPaused() {
        return paused;
    }

    /**
     * Returns true when the current language is Japanese or Chinese.
     *
     * @return true if language is Japanese or Chinese family
     */
    public boolean isJapaneseLang() {
        ResourceStrings strings = GameContext.getStrings();
        if (strings == null) {
            return false;
        }
        // Decides from the localized "lang" resource string, not from languageCode; the "zh_TW"
        // comparison uses an underscore, unlike the hyphenated codes in supportedLangs.
        String lang = strings.lookupString("lang");
        return lang.equals("ja") || lang.equals("zh") || lang.equals("zh_TW");
    }

    /**
     * Called during preload stage.
     */
    protected void onPreload() {
    }

    /**
     * Called during asset loading stage.
     */
    protected void onLoadAssets() {
    }

    /**
     * Writes an exception stack trace to the error log.
     *
     * @param e thrown exception
     */
    public void logError(Exception e) {
        // The trace goes to standard error and into a string; an empty trace writes nothing.
        StringWriter sw = new StringWriter();
        e.printStackTrace();
        e.printStackTrace(new PrintWriter(sw));
        String trace = sw.toString();
        if (trace == null || trace.length() == 0) {
            return;
        }
        PrintWriter pw = null;
        try {
            String app_version = getVersionName();
            // FileWriter without append replaces the file, so the log holds only the most recent
            // error, written as time, package name, version, language, trace and a separator line.
            File errorLog = new File(activity.getFilesDir(), "example_error_log.txt");
            pw = new PrintWriter(
                    new BufferedWriter(
                            new FileWriter(errorLog)), true);
            pw.println(new Date());
            pw.println(activity.getApplicationContext().getPackageName());
            pw.println("app version: " + app_version);
            pw.println("lang: " + GameContext.getStrings().lookupString("lang"));
            pw.println(trace);
            pw.println("----");
            pw.close();
        } catch (Exception e2) {
            if (pw != null) {
                pw.close();
            }
        }
    }

    /**
     * Resets layer components before each update.
     */
    protected void updateLayers() {
        // Runs at the start of each unpaused update; any exception, including one from the list
        // changing while it is walked, ends the pass over the layers silently.
        try {
            for (int i = layers.size() - 1; i >= 0; i--) {
                TextButton layer = layers.get(i);
                if (layer != null) {
                    layer.reset();
                }
            }
        } catch (java.lang.Exception e) {
        }
    }

    /**
     * Creates scene components.
     */
    protected void onCreateScene() {
    }

    /**
     * Draws custom layer content.
     *
     * @param g graphics context
     */
    protected void onDrawLayer(GraphicsPainter g) {
    }

    /**
     * Called after game reset.
     */
    protected void onReset() {
    }

    /**
     * Updates game state for each frame.
     */
    protected abstract void updateGame();

    /**
     * Stops the game loop, waits for the game thread to end and saves settings.
     */
    public void stopGame() {
        running = false;
        if (gameThread != null) {
            // Spins until the game thread ends its current pass and sees running is false; calling
            // this on the game thread itself would never return.
            while (gameThread.isAlive()) {
            }
        }
        gameThread = null;
        // Settings are saved once the loop has stopped, which also finalizes both audio players
        // and drops the settings store, so later setting reads fall back to defaults.
        saveSettings();
    }

    /**
     * Handles multi-touch press event.
     *
     * @param event motion event
     * @return true if handled
     */
    public boolean onPointerDown(MotionEvent event) {
        // Every pointer in the event is recorded, while touchX and touchY take the first pointer's
        // position.
        for (int j = event.getPointerCount() - 1; j >= 0; j--) {
            touchPoints.add(new PointF(event.getX(j), event.getY(j)));
        }
        touchX = event.getX();
        touchY = event.getY();
        touchDown = true;
        // Clearing the centers and deltas makes the next move only set a baseline, so a new finger
        // never produces a jump in pinch values.
        currentCenter = null;
        lastCenter = null;
        centerDelta = null;

        multiTouch = true;
        pinchDeltaDistance = 0;
        pinchRotation = 0;
        pointerCount = event.getPointerCount();
        return true;
    }

    /**
     * Handles multi-touch release event.
     *
     * @param event motion event
     * @return true if handled
     */
    public boolean onPointerUp(MotionEvent event) {
        // Fires when a pointer other than the last lifts; with two fingers down the count drops
        // from 2 to 1 and multiTouch ends, and the final lift arrives as ACTION_UP through
        // onTouchUp, taking it to 0.
        pointerReleased = true;
        pointerCount--;
        if (pointerCount <= 0) {
            onTouchUp(event);
        }
        if (pointerCount < 2) {
            multiTouch = false;
            if (pointerCount == 0) {
                touchDown = false;
            }
        }
        return true;

    }
    /**
     * Marks that some pointer lifted during the current pass; clearTouchState resets it.
     */
    protected boolean pointerReleased;

    /**
     * Pauses BGM if it is playing and clears queued sounds.
     */
    public void suspend() {
        // The loop keeps drawing while suspended but skips updates; queued sounds are dropped and
        // effects stopped so nothing plays on return.
        suspended = true;
        bgmWasPlaying = bgmPlayer.isPlaying();
        if (bgmWasPlaying) {
            bgmPlayer.pause();
        }
        clearQueues();
    }

    /**
     * Resumes BGM if it was playing before suspension and the game is not
     * paused, then reapplies the locale.
     */
    public void onResume() {
        // Only acts once after each suspend; BGM is not resumed while the game is paused, since
        // togglePause resumes it when unpausing.
        if (suspended) {
            suspended = false;
            if (bgmWasPlaying && !isPaused()) {
                bgmPlayer.resume();
            }
        }
        // The locale is reapplied on every call, whether or not the view was suspended.
        updateLocale();
    }

    /**
     * Handles touch move event.
     *
     * @param event motion event
     * @return true if handled
     */
    public boolean onPointerMove(MotionEvent event) {
        // Moves are ignored while paused, so touchMoved and the pinch values stay unchanged during
        // a pause.
        if (isPaused()) {
            return false;
        }
        // In the multi-touch branch the y values are shifted by the view's top in the window; x
        // and the single-touch branch use the event coordinates as given.
        int[] location = new int[2];
        getLocationInWindow(location);
        if (multiTouch) {
            // Only pointers 0 and 1 are tracked, so a third finger has no effect on pinch values.
            PointF point1 = new PointF(event.getX(0), event.getY(0) - location[1]);
            PointF point2 = new PointF(event.getX(1), event.getY(1) - location[1]);
            touchPoints.add(point1);
            touchPoints.add(point2);
            float lastPinchDistance = pinchDistance;
            pinchDistance = distance(point1, point2);

            float lastPinchAngle = pinchAngle;
            // atan2 gives an angle between -π and π radians from the second pointer to the first.
            pinchAngle = (float) Math.atan2(point1.y - point2.y, point1.x - point2.x);
            lastCenter = currentCenter;
            currentCenter = new PointF((point1.x + point2.x) / 2, (point1.y + point2.y) / 2);
            if (lastCenter != null) {
                pinchCenterDistance = distance(currentCenter, lastCenter);
                pinchDeltaDistance = pinchDistance - lastPinchDistance;
                centerDelta = new PointF(currentCenter.x - lastCenter.x,
                        currentCenter.y - lastCenter.y);
                // Rotation is updated only for changes under 0.1 radian; a wrap from 3.1 to -3.1
                // gives -6.2 and leaves the previous rotation in place.
                float deltaAngle = pinchAngle - lastPinchAngle;
                if (Math.abs(deltaAngle) < 0.1) {
                    pinchRotation = pinchAngle - lastPinchAngle;
                }
            }
        } else {
            // The previous position is kept before overwriting so subclasses can measure the drag
            // step from prevTouchX to touchX.
            prevTouchX = touchX;
            prevTouchY = touchY;
            touchX = event.getX();
            touchY = event.getY();
            touchPoints.add(new PointF(touchX, touchY));
        }
        touchMoved = true;
        return true;
    }

    /**
     * Draws one frame onto the surface.
     */
    public void drawFrame() {

        Canvas canvas = null;
        SurfaceHolder holder = null;
        try {
            holder = getHolder();
            // The hardware canvas is used only on API 26 or newer and only when
            // useHardwareAcceleration is set; otherwise a software canvas is locked.
            if ((Build.VERSION.SDK_INT >= 26) && useHardwareAcceleration) {
                canvas = holder.lockHardwareCanvas();
            } else {
                canvas = holder.lockCanvas();
            }
            if (canvas != null) {
                synchronized (holder) {
                    graphics.setCanvas(canvas);
                    graphics.setPaint(paint);
                    // The content hook runs on the translated but unscaled canvas with pixel
                    // offsets and size, then the canvas is scaled so the layer hook, pause overlay
                    // and layers draw in base units.
                    canvas.translate(marginX, marginY);
                    onDrawContent(graphics, (int) marginX, (int) marginY, viewWidth, viewHeight);
                    canvas.scale(viewScale, viewScale);
                    if (!drawMarginAfter) {
                        drawMargins(canvas);
                    }
                    onDrawLayer(graphics);
                    if (paused) {
                        drawPauseOverlay(graphics);
                    }
                    drawLayers(graphics);
                    if (drawMarginAfter) {
                        drawMargins(canvas);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (canvas != null) {
                try {
                    holder.unlockCanvasAndPost(canvas);
                } catch (Exception ee) {

                }
            }
        }
    }

    /**
     * Draws layer components.
     *
     * @param g graphics context
     */
    protected void drawLayers(GraphicsPainter g) {
        try {
            // Walks from the last layer to the first, so the earliest added layer is drawn last
            // and ends up on top.
            for (int i = layers.size() - 1; i >= 0; i--) {
                TextButton layer = layers.get(i);
                if (layer != null) {
                    layer.drawPressed(graphics);
                }
            }
        } catch (java.lang.Exception e) {
        }
    }

    /**
     * Draws a simple communication waiting indicator.
     *
     * @param g graphics context
     * @param count frame count used to animate the dots
     * @param textColor text color
     * @param bgColor background color
     */
    public void drawConnecting(GraphicsPainter g, int count, RgbColor textColor, RgbColor bgColor) {
        // Background and text are drawn in base units, centered on the base area.
        int width = getBaseDrawWidth();
        int height = getBaseDrawHeight();
        if (bgColor != null) {
            g.setColorStyle(bgColor);
            g.fillRect(0, 0, width, height);
        }
        if (textColor != null) {
            g.setColorStyle(textColor);
        }
        FontStyle style = new FontStyle(20);
        g.applyPaintStyle(style);
        ResourceStrings res = GameContext.getStrings();
        String text1 = res.lookupString("connecting2");
        // Half the text width lets the dots start right at the right edge of the centered label.
        int halfTextWidth1 = g.measureText(text1) / 2;
        int halfWidth = width / 2;
        int halfHeight = height / 2;
        g.drawTextCentered(text1, halfWidth, halfHeight);
        // The count cycles every 120 frames: 0 to 29 shows no dots, 30 to 59 one, 60 to 89 two, 90
        // to 119 three; a count of 250 reduces to 10 and shows none.
        count = count % 120;
        if (count < 30) {
            return;
        }
        String dot;
        if (count < 60) {
            dot = ".";
        } else if (count < 90) {
            dot = "..";
        } else {
            dot = "...";
        }

        // The dots' baseline is placed at the center plus half the text height minus the descent,
        // matching the centered label.
        g.drawText(dot, halfWidth + halfTextWidth1, halfHeight + g.getTextHeight() / 2 - g.getDescent());

    }

    /**
     * Draws the default pause overlay.
     *
     * @param g graphics context
     */
    protected void drawPauseOverlay(GraphicsPainter g) {
        // While a toggle is pending the overlay is skipped, so it disappears on the frame before
        // an unpause is applied.
        if (pauseRequested) {
            return;
        }
        // The word is drawn three times with small offsets, black shadow, then white, then orange,
        // to give it an outline.
        FontStyle style = new FontStyle(FontStyle.DEFAULT_FACE, FontStyle.DEFAULT_STYLE, 32);
        g.applyPaintStyle(style);
        g.setColorStyle(RgbColor.black);
        g.drawText("Pause", 7, 78 + 4);
        g.setColorStyle(RgbColor.white);
        g.drawText("Pause", 4, 78 + 1);
        g.setColorStyle(new RgbColor(0xff, 0x8c, 0));
        g.drawText("Pause", 5, 78 + 2);
    }

    /**
     * Called during paused update frame.
     */
    protected void onPausedUpdate() {
    }

    /**
     * Adds one sound effect id to the queue.
     *
     * @param soundName sound effect name
     */
    public void addSoundEffect(String soundName) {
        // Ignored when soundOn is false; a name queued twice in one pass plays once.
        if (soundOn) {
            if (!soundEffects.contains(soundName)) {
                soundEffects.add(soundName);
            }
        }
    }

    /**
     * Same as addSoundEffect, under the name the game code uses.
     *
     * @param soundName sound effect name
     */
    public void playSound(String soundName) {
        addSoundEffect(soundName);
    }

    /**
     * Returns the view's own random number helper.
     *
     * @return random helper
     */
    public RandomHelper getRandom() {
        return random;
    }

    /**
     * Saves runtime settings and releases audio resources.
     */
    public void saveSettings() {
        // The enabled flags are stored before the players are finalized, and the store is
        // committed and dropped, so setting accessors become no-ops until setAppId creates a new
        // store.
        setSettingBoolean("isSoundEnabled", soundPlayer.isEnabled());
        setSettingBoolean("isBgmEnabled", bgmPlayer.isEnabled());
        soundPlayer.finalize();
        bgmPlayer.finalize();

        if (settings != null) {
            if (settings.isEnabled()) {
                settings.commit();
                settings = null;
            }
        }

    }

    /**
     * Removes a layer component.
     *
     * @param layer TextButton layer
     */
    public void removeLayer(TextButton layer) {
        layers.remove(layer);
    }

    /**
     * Adds a layer component.
     *
     * @param layer TextButton layer
     * @return true if added
     */
    public boolean addLayer(TextButton layer) {
        // Null is rejected; removing first keeps each layer in the list once and moves a re-added
        // layer to the end, which drawLayers paints first, beneath the others.
        if (layer == null) {
            return false;
        }
        removeLayer(layer);
        layers.add(layer);
        return true;
    }

    /**
     * Removes a preference entry.
     *
     * @param key preference key
     */
    public void removeSetting(String key) {
        if (settings != null) {
            if (settings.isEnabled()) {
                settings.remove(key);
            }
        }
    }

    /**
     * Queues a widget to be removed from the layout on the UI thread.
     *
     * @param view widget
     */
    public void removeView(Widget view) {
        if (view == null) {
            return;
        }
        // Null is ignored; the widget is only handled by the loop after the next unpaused update,
        // then applied on the UI thread.
        viewsToRemove.add(view);
    }

    /**
     * Queues a widget to be added to the layout on the UI thread.
     *
     * @param view widget
     */
    public void addView(Widget view) {
        if (view == null) {
            return;
        }
        viewsToAdd.add(view);
    }

    /**
     * Loads runtime settings.
     */
    public void loadSettings() {
        // Both players default to enabled when no store exists; the device language passes through
        // setLanguage, which maps unsupported codes to "en".
        soundPlayer.setEnabled(getSettingBoolean("isSoundEnabled", true));
        bgmPlayer.setEnabled(getSettingBoolean("isBgmEnabled", true));
        setLanguage(getSettingString("lang", Locale.getDefault().getLanguage()));
    }

    /**
     * Resets common game state.
     */
    public void resetGame() {
        // Clears per-pass touch flags, all sound queues and the cache, stops audio and restarts
        // the timer; the timer must already exist, which initGame provides.
        frameCount = 0;
        touchDown = false;
        touchMoved = false;
        touchEnded = false;
        doubleTapped = false;

        soundOn = true;
        touchPoints.clear();
        soundEffects.clear();
        soundEffectStops.clear();
        loopSounds.clear();
        loopSoundStops.clear();
        bgmQueue.clear();
        keyValueCache.clear();
        soundPlayer.stopAll();
        bgmPlayer.stop();
        timer.reset();
        timer.start();
        // A reset while paused requests a toggle, so the next loop pass unpauses the fresh game.
        if (paused) {
            pauseRequested = true;
        }
        // The subclass hook runs last so it sees the cleared state.
        onReset();
    }

    /**
     * Returns the distance between a and b.
     *
     * @param a first point
     * @param b second point
     * @return distance
     */
    public float distance(PointF a, PointF b) {
        // Plain Euclidean distance: points (0,0) and (3,4) give 5.
        float diffX = a.x - b.x;
        float diffY = a.y - b.y;
        float distanceSq = diffX * diffX + diffY * diffY;
        return (float) Math.sqrt(distanceSq);
    }

    /**
     * Flushes pending preference writes.
     */
    public void flushSettings() {
        // Commits only when a store exists and is enabled; otherwise pending values are simply not
        // written.
        if (settings != null) {
            if (settings.isEnabled()) {
                settings.commit();
            }
        }
    }

    /**
     * Returns parent activity.
     *
     * @return Android activity
     */
    public Activity getActivity() {
        return activity;
    }

    /**
     * Returns application group path segment.
     *
     * @return app group
     */
    public String getAppGroup() {
        return appGroup;
    }

    /**
     * Returns application id.
     *
     * @return app id
     */
    public String getAppId() {
        return appId;
    }

    /**
     * Returns base draw height.
     *
     * @return base height
     */
    public int getBaseDrawHeight() {
        return baseDrawHeight;
    }

    /**
     * Returns base draw width.
     *
     * @return base width
     */
    public int getBaseDrawWidth() {
        return baseDrawWidth;
    }

    /**
     * Returns BGM player.
     *
     * @return BGM player
     */
    public v1.BgmPlayer getBgmPlayer() {
        return bgmPlayer;
    }

    /**
     * Returns the store download URL.
     *
     * @return download URL
     */
    public String getDownloadUrl() {
        // Placeholders are replaced with the app id and the localized "lang" string; a null app id
        // makes replace throw, so setAppId must run first.
        String url = "https://play.google.com/store/apps/details?id=com.example.android.game.$a&lang=$l";
        url = url.replace("$a", getAppId());
        url = url.replace("$l", GameContext.getStrings().lookupString("lang"));
        return url;
    }

    /**
     * Returns draw height.
     *
     * @return draw height
     */
    public int getDrawHeight() {
        // Base size divided by drawScale and truncated; with drawScale 1 it equals the base
        // height.
        return (int) (baseDrawHeight / drawScale);
    }

    /**
     * Returns draw width.
     *
     * @return draw width
     */
    public int getDrawWidth() {
        return (int) (baseDrawWidth / drawScale);
    }

    /**
     * Returns FAQ URL.
     *
     * @return FAQ URL
     */
    public String getFaqUrl() {
        String url = "https://games.example/soft/game/faq_app.html?lang=$l";
        url = url.replace("$l", GameContext.getStrings().lookupString("lang"));
        return url;
    }

    /**
     * Returns game list URL.
     *
     * @return game list URL
     */
    public String getGameListUrl() {
        String url = "https://play.google.com/store/apps/developer?id=ExampleDev&hl=$l";
        url = url.replace("$l", GameContext.getStrings().lookupString("lang"));
        return url;
    }

    /**
     * Returns root layout view group.
     *
     * @return root layout
     */
    public ViewGroup getLayout() {
        return layout;
    }

    /**
     * Returns current locale.
     *
     * @return current locale
     */
    public Locale getLocale() {
        // Falls back to the JVM default until updateLocale has set a locale.
        if (locale == null) {
            return Locale.getDefault();
        }
        return locale;
    }

    /**
     * Returns material list URL.
     *
     * @return material list URL
     */
    public String getMaterialListUrl() {
        return buildMaterialListUrl(getAppId());
    }

    /**
     * Returns privacy policy URL.
     *
     * @return privacy policy URL
     */
    public String getPrivacyPolicyUrl() {
        return buildPrivacyPolicyUrl(getAppId());
    }

    /**
     * Returns ranking URL.
     *
     * @return ranking URL
     */
    public String getRankingUrl() {
        return buildRankingUrl(getAppId());
    }

    /**
     * Returns score registration URL.
     *
     * @return register score URL
     */
    public String getRegisterScoreUrl() {
        return buildRegisterScoreUrl(getAppId());
    }

    /**
     * Returns register user URL.
     *
     * @return register user URL
     */
    public String getRegisterUserUrl() {
        String url = "https://games.example/cgi-bin/tool/admin_user.html?lang=$l";
        url = url.replace("$l", GameContext.getStrings().lookupString("lang"));
        return url;
    }

    /**
     * Returns target milliseconds per frame.
     *
     * @return ms per frame
     */
    public double getRunMspf() {
        return framePeriodMs;
    }

    /**
     * Returns graphics adapter for this view.
     *
     * @return graphics painter
     */
    public GraphicsPainter getSKMGraphics() {
        return graphics;
    }

    /**
     * Returns preference store.
     *
     * @return settings store
     */
    public PreferenceStore getSettings() {
        return settings;
    }

    /**
     * Returns sound player.
     *
     * @return sound player
     */
    public v1.SoundPlayer getSoundPlayer() {
        return soundPlayer;
    }

    /**
     * Returns support-me URL.
     *
     * @return support-me URL
     */
    public String getSupportMeUrl() {
        return "https://www.patreon.com/exampledev";
    }

    /**
     * Returns supported language codes.
     *
     * @return supported language codes
     */
    public String[] getSupportedLangs() {
        return supportedLangs;
    }

    /**
     * Returns game timer.
     *
     * @return timer
     */
    public GameTimer getTimer() {
        return timer;
    }

    /**
     * Returns collected touch points.
     *
     * @return touch point list
     */
    protected List<PointF> getTouchPoints() {
        List<PointF> list = new ArrayList<>();
        // Ordered mode drains the shared list in arrival order, leaving it empty.
        if (touchPointsOrdered) {

            while (touchPoints.size() > 0) {
                try {
                    list.add(touchPoints.remove(0));
                } catch (Exception e) {
                }
            }
        } else {
            // Unordered mode returns points newest first and drops any equal to an earlier one:
            // for A, B, A again, the later A is skipped and the result is B then A; the shared
            // list is left for clearTouchState.
            for (int i = touchPoints.size() - 1; i >= 0; i--) {
                PointF p = touchPoints.get(i);
                //複数取るので、重複するものはいらない。
                for (int j = 0; j < i; j++) {
                    PointF cp = touchPoints.get(j);
                    try {
                        if (p.x == cp.x && p.y == cp.y) {
                            p = null;
                            break;
                        }
                    } catch (Exception e) {
                    }
                }
                if (p != null) {
                    list.add(p);
                }
            }
        }
        return list;
    }

    /**
     * Returns translation contact URL.
     *
     * @return translation URL
     */
    public String getTranslationUrl() {
        return buildTranslationUrl(getAppId());
    }

    /**
     * Returns version name.
     *
     * @return application version
     */
    public String getVersionName() {
        // Returns an empty string when the package cannot be found, which then appears blank in
        // the error log.
        String versionName = "";
        PackageInfo packageInfo;

        try {
            packageInfo = activity.getApplicationContext().getPackageManager().getPackageInfo(activity.getApplicationContext().getPackageName(), 0);
            versionName = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {

        }
        return versionName;
    }

    /**
     * Returns the current view camera.
     *
     * @return camera
     */
    public jp.ne.valrevex.util.andr_applet.game.Camera getViewCamera() {
        return viewCamera;
    }

    /**
     * Returns view height.
     *
     * @return view height
     */
    public int getViewHeight() {
        return viewHeight;
    }

    /**
     * Returns horizontal view margin.
     *
     * @return margin x
     */
    public float getViewMarginX() {
        return marginX;
    }

    /**
     * Returns vertical view margin.
     *
     * @return margin y
     */
    public float getViewMarginY() {
        return marginY;
    }

    /**
     * Returns current view scale.
     *
     * @return view scale
     */
    public float getViewScale() {
        return viewScale;
    }

    /**
     * Returns view width.
     *
     * @return view width
     */
    public int getViewWidth() {
        return viewWidth;
    }

    /**
     * Draws custom view content.
     *
     * @param g graphics context
     * @param offsetLeft left offset
     * @param offsetTop top offset
     * @param width draw width
     * @param height draw height
     */
    protected void onDrawContent(GraphicsPainter g, int offsetLeft, int offsetTop,
            int width, int height) {
    }

    /**
     * Sends the stored error log to the report receiver.
     */
    public void sendErrorReport() {
        (new AsyncTask<Uri.Builder, Void, String>() {
            private File errorLog;

            @Override
            protected String doInBackground(Uri.Builder... params) {
                // Runs off the UI thread; a missing or unreadable log returns null, which
                // onPostExecute reports with the code -10 texts.
                errorLog = new File(activity.getFilesDir(), "example_error_log.txt");
                StringBuilder sb = new StringBuilder();
                try {
                    BufferedReader br = new BufferedReader(new FileReader(errorLog));
                    String line;
                    for (;;) {
                        line = br.readLine();
                        if (line == null) {
                            break;
                        }
                        sb.append(line);
                        sb.append("\n");
                    }
                    br.close();
                } catch (Exception e) {
                    return null;
                }
                HttpRequester requester = new HttpRequester();
                requester.setUrl(GameContext.getGame().getServer() + "/cgi-bin/tool/error_report_receiver.cgi");
                requester.setRequestEncoding("UTF-8");
                ParamMap<String, String> paramMap = new ParamMap<String, String>();
                // The app name is taken from the "tweet_tag" string between its first character
                // and its first space, so "#MyGame score" gives "MyGame".
                String appName = GameContext.getStrings().lookupString("tweet_tag");
                int index = appName.indexOf(' ');
                // from the second character up to the first space
                appName = appName.substring(1, index);
                paramMap.put("app_name", appName);
                paramMap.put("date", (new Date()).toString());
                paramMap.put("model", Build.MODEL);
                paramMap.put("os_version", Build.VERSION.RELEASE);
                paramMap.put("data", sb.toString());
                // The server answer is returned to onPostExecute on the UI thread.
                return requester.post(paramMap);
            }

            @Override
            protected void onPostExecute(String response) {
                String title;
                String message;
                if (response == null) {
                    showAlert(HttpRequester.getTitle(-10), HttpRequester.getMessage(-10));
                    return;
                }
                // An answer of -99 shows a thank-you message and deletes the log, so hasErrorLog
                // turns false; any other number is shown with the title and message HttpRequester
                // maps it to.
                int result = Integer.parseInt(response);
                if (result == -99) {
                    message = GameContext.getStrings().lookupString("thank_you") + " " + GameContext.getStrings().lookupString("check_app_version");
                    showAlert("", message);
                    errorLog.delete();
                } else {
                    title = HttpRequester.getTitle(result);
                    message = HttpRequester.getMessage(result);
                    showAlert(title, message);
                }
            }
        }).execute(new Uri.Builder[]{new Uri.Builder()});
    }

    /**
     * Clears accumulated touch points and transient touch flags after each frame.
     */
    protected void clearTouchState() {
        // Called at the end of every loop pass, paused or not, so the one-pass flags last a single
        // update; touchMoved is left for onTouchUp and resetGame to clear.
        try {
            touchPoints.clear();
        } catch (Exception e) {
        }
        touchDown = false;
        touchEnded = false;
        pointerReleased = false;
        doubleTapped = false;
    }

    /**
     * Resets pressed state on all layer components.
     */
    public void resetLayerTouch() {
        try {
            // Unchecks every layer on a full release; any exception ends the pass silently.
            for (int i = layers.size() - 1; i >= 0; i--) {
                TextButton layer = layers.get(i);
                layer.setChecked(false);
            }
        } catch (java.lang.Exception e) {
        }
    }

    /**
     * Draws surrounding margins outside the scaled base view.
     *
     * @param canvas Android canvas
     */
    protected void drawMargins(Canvas canvas) {
        // The canvas state is saved, the scale and translation undone to return to surface pixels,
        // and the count restored at the end so later drawing is unaffected.
        Paint marginPaint = new Paint();
        marginPaint.setStyle(Paint.Style.FILL);
        marginPaint.setColor(marginColor);
        int saveCount = canvas.save();
        canvas.scale(inverseScale, inverseScale);
        canvas.translate(-marginX, -marginY);
        // Bars are drawn only where the margin is at least one pixel; with marginY 60 and
        // viewHeight 1921 the top bar covers 0 to 60 and the bottom 1861 to 1921.
        if (1 <= marginX) {
            canvas.drawRect(0, marginY, marginX, viewHeight - marginY, marginPaint);
        }
        if (1 <= marginX) {
            canvas.drawRect(viewWidth - marginX, marginY, viewWidth, viewHeight - marginY, marginPaint);
        }
        if (1 <= marginY) {
            canvas.drawRect(marginX, 0, viewWidth - marginX, marginY, marginPaint);
        }
        if (1 <= marginY) {
            canvas.drawRect(marginX, viewHeight - marginY, viewWidth - marginX, viewHeight, marginPaint);
        }
        canvas.restoreToCount(saveCount);
    }

    /**
     * Stores a double setting value.
     *
     * @param key preference key
     * @param value preference value
     */
    public void setSettingDouble(String key, double value) {
        // All setting accessors share this guard: without a store, before setAppId or after
        // saveSettings, or when it is disabled, writes are dropped and reads return the given
        // default.
        if (settings != null) {
            if (settings.isEnabled()) {
                settings.putDouble(key, value);
            }
        }
    }

    /**
     * Reads a boolean setting value.
     *
     * @param key preference key
     * @param def default value
     * @return stored boolean or default
     */
    public boolean getSettingBoolean(String key, boolean def) {
        // Returns def unless an enabled store exists, in which case the store supplies the value
        // with def as its fallback.
        boolean value = def;
        if (settings != null) {
            if (settings.isEnabled()) {
                value = settings.getBoolean(key, def);
            }
        }
        return value;
    }

    /**
     * Stores an integer setting value.
     *
     * @param key preference key
     * @param value preference value
     */
    public void setSettingInt(String key, int value) {
        if (settings != null) {
            if (settings.isEnabled()) {
                settings.putInt(key, value);
            }
        }
    }

    /**
     * Reads an integer setting value.
     *
     * @param key preference key
     * @param def default value
     * @return stored integer or default
     */
    public int getSettingInt(String key, int def) {
        int value = def;
        if (settings != null) {
            if (settings.isEnabled()) {
                value = settings.getInt(key, def);
            }
        }
        return value;
    }

    /**
     * Stores a long setting value.
     *
     * @param key preference key
     * @param value preference value
     */
    public void setSettingLong(String key, long value) {
        if (settings != null) {
            if (settings.isEnabled()) {
                settings.putLong(key, value);
            }
        }
    }

    /**
     * Reads a long setting value.
     *
     * @param key preference key
     * @param def default value
     * @return stored long or default
     */
    public long getSettingLong(String key, long def) {
        long value = def;
        if (settings != null) {
            if (settings.isEnabled()) {
                value = settings.getLong(key, def);
            }
        }
        return value;
    }

    /**
     * Stores a string setting value.
     *
     * @param key preference key
     * @param value preference value
     */
    public void setSettingString(String key, String value) {
        if (settings != null) {
            if (settings.isEnabled()) {
                settings.putString(key, value);
            }
        }
    }

    /**
     * Builds material list URL.
     *
     * @param app_id application id
     * @return material list URL
     */
    public String buildMaterialListUrl(String app_id) {
        // Fills the group, app id and language placeholders; appGroup defaults to "game" unless
        // setAppGroup changes it.
        String url = "https://games.example/soft/$group/$a/material.html?lang=$l";
        url = url.replace("$group", appGroup);
        url = url.replace("$a", app_id);
        url = url.replace("$l", GameContext.getStrings().lookupString("lang"));
        return url;
    }

    /**
     * Stores a boolean setting value.
     *
     * @param key preference key
     * @param value preference value
     */
    public void setSettingBoolean(String key, boolean value) {
        if (settings != null) {
            if (settings.isEnabled()) {
                settings.putBoolean(key, value);
            }
        }
    }

    /**
     * Builds privacy policy URL.
     *
     * @param app_id application id
     * @return privacy policy URL
     */
    public String buildPrivacyPolicyUrl(String app_id) {
        String url = "https://games.example/soft/$group/$a/privacy_policy.html?lang=$l";
        url = url.replace("$group", appGroup);
        url = url.replace("$a", app_id);
        url = url.replace("$l", GameContext.getStrings().lookupString("lang"));
        return url;
    }

    /**
     * Shares text without an image.
     *
     * @param text message text
     * @param tag social tag
     */
    public void shareText(String text, String tag) {
        // No image or subject; a null tag makes shareIntent use the "tweet_tag" string.
        shareIntent(text, null, null, tag);
    }

    /**
     * Records double-tap event.
     *
     * @param event touch event
     * @return true if handled
     */
    @Override
    public boolean onDoubleTap(MotionEvent event) {
        // Both double-tap callbacks set the same flag, which clearTouchState resets after the next
        // pass.
        doubleTapped = true;
        return true;
    }

    /**
     * Records double-tap gesture event.
     *
     * @param event motion event
     * @return true if handled
     */
    @Override
    public boolean onDoubleTapEvent(MotionEvent event) {
        // Called for each event inside a double tap, so the flag may be set several times in one
        // gesture.
        doubleTapped = true;
        return true;
    }

    /**
     * Accepts gesture start event.
     *
     * @param event motion event
     * @return true if handled
     */
    @Override
    public boolean onDown(MotionEvent event) {
        return true;
    }

    /**
     * Accepts gesture fling event.
     *
     * @param event1 first touch event
     * @param event2 second touch event
     * @param velocityX horizontal velocity
     * @param velocityY vertical velocity
     * @return true if handled
     */
    @Override
    public boolean onFling(MotionEvent event1, MotionEvent event2,
            float velocityX, float velocityY) {
        return true;
    }

    /**
     * Handles gesture long-press event.
     *
     * @param event motion event
     */
    @Override
    public void onLongPress(MotionEvent event) {
    }

    /**
     * Accepts gesture scroll event.
     *
     * @param event1 first touch event
     * @param event2 second touch event
     * @param distanceX horizontal distance
     * @param distanceY vertical distance
     * @return true if handled
     */
    @Override
    public boolean onScroll(MotionEvent event1, MotionEvent event2,
            float distanceX, float distanceY) {
        return true;
    }

    /**
     * Handles gesture show-press event.
     *
     * @param event motion event
     */
    @Override
    public void onShowPress(MotionEvent event) {
    }

    /**
     * Accepts confirmed single-tap event.
     *
     * @param event motion event
     * @return true if handled
     */
    @Override
    public boolean onSingleTapConfirmed(MotionEvent event) {
        return true;
    }

    /**
     * Accepts single-tap release event.
     *
     * @param event motion event
     * @return true if handled
     */
    @Override
    public boolean onSingleTapUp(MotionEvent event) {
        return true;
    }

    /**
     * Dispatches touch event to gesture and action-specific handlers.
     *
     * @param event motion event
     * @return true if handled
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The detector is fed first, so double-tap flags are set before the action handlers run
        // for the same event.
        gestureDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                onTouchDown(event);
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                onPointerDown(event);
                break;
            case MotionEvent.ACTION_MOVE:
                onPointerMove(event);
                break;
            case MotionEvent.ACTION_UP:
                onTouchUp(event);
                break;
            case MotionEvent.ACTION_POINTER_UP:
                onPointerUp(event);
                break;
        }
        // Returning true keeps this view receiving the rest of each gesture's events.
        return true;
    }

    /**
     * Builds user ranking URL.
     *
     * @param app_id application id
     * @return ranking URL
     */
    public String buildRankingUrl(String app_id) {
        // Only the app id and language placeholders are filled; the group is not used here.
        String url = "https://games.example/soft/game/$a/print_score.cgi?lang=$l";
        url = url.replace("$a", app_id);
        url = url.replace("$l", GameContext.getStrings().lookupString("lang"));
        return url;
    }

    /**
     * Sends a share message built from text, app URL and tag.
     *
     * @param text share text
     * @param imagePath optional image path
     * @param subject optional subject
     * @param tag optional social tag
     */
    public void shareIntent(String text, String imagePath, String subject, String tag) {
        Intent intent = new Intent(android.content.Intent.ACTION_SEND);
        ResourceStrings strings = GameContext.getStrings();
        String appUrl = strings.lookupString("url");
        // Null text, URL or tag parts are left out; each present part is followed by a space, so
        // "Score 10", url U and tag "#G" join as "Score 10 U #G ".
        if (tag == null) {
            tag = strings.lookupString("tweet_tag");
        }
        StringBuilder sb = new StringBuilder();
        if (text != null) {
            sb.append(text).append(' ');
        }
        if (appUrl != null && !appUrl.equals("")) {
            sb.append(appUrl).append(' ');
        }
        if (tag != null && !tag.equals("")) {
            sb.append(tag).append(' ');
        }
        if (sb.length() != 0) {
            text = sb.toString();
        }
        if (imagePath != null && imagePath.indexOf("://") == -1) {
            Uri.parse("file://" + imagePath);
        }
        try {
            Activity shareActivity = activity;
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_TEXT, text);
            shareActivity.startActivity(Intent.createChooser(intent, subject));
        } catch (ActivityNotFoundException anfe) {
            String alert = GameContext.getStrings().lookupString("error_start_activity_for_send");
            (new MessageDialog("error_start_activity_for_send", "", alert)).show(true);
        }
    }

    /**
     * Builds score registration URL.
     *
     * @param app_id application id
     * @return register score URL
     */
    public String buildRegisterScoreUrl(String app_id) {
        // Only the app id is filled; no language parameter is added.
        String url = "https://games.example/soft/game/$a/register_score.cgi";
        url = url.replace("$a", app_id);
        return url;
    }

    /**
     * Shows an alert dialog.
     *
     * @param title dialog title
     * @param message dialog message
     */
    public void showAlert(String title, String message) {
        // Uses the fixed dialog id "alert" for every call.
        new MessageDialog("alert", title, message).show(true);
    }

    /**
     * Converts raw x coordinate to screen x.
     *
     * @param x logical x
     * @return screen x coordinate
     */
    public int toScreenX(double x) {
        // With a camera, its position maps to the center of the draw area: drawScale 1, camera x
        // 500, draw width 480 and x 520 give 520 - 500 + 240 = 260; getDrawWidth()/2 uses integer
        // division.
        if (viewCamera == null) {
            return MathUtil2.toInt(x);
        }
        return (int) (drawScale * (x - viewCamera.getX() + getDrawWidth() / 2));
    }

    /**
     * Runs the main game loop and timing control.
     */
    @Override
    public void run() {
        // milliseconds the loop is running behind the frame period
        long lagMillis = 0L;

        // Each pass handles requests, updates, sounds and touch clearing, then decides whether to
        // draw and how long to sleep.
        while (running && gameThread == Thread.currentThread()) {
            long beforeTime = System.currentTimeMillis();
            long afterTime;
            // A restart uses up the whole pass: the continue skips drawing, touch clearing and
            // sleeping; errors in resetGame are logged and the loop goes on.
            if (restartRequested) {
                restartRequested = false;
                try {
                    resetGame();
                } catch (java.lang.Exception e) {
                    logError(e);
                }
                continue;
            }
            // Pause requests are applied here on the game thread, so togglePause never races with
            // an update.
            if (pauseRequested) {
                togglePause();
            }
            if (!suspended) {
                // A paused pass runs only the paused hook and the paused tick; frameCount stays
                // still and queued sounds wait.
                if (paused) {
                    onPausedUpdate();
                    timer.tickPaused();
                } else {
                    // Update order per pass: frame count, before hook, layer reset, game update,
                    // widget queues, timer tick, then sounds.
                    frameCount++;
                    onBeforeUpdate();
                    updateLayers();
                    try {
                        updateGame();
                        // Both queues are moved into fresh lists, so the UI thread works on its
                        // own snapshots while the game thread may refill the originals.
                        if (viewsToAdd.size() != 0 || viewsToRemove.size() != 0) {
                            final ObjectList<Widget> viewsToAdd2 = new ObjectList<>();
                            while (viewsToAdd.size() != 0) {
                                viewsToAdd2.add(viewsToAdd.removeAt(0));
                            }
                            final ObjectList<Widget> viewsToRemove2 = new ObjectList<>();
                            while (viewsToRemove.size() != 0) {
                                viewsToRemove2.add(viewsToRemove.removeAt(0));
                            }
                            // A widget present in both queues keeps only its entry in viewsToAdd2.
                            for (int i = viewsToAdd2.size() - 1; i >= 0; i--) {
                                viewsToRemove2.remove(viewsToAdd2.get(i));
                            }
                            // Android views may only be changed on the UI thread, so the layout
                            // work is posted there instead of done here.
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (viewsToAdd2.size() != 0) {
                                        addViewsToLayout(viewsToAdd2);
                                    }
                                    if (viewsToRemove2.size() != 0) {
                                        removeViewsFromLayout(viewsToRemove2);
                                    }
                                }
                            });
                        }
                    } catch (java.lang.Exception e) {
                        logError(e);
                    }
                    timer.tick();
                    flushSounds();
                }
            }
            // Runs for paused and suspended passes too, so touch flags never outlive one pass.
            clearTouchState();
            afterTime = System.currentTimeMillis();
            // When the last draw ran over, this pass may skip drawing: behind 16 ms at a 33.3 ms
            // period with a 5 ms update leaves 11 ms still owed, so the count resets to 0 and the
            // loop sleeps a full period without drawing.
            if (0L < lagMillis) {
                long remaining = lagMillis - (afterTime - beforeTime);
                if (remaining > 0L) {
                    // still behind: skip drawing this frame
                    if (framePeriodMs <= remaining) {
                        // Large debts carry over: behind 100 ms with a 5 ms update leaves 95, so
                        // 61.7 is truncated to 61 for the next pass.
                        lagMillis = (long) (remaining - framePeriodMs);
                    } else {
                        lagMillis = 0L;
                    }
                    sleepMillis(framePeriodMs);
                    continue;
                }
                lagMillis = 0L;
            }
            // A frame is drawn only if the update fit inside the period; otherwise the pass
            // neither draws nor sleeps and the next one starts at once.
            if (afterTime - beforeTime < framePeriodMs) {
                try {
                    drawFrame();
                } catch (java.lang.Exception e) {
                    logError(e);
                }

                // The rest of the period is slept, so a 20 ms update and draw at 33.3 ms sleeps 13
                // ms; a longer cycle records how far it ran over instead.
                double cycleTime = System.currentTimeMillis() - beforeTime;
                if (cycleTime <= framePeriodMs) {
                    sleepMillis(framePeriodMs - cycleTime);
                    lagMillis = 0L;
                } else {
                    lagMillis = (long) (cycleTime - framePeriodMs);
                }
            }
            // The extra delay from setTimeLag is applied once and then cleared.
            if (extraSleepMillis != 0) {
                sleepMillis(extraSleepMillis);
                extraSleepMillis = 0;
            }
        }
    }

    /**
     * Converts raw y coordinate to screen y.
     *
     * @param y logical y
     * @return screen y coordinate
     */
    public int toScreenY(double y) {
        if (viewCamera == null) {
            return MathUtil2.toInt(y);
        }
        // Same mapping as toScreenX on the vertical axis, with the camera y at the vertical center
        // of the draw area.
        return (int) (drawScale * (y - viewCamera.getY() + getDrawHeight() / 2));
    }

    /**
     * Sets application group for URL building.
     *
     * @param value app group
     */
    public void setAppGroup(String value) {
        appGroup = value;
    }

    /**
     * Sets application id and prepares preference store.
     *
     * @param value app id
     */
    public void setAppId(String value) {
        // Creates the settings store keyed by the app id; setting accessors and the app-id URL
        // builders depend on this having run.
        appId = value;
        settings = new PreferenceStore(getContext(), value);
        settings.close();
    }

    /**
     * No-op.
     *
     * @param enabled enabled state
     */
    public void setButtonMouseOverEnabled(boolean enabled) {
    }

    /**
     * Sets whether margins are drawn after content.
     *
     * @param after draw after
     */
    public void setDrawMarginAfter(boolean after) {
        drawMarginAfter = after;
    }

    /**
     * Sets root layout view group for view injection.
     *
     * @param l layout
     */
    public void setLayout(ViewGroup l) {
        layout = l;
    }

    /**
     * Sets margin background color.
     *
     * @param color color
     */
    public void setMarginColor(int color) {
        marginColor = color;
    }

    /**
     * No-op.
     *
     * @param id product id
     */
    public void setPurchase(String id) {
    }

    /**
     * Sets target frames per second.
     *
     * @param fps frames per second
     */
    public void setRunFps(int fps) {
        // The period is the division in double, so 60 frames per second gives about 16.67 ms.
        framePeriodMs = 1000 / (double) fps;
    }

    /**
     * No-op.
     *
     * @param value shown state
     */
    public void setShowFocusLost(boolean value) {
    }

    /**
     * Defines supported UI languages; underscores are replaced by hyphens.
     *
     * @param values language codes
     */
    public void setSupportedLangs(String[] values) {
        // The caller's array is changed in place, so "zh_TW" becomes "zh-TW", the form
        // updateLocale splits on.
        for (int i = values.length - 1; i >= 0; i--) {
            if (values[i].contains("_")) {
                values[i] = values[i].replace("_", "-");
            }
        }
        supportedLangs = values;
    }

    /**
     * Sets an extra sleep applied once after the next frame; only zero or a
     * larger value replaces the current one.
     *
     * @param value extra ms
     */
    public void setTimeLag(int value) {
        // Zero cancels a pending delay; otherwise only a larger value wins, so with 50 pending a
        // request for 30 keeps 50.
        if (value == 0 || extraSleepMillis < value) {
            extraSleepMillis = value;
        }
    }

    /**
     * Sets whether hardware acceleration is requested.
     *
     * @param enabled enabled state
     */
    protected void setUseHardwareAcceleration(boolean enabled) {
        // Only takes effect on API 26 or newer, where drawFrame can lock a hardware canvas.
        useHardwareAcceleration = enabled;
    }

    /**
     * Sets current view camera.
     *
     * @param viewCamera camera to use
     */
    public void setViewCamera(jp.ne.valrevex.util.andr_applet.game.Camera viewCamera) {
        this.viewCamera = viewCamera;
    }

    /**
     * Sets base view type.
     *
     * @param type view type
     */
    protected void setViewType(int type) {
        viewType = type;
    }

    /**
     * Handles surface size changes and recalculates scaling.
     *
     * @param holder surface holder
     * @param format pixel format
     * @param width surface width
     * @param height surface height
     */
    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // DEFAULT keeps the base size and letterboxes; any value other than the two constants
        // leaves the scale unchanged.
        if (viewType == ViewType.DEFAULT) {
            updateScale(width, height);
        } else if (viewType == ViewType.SINGLE_SCREEN) {
            // SINGLE_SCREEN starts from the constructor size each time so repeated resizes do not
            // keep growing the base.
            baseDrawWidth = initialBaseWidth;
            baseDrawHeight = initialBaseHeight;
            updateScale(width, height);
            if (marginX != 0) {
                // The base grows along the margin axis to fill the surface: a 480x800 base on
                // 1080x2160 gives viewScale 2.25 and marginY 180, so baseDrawHeight becomes 960 +
                // 2 = 962 and marginY 0; the extra 2 covers rounding.
                baseDrawWidth = (int) (width / viewScale) + 2;
                marginX = 0;
            }
            if (marginY != 0) {
                baseDrawHeight = (int) (height / viewScale) + 2;
                marginY = 0;
            }
        }
        // The subclass hook runs after the new scale and margins are in place.
        onResize();
        GameContext.getSoundPlayer().setScreenSize(width, height);
    }

    /**
     * Starts the game thread when surface is created.
     *
     * @param holder surface holder
     */
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // A new thread is started for each surface creation; a previous one still in its pass ends
        // after that pass, since it is no longer gameThread.
        running = true;
        gameThread = new Thread(this);
        gameThread.start();

    }

    /**
     * Stops the game loop when surface is destroyed.
     *
     * @param holder surface holder
     */
    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // The loop ends after its current pass; this does not wait for the thread.
        running = false;
    }

    /**
     * Returns stored setting string or default.
     *
     * @param key preference key
     * @param def default value
     * @return stored string or default
     */
    public String getSettingString(String key, String def) {
        // Returns def without a store or when the store is disabled.
        if (settings != null) {
            if (settings.isEnabled()) {
                return settings.getString(key, def);
            }
        }
        return def;
    }

    /**
     * Clears all queued sounds and stops sound effects.
     */
    public void clearQueues() {
        // Unlike flushSounds, nothing queued is played; effects already playing are stopped, while
        // BGM is left alone.
        soundEffects.clear();
        soundEffectStops.clear();
        loopSounds.clear();
        loopSoundStops.clear();
        bgmQueue.clear();
        soundPlayer.stopAll();
    }

    /**
     * Builds translation contact URL.
     *
     * @param app_id application id
     * @return translation URL
     */
    public String buildTranslationUrl(String app_id) {
        String lang = GameContext.getStrings().lookupString("lang");
        String url = "https://games.example/soft/translation/$a/translation_$l.html";
        url = url.replace("$a", app_id);
        // Japanese maps to the English page; every other language uses its own code in the page
        // name.
        url = url.replace("$l", lang.equals("ja") ? "en" : lang);
        return url;
    }

    /**
     * Adds one sound id to the BGM queue.
     *
     * @param soundName sound name
     */
    public void addLoopSound(String soundName) {
        // The name goes into the BGM queue, which flushSounds hands to the sound player's BGM
        // call; duplicates in one pass are ignored.
        if (!bgmQueue.contains(soundName)) {
            bgmQueue.add(soundName);
        }
    }

    /**
     * Converts view-space x coordinate to game x coordinate.
     *
     * @param x view x
     * @param camera camera to use, null to ignore
     * @return game x coordinate
     */
    public double toGameX(double x, jp.ne.valrevex.util.andr_applet.game.Camera camera) {
        // Undoes the pixel mapping: with marginX 0 and viewScale 2.25, x 450 becomes 200; with a
        // camera at 500 and draw width 480 that gives 500 - 240 + 200 = 460.
        x -= marginX;
        x /= viewScale;
        if (camera == null) {
            return x;
        }
        // The camera result passes through float, so large coordinates lose precision beyond about
        // seven digits.
        return (float) (camera.getX() - getDrawWidth() / 2 + x / drawScale);
    }

    /**
     * Toggles paused state and updates sound playback.
     */
    protected void togglePause() {
        // Clears the request whichever way the state flips; pausing stops effects and pauses BGM,
        // unpausing resumes BGM.
        paused = !paused;
        pauseRequested = false;
        if (isPaused()) {
            soundPlayer.stopAll();
            bgmPlayer.pause();
        } else {
            bgmPlayer.resume();
        }
    }

    /**
     * Converts view-space y coordinate to game y coordinate.
     *
     * @param y view y
     * @param camera camera to use, null to ignore
     * @return game y coordinate
     */
    public double toGameY(double y, jp.ne.valrevex.util.andr_applet.game.Camera camera) {
        // Same inverse mapping as toGameX on the vertical axis, using marginY and the draw height.
        y -= marginY;
        y /= viewScale;
        if (camera == null) {
            return y;
        }
        return (float) (camera.getY() - getDrawHeight() / 2 + y / drawScale);
    }

    /**
     * Requests pause state.
     */
    public void requestPause() {
        // Applied at the start of the next loop pass, where the state is flipped, so calling this
        // while paused unpauses.
        pauseRequested = true;
    }

    /**
     * Initializes timer and runs preload, init, load-asset, scene, settings
     * and reset stages, reporting any failure.
     */
    public void initGame() {
        // The timer is created first because resetGame at the end of this sequence ticks and
        // restarts it.
        timer = new GameTimer();
        // Each stage has its own try so a failure in one still lets the later stages run; every
        // failure is printed, written to the error log and the log is uploaded.
        try {
            onPreload();
        } catch (java.lang.Exception e) {
            e.printStackTrace();
            logError(e);
            sendErrorReport();
        }
        try {
            onInitGame();
        } catch (java.lang.Exception e) {
            e.printStackTrace();
            logError(e);
            sendErrorReport();
        }
        try {
            onLoadAssets();
        } catch (java.lang.Exception e) {
            e.printStackTrace();
            logError(e);
            sendErrorReport();
        }
        try {
            initScene();
        } catch (java.lang.Exception e) {
            e.printStackTrace();
            logError(e);
            sendErrorReport();
        }
        // Settings are loaded after the scene is built and before the reset, so the reset starts
        // with stored sound and language choices in place.
        try {
            loadSettings();
        } catch (java.lang.Exception e) {
            e.printStackTrace();
            logError(e);
            sendErrorReport();
        }

        try {
            resetGame();
        } catch (java.lang.Exception e) {
            e.printStackTrace();
            logError(e);
            sendErrorReport();
        }
    }

    /**
     * Handles single-touch press and starts touch tracking.
     *
     * @param event motion event
     */
    public void onTouchDown(MotionEvent event) {
        // The previous position is set equal to the new one so a drag step measured from prev
        // starts at zero.
        prevTouchX = touchX = event.getX();
        prevTouchY = touchY = event.getY();
        touchPoints.add(new PointF(touchX, touchY));
        touchDown = true;
        pointerCount++;
    }

    /**
     * Builds the scene.
     */
    protected void initScene() {
        onCreateScene();
    }

    /**
     * Handles single-touch release and records release position.
     *
     * @param event motion event
     */
    public void onTouchUp(MotionEvent event) {
        // Buttons lose their pressed state on every full release, even if the finger slid off
        // them.
        resetLayerTouch();
        touchDown = false;
        touchMoved = false;

        upTouchX = event.getX();
        upTouchY = event.getY();

        multiTouch = false;

        touchEnded = true;
        // The count is clamped at zero because a release can arrive without a matching press being
        // counted.
        pointerCount--;
        if (pointerCount < 0) {
            pointerCount = 0;
        }
    }

    /**
     * Called by initGame before onLoadAssets.
     */
    protected void onInitGame() {
    }

    /**
     * Requests game restart at next frame.
     */
    public void requestRestart() {
        // Applied at the top of the next loop pass on the game thread, which then runs resetGame
        // and skips that pass's drawing.
        restartRequested = true;
    }

}
