/*
 * Runs the game through Play.Game on Robolectric to check the view's work around play. An error
 * log goes to a local GameServer and is then deleted, and shared text goes out through a chooser.
 * Recreating the surface at once keeps the count of game loop threads the same, and taps on an
 * xhdpi screen reach menu buttons laid out in base units.
 */
package jp.ne.valrevex.util.andr_applet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import java.io.File;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import jp.ne.valrevex.android.game.battle_of_285.MainActivity;
import jp.ne.valrevex.android.game.battle_of_285.Play;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

/** The view's jobs outside play: the error report upload, sharing, and touch scaling. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w800dp-h500dp-land", shadows = Play.ShadowBitmapSurfaceView.class)
public class GameViewTest {
    private ActivityController<MainActivity> controller;
    private Play.Game game;

    /**
     * Each test calls this first, since the After method stops the game and controller it sets.
     */
    private void start() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        game = new Play.Game(controller.get());
    }

    @After
    public void stop() {
        game.stop(controller);
    }

    /** Starts stubs/server/GameServer on a free loopback port; returns its address. */
    public static String startServer(File reports) throws Exception {
        // Binding port 0 gets a free port from the system; the socket is closed before GameServer
        // binds that port.
        int port;
        try (ServerSocket s = new ServerSocket(0)) {
            port = s.getLocalPort();
        }
        server.GameServer.main(new String[] { "" + port, reports.toString() });
        return "http://127.0.0.1:" + port;
    }

    @Test
    public void errorReportReachesTheServerAndIsThenDeleted() throws Exception {
        File reports = File.createTempFile("reports", ".txt");
        // Deleting the temp file leaves a fresh path for the server's reports, so the read below
        // sees only this test's report.
        reports.delete();
        start();
        game.view.setServer(startServer(reports));
        game.view.logError(new IllegalStateException("reported failure"));
        assertTrue(game.view.hasErrorLog());
        game.view.sendErrorReport();
        // hasErrorLog turns false once the report has gone through; waiting frame by frame, up to
        // 300 frames, also runs the due UI work through idle.
        assertTrue(game.waitUntil(300, () -> !game.view.hasErrorLog()));
        String report = new String(Files.readAllBytes(reports.toPath()), StandardCharsets.UTF_8);
        assertTrue(report, report.contains("app_name: BattleOf285\n"));
        assertTrue(report, report.contains("IllegalStateException: reported failure"));
        assertTrue(report, report.contains("jp.ne.valrevex.android.game.battle_of_285\n"));
        assertTrue(report, report.contains("app version: 1.0\n"));
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().startsWith("Thank you!"));
    }

    @Test
    public void shareSendsTheTextUrlAndTagThroughTheChooser() {
        start();
        game.view.shareText("Defeated 12", null);
        Intent chooser = shadowOf(game.activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        assertEquals("Defeated 12 https://games.example/ #BattleOf285 (Battle of 285) ",
                send.getStringExtra(Intent.EXTRA_TEXT));
    }

    /**
     * Counts threads whose stack holds GameView.run, once per matching stack frame, which gives
     * the number of running game loops.
     */
    private static int gameLoops() {
        int n = 0;
        for (StackTraceElement[] trace : Thread.getAllStackTraces().values()) {
            for (StackTraceElement e : trace) {
                if (e.getClassName().equals(GameView.class.getName()) && e.getMethodName().equals("run")) {
                    n++;
                }
            }
        }
        return n;
    }

    @Test
    public void aSurfaceMadeAgainRightAwayLeavesOneGameLoop() throws Exception {
        start();
        game.waitFrames(5);
        int loops = gameLoops();
        // Destroying and at once recreating the surface must not leave the old loop running beside
        // a new one; the 300 ms sleep gives a second loop time to appear.
        game.view.surfaceDestroyed(game.holder);
        game.view.surfaceCreated(game.holder);
        Thread.sleep(300);
        assertEquals(loops, gameLoops());
    }

    /** On a 1600x1000 screen a touch at (678, 500) is the 800x500 menu's Normal button at (339, 250). */
    @Test
    @Config(qualifiers = "w800dp-h500dp-land-xhdpi")
    public void touchesMapFromScreenPixelsToBaseUnits() throws Exception {
        start();
        // The xhdpi qualifier doubles the pixels: 800dp becomes a 1600-pixel wide surface, twice
        // the 800x500 base layout.
        assertEquals(1600, game.holder.getSurfaceFrame().width());
        game.waitFrames(5);
        // A tap at the screen centre must first bring the menu to state 2.
        game.tap(800, 500);
        assertTrue(game.waitUntil(60, () -> game.state().endsWith("ModeSelectScene state=2")));
        // Divided by the scale of 2, (678, 500) lands at (339, 250), the Normal button, and phase
        // 1 must follow.
        game.tap(678, 500);
        assertTrue(game.state(), game.waitUntil(30, () -> game.view.getPhase() == 1));
    }
}
