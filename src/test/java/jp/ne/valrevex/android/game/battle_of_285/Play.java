package jp.ne.valrevex.android.game.battle_of_285;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.List;
import java.util.TreeMap;
import java.util.concurrent.CopyOnWriteArrayList;

import app.mine.BattleView;
import billing.ui.MenuLayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSurfaceView;

/**
 * Starts the game on Robolectric and follows a script: mvn -q test -Dtest=Play -Dplay=FILE.
 * MainActivity starts as on a device; the view gets a surface whose canvas draws on a bitmap, so
 * the game's own thread runs and draws real pixels. One command a line (# starts a comment):
 * wait N (game frames), tap X Y, down X Y, up X Y (screen pixels), shot NAME (last frame to
 * target/play/NAME.png), prefs, server URL, state. Each command prints one line.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w800dp-h500dp-land", shadows = Play.ShadowBitmapSurfaceView.class)
public class Play {

    /** A surface holder whose canvas draws on a bitmap; each posted frame becomes the front one. */
    public static class BitmapHolder implements SurfaceHolder {
        final List<Callback> callbacks = new CopyOnWriteArrayList<>();
        private Bitmap back;
        private Bitmap front;
        private int posted;

        synchronized void setSize(int width, int height) {
            back = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            front = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        }

        public synchronized Bitmap copyFront() {
            return front.copy(Bitmap.Config.ARGB_8888, false);
        }

        synchronized int getPosted() {
            return posted;
        }

        @Override
        public synchronized Canvas lockCanvas() {
            return back == null ? null : new Canvas(back);
        }

        @Override
        public Canvas lockCanvas(Rect dirty) {
            return lockCanvas();
        }

        @Override
        public Canvas lockHardwareCanvas() {
            return lockCanvas();
        }

        @Override
        public synchronized void unlockCanvasAndPost(Canvas canvas) {
            Bitmap b = front;
            front = back;
            back = b;
            posted++;
        }

        @Override
        public void addCallback(Callback callback) {
            callbacks.add(callback);
        }

        @Override
        public void removeCallback(Callback callback) {
            callbacks.remove(callback);
        }

        @Override
        public boolean isCreating() {
            return false;
        }

        @Override
        public void setType(int type) {
        }

        @Override
        public void setFixedSize(int width, int height) {
        }

        @Override
        public void setSizeFromLayout() {
        }

        @Override
        public void setFormat(int format) {
        }

        @Override
        public void setKeepScreenOn(boolean screenOn) {
        }

        @Override
        public synchronized Rect getSurfaceFrame() {
            return back == null ? new Rect() : new Rect(0, 0, back.getWidth(), back.getHeight());
        }

        @Override
        public Surface getSurface() {
            return null;
        }
    }

    /** Gives every SurfaceView its own BitmapHolder. */
    @Implements(SurfaceView.class)
    public static class ShadowBitmapSurfaceView extends ShadowSurfaceView {
        final BitmapHolder holder = new BitmapHolder();

        @Implementation
        @Override
        protected SurfaceHolder getHolder() {
            return holder;
        }
    }

    /** The running game: MainActivity, its BattleView and the surface the game thread draws on. */
    public static class Game {
        public final Activity activity;
        public final BattleView view;
        public final BitmapHolder holder;
        private long frames;
        private int lastCount;
        private int lastPosted;
        private int countAtDraw;
        private long lastIdle = System.currentTimeMillis();
        private long downTime;

        /** Finds the view in the activity's layout and creates its surface: the game thread starts. */
        public Game(Activity activity) {
            this.activity = activity;
            idle();
            ViewGroup content = activity.findViewById(android.R.id.content);
            view = (BattleView) ((ViewGroup) content.getChildAt(0)).getChildAt(0);
            holder = ((ShadowBitmapSurfaceView) Shadow.extract(view)).holder;
            int w = view.getWidth();
            int h = view.getHeight();
            if (w == 0 || h == 0) {
                w = activity.getResources().getDisplayMetrics().widthPixels;
                h = activity.getResources().getDisplayMetrics().heightPixels;
            }
            holder.setSize(w, h);
            lastCount = view.getCount();
            for (SurfaceHolder.Callback c : holder.callbacks) {
                c.surfaceCreated(holder);
                c.surfaceChanged(holder, PixelFormat.RGBA_8888, w, h);
            }
        }

        /** Runs the UI work due, moving the UI clock on with real time. */
        public void idle() {
            long t = System.currentTimeMillis();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.max(0, t - lastIdle)));
            lastIdle = t;
        }

        /**
         * Counts game frames: each step of the loop's frame counter (which stages also set, so a
         * jump counts one), or each drawn frame while the counter stands (paused, or on a screen
         * that holds it), so that a frame whose step was counted is not counted again.
         */
        private void poll() {
            int count = view.getCount();
            int drawn = holder.getPosted();
            if (count != lastCount) {
                frames += (count > lastCount && count - lastCount < 30) ? count - lastCount : 1;
            } else if (count == countAtDraw) {
                frames += drawn - lastPosted;
            }
            if (drawn != lastPosted) {
                countAtDraw = count;
            }
            lastCount = count;
            lastPosted = drawn;
        }

        /** Waits for n game frames, or 5 s without one; returns false on the latter. */
        public boolean waitFrames(int n) throws InterruptedException {
            poll();
            long target = frames + n;
            long progress = System.currentTimeMillis();
            while (frames < target) {
                Thread.sleep(2);
                idle();
                long before = frames;
                poll();
                if (frames != before) {
                    progress = System.currentTimeMillis();
                } else if (System.currentTimeMillis() - progress > 5000) {
                    return false;
                }
            }
            return true;
        }

        /** Waits frame by frame, up to max frames, until done holds; returns whether it did. */
        public boolean waitUntil(int max, java.util.function.BooleanSupplier done) throws InterruptedException {
            for (int i = 0; i < max && !done.getAsBoolean(); i++) {
                if (!waitFrames(1)) {
                    return done.getAsBoolean();
                }
            }
            return done.getAsBoolean();
        }

        public void touch(int action, float x, float y) {
            long t = SystemClock.uptimeMillis();
            if (action == MotionEvent.ACTION_DOWN) {
                downTime = t;
            }
            MotionEvent e = MotionEvent.obtain(downTime, t, action, x, y, 0);
            view.dispatchTouchEvent(e);
            e.recycle();
            idle();
        }

        /** A tap at screen pixels: down, two game frames, up. */
        public void tap(float x, float y) throws InterruptedException {
            touch(MotionEvent.ACTION_DOWN, x, y);
            waitFrames(2);
            touch(MotionEvent.ACTION_UP, x, y);
        }

        public String state() {
            String event = "none";
            try {
                Field f = view.getEventManager().getClass().getDeclaredField("event");
                f.setAccessible(true);
                Object ev = f.get(view.getEventManager());
                if (ev != null) {
                    Field s = MenuLayer.class.getDeclaredField("state");
                    s.setAccessible(true);
                    event = ev.getClass().getSimpleName() + " state=" + s.getInt(ev);
                }
            } catch (ReflectiveOperationException e) {
                event = "?";
            }
            return "phase=" + view.getPhase() + " stage=" + view.getStage() + " series=" + view.getSeries()
                    + " paused=" + view.isPaused() + " event=" + event;
        }

        public File shot(String name) throws Exception {
            File file = new File("target/play/" + name + ".png");
            file.getParentFile().mkdirs();
            try (FileOutputStream out = new FileOutputStream(file)) {
                holder.copyFront().compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            return file;
        }

        /** Counts the pixels of the last drawn frame in [x0, x1) x [y0, y1), every second one each way, that match. */
        public int countPixels(int x0, int y0, int x1, int y1, java.util.function.IntPredicate match) {
            Bitmap frame = holder.copyFront();
            int n = 0;
            for (int y = y0; y < y1; y += 2) {
                for (int x = x0; x < x1; x += 2) {
                    if (match.test(frame.getPixel(x, y))) {
                        n++;
                    }
                }
            }
            return n;
        }

        /** Ends the surface and the activity, which stops the game thread. */
        public void stop(ActivityController<?> controller) {
            controller.pause();
            for (SurfaceHolder.Callback c : holder.callbacks) {
                c.surfaceDestroyed(holder);
            }
            controller.stop().destroy();
        }
    }

    @Test
    public void play() throws Exception {
        String script = System.getProperty("play");
        if (script == null) {
            throw new IllegalArgumentException("usage: mvn -q test -Dtest=Play -Dplay=FILE");
        }
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        Game game = new Game(controller.get());
        System.out.println("start " + game.holder.getSurfaceFrame().width() + "x"
                + game.holder.getSurfaceFrame().height() + " " + game.state());
        for (String line : Files.readAllLines(Paths.get(script), StandardCharsets.UTF_8)) {
            String[] a = line.trim().split("\\s+");
            if (a[0].isEmpty() || a[0].startsWith("#")) {
                continue;
            }
            String out = line.trim();
            switch (a[0]) {
                case "wait":
                    if (!game.waitFrames(Integer.parseInt(a[1]))) {
                        out += " (no frame for 5 s)";
                    }
                    break;
                case "tap":
                    game.touch(MotionEvent.ACTION_DOWN, Float.parseFloat(a[1]), Float.parseFloat(a[2]));
                    game.waitFrames(2);
                    game.touch(MotionEvent.ACTION_UP, Float.parseFloat(a[1]), Float.parseFloat(a[2]));
                    break;
                case "down":
                    game.touch(MotionEvent.ACTION_DOWN, Float.parseFloat(a[1]), Float.parseFloat(a[2]));
                    break;
                case "up":
                    game.touch(MotionEvent.ACTION_UP, Float.parseFloat(a[1]), Float.parseFloat(a[2]));
                    break;
                case "shot":
                    out += " -> " + game.shot(a[1]);
                    break;
                case "prefs":
                    out += " " + new TreeMap<>(game.activity.getSharedPreferences(
                            game.view.getAppId() + "_pref", Context.MODE_PRIVATE).getAll());
                    break;
                case "server":
                    game.view.setServer(a[1]);
                    break;
                case "state":
                    out += " " + game.state();
                    break;
                default:
                    out += " (unknown command)";
            }
            System.out.println(out);
        }
        game.stop(controller);
        System.out.println("end");
    }
}
