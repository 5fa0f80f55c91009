/*
 * Runs the series-2 shop and restore inside MainActivity under Robolectric. The first test drives
 * the title screen by taps, first with the server set to a closed port and then to a local report
 * server. It checks the error text in the alert, in the PurchaseScene panel and in the title's
 * message, and that no purchase key is written. The second test swaps BillingManager's
 * billingClient for OwnedPurchases, whose queryPurchasesAsync answers with a chosen list, and
 * restores several sets of purchases to see which preference keys each one leaves. series2 runs
 * before each test builds its activity, and stop ends whichever of game or controller the test
 * used.
 */
package billing.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.ViewGroup;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.PriceChangeConfirmationListener;
import com.android.billingclient.api.PriceChangeFlowParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryResponseListener;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.io.File;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import app.input.ModeSelectScene;
import app.mine.BattleView;
import jp.ne.valrevex.android.game.battle_of_285.MainActivity;
import jp.ne.valrevex.android.game.battle_of_285.Play;
import jp.ne.valrevex.util.andr_applet.BillingManager;
import jp.ne.valrevex.util.andr_applet.GameContext;
import jp.ne.valrevex.util.andr_applet.GameViewTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

/** The series-2 shop and restore on the real billing library, which answers unpaid here. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w800dp-h500dp-land", shadows = Play.ShadowBitmapSurfaceView.class)
public class PurchaseSceneTest {
    /**
     * Set by every test; game stays null in the test that builds no Play.Game, and stop then tears
     * the controller down directly.
     */
    private ActivityController<MainActivity> controller;
    private Play.Game game;

    /** Play as a test has it: the purchases built from JSON are owned; the rest goes to the real client. */
    static class OwnedPurchases extends BillingClient {
        /**
         * Every call but queryPurchasesAsync is forwarded here.
         */
        final BillingClient real;
        /**
         * Replaced by restore before each restorePurchases call.
         */
        List<Purchase> owned;

        OwnedPurchases(BillingClient real) {
            this.real = real;
        }

        @Override
        public void queryPurchasesAsync(String type, PurchasesResponseListener listener) {
            // Answers at once on the caller's thread with OK and the owned list, for any purchase
            // type, without asking the real client.
            listener.onQueryPurchasesResponse(
                    BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.OK).build(), owned);
        }

        /**
         * From here on each method only forwards to the wrapped client, so connection state and
         * the other flows are the real library's.
         */
        @Override public int getConnectionState() { return real.getConnectionState(); }
        @Override public BillingResult isFeatureSupported(String f) { return real.isFeatureSupported(f); }
        @Override public BillingResult launchBillingFlow(Activity a, BillingFlowParams p) { return real.launchBillingFlow(a, p); }
        @Override public Purchase.PurchasesResult queryPurchases(String t) { return real.queryPurchases(t); }
        @Override public void acknowledgePurchase(AcknowledgePurchaseParams p, AcknowledgePurchaseResponseListener l) { real.acknowledgePurchase(p, l); }
        @Override public void consumeAsync(ConsumeParams p, ConsumeResponseListener l) { real.consumeAsync(p, l); }
        @Override public void endConnection() { real.endConnection(); }
        @Override public void launchPriceChangeConfirmationFlow(Activity a, PriceChangeFlowParams p, PriceChangeConfirmationListener l) { real.launchPriceChangeConfirmationFlow(a, p, l); }
        @Override public void queryPurchaseHistoryAsync(String t, PurchaseHistoryResponseListener l) { real.queryPurchaseHistoryAsync(t, l); }
        @Override public void querySkuDetailsAsync(SkuDetailsParams p, SkuDetailsResponseListener l) { real.querySkuDetailsAsync(p, l); }
        @Override public void startConnection(BillingClientStateListener l) { real.startConnection(l); }
        @Override public boolean isReady() { return real.isReady(); }
    }

    static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("battle_of_285_pref", Context.MODE_PRIVATE);
    }

    /**
     * Walks up from the object's own class until some class declares the name; once a class with
     * no superclass lacks it too, the last NoSuchFieldException is thrown.
     */
    static Object field(Object o, String name) throws Exception {
        for (Class<?> c = o.getClass(); ; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(o);
            } catch (NoSuchFieldException e) {
                if (c.getSuperclass() == null) {
                    throw e;
                }
            }
        }
    }

    /**
     * Builds a Purchase from JSON with the given purchaseState and every sku in productIds; skus
     * "a","b" give ["a","b"]. The tests use 0 and 4, and the one with 4 is expected to unlock
     * nothing.
     */
    static Purchase purchase(int state, String... skus) throws Exception {
        return new Purchase("{\"orderId\":\"GPA.t3\",\"packageName\":\"jp.ne.valrevex.android.game.battle_of_285\","
                + "\"productIds\":[\"" + String.join("\",\"", skus) + "\"],\"purchaseTime\":1,\"purchaseState\":" + state
                + ",\"purchaseToken\":\"t3\",\"acknowledged\":true}", "sig");
    }

    @Before
    public void series2() {
        // Resets the mode selection to 0 so each test starts from the same choice.
        ModeSelectScene.setSelection(0);
        // Stored before any activity is built, since the tests expect series 2 from the start.
        prefs().edit().putInt("series", 2).commit();
    }

    @After
    public void stop() {
        if (game != null) {
            game.stop(controller);
        } else {
            controller.pause().stop().destroy();
        }
    }

    @Test
    public void shopAndRestoreAnswerUnpaid() throws Exception {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        game = new Play.Game(controller.get());
        // Lets the first frames draw before the tap that leads to title state 2.
        game.waitFrames(5);
        game.tap(400, 250);
        assertTrue(game.waitUntil(30, () -> game.state().endsWith("TitleScene state=2")));
        // Kept so its donationPanel and message fields can be read after the later taps.
        Object title = field(game.view.getEventManager(), "event");
        // No server: the connection check stops the shop with its error.
        try (ServerSocket closed = new ServerSocket(0)) {
            game.view.setServer("http://127.0.0.1:" + closed.getLocalPort());
        }
        game.tap(497, 440);
        // Waits up to 300 frames for the connection error dialog.
        assertTrue(game.waitUntil(300, () -> ShadowAlertDialog.getLatestAlertDialog() != null));
        assertEquals(GameContext.getStrings().lookupString("TITLE_ERROR_INTERNET_CONNECTION"),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        assertTrue(game.state().endsWith("TitleScene state=2"));
        // With the server, the shop opens and the store answers with its connection error.
        game.view.setServer(GameViewTest.startServer(File.createTempFile("reports", ".txt")));
        game.tap(497, 440);
        PurchaseScene panel = (PurchaseScene) field(title, "donationPanel");
        // Panel state 4 goes with title state 6 and the store's ERROR_CONNECTION message.
        assertTrue(game.state(), game.waitUntil(300, () -> panel.state == 4));
        assertTrue(game.state().endsWith("TitleScene state=6"));
        assertEquals(GameContext.getStrings().lookupString("ERROR_CONNECTION"), panel.message);
        assertFalse(GameContext.getBilling().isConnected());
        // This tap brings the panel back to state 1; the one at 400,440 then closes the shop to
        // title state 2.
        game.tap(400, 250);
        assertTrue(game.waitUntil(10, () -> panel.state == 1));
        game.tap(400, 440);
        assertTrue(game.waitUntil(30, () -> game.state().endsWith("TitleScene state=2")));
        // Restore, from the last settings page, reports the store's connection error too.
        game.tap(260, 440);
        game.tap(30, 250);
        game.tap(418, 357);
        String failed = GameContext.getStrings().lookupString("ERROR_CONNECTION");
        // field throws a checked exception, which the lambda cannot pass on, so it is wrapped.
        assertTrue(game.state(), game.waitUntil(300, () -> {
            try {
                return failed.equals(field(title, "message"));
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }));
        assertTrue(game.state().endsWith("TitleScene state=21"));
        // contains is used, so a key written with any value would fail here.
        for (String key : new String[] { "spa2", "gd2", "ath2ava" }) {
            assertFalse(key, prefs().contains(key));
        }
    }

    /**
     * Polls 500 times at 10 ms, about 5 s, and returns null if restorePurchases never reports.
     */
    private static String restore(OwnedPurchases play, Purchase... owned) throws Exception {
        play.owned = Arrays.asList(owned);
        AtomicReference<String> message = new AtomicReference<>();
        GameContext.getBilling().restorePurchases(message::set);
        for (int i = 0; i < 500 && message.get() == null; i++) {
            Thread.sleep(10);
        }
        return message.get();
    }

    @Test
    public void restoreClearsThePurchaseKeysAndAppliesWhatIsOwned() throws Exception {
        prefs().edit().putInt("spa2", 2).commit(); // from an unlimited-uses purchase since refunded
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        ViewGroup content = controller.get().findViewById(android.R.id.content);
        BattleView view = (BattleView) ((ViewGroup) content.getChildAt(0)).getChildAt(0);
        view.setServer(GameViewTest.startServer(File.createTempFile("reports", ".txt")));
        // The manager lives in GameContext, so its private client is swapped by reflection instead
        // of building a new manager.
        Field client = BillingManager.class.getDeclaredField("billingClient");
        client.setAccessible(true);
        // Wraps the client the manager already made, so everything but the purchase query still
        // reaches it.
        OwnedPurchases play = new OwnedPurchases((BillingClient) client.get(GameContext.getBilling()));
        client.set(GameContext.getBilling(), play);
        try {
            String restored = GameContext.getStrings().lookupString("iap_restore_succeeded");
            // One owned purchase carrying three product ids, which together set spa2, gd2 and
            // ath2ava.
            assertEquals(restored, restore(play, purchase(0, "battle_of_285_2_tech_num_3", "battle_of_285_2_guard_num_n",
                    "battle_of_285_2_ant_health")));
            // The default of 1 differs from 8, so a missing key fails.
            assertEquals(8, prefs().getInt("spa2", 1));
            assertEquals(1, prefs().getInt("gd2", 0));
            assertTrue(prefs().getBoolean("ath2ava", false));
            // A pending purchase unlocks nothing yet.
            assertEquals(restored, restore(play, purchase(0, "battle_of_285_2_tech_num_2"),
                    purchase(4, "battle_of_285_2_tech_num_n")));
            // Only the tech_num_2 purchase counts, giving 6; the spa2 value of 8 from the previous
            // restore does not remain.
            assertEquals(6, prefs().getInt("spa2", 1));
            // The keys the last restore set are gone, not set to false, so restore removes them
            // before applying what is owned.
            assertFalse(prefs().contains("gd2"));
            assertFalse(prefs().contains("ath2ava"));
            // Series 1 takes no purchases.
            view.setSeries(1);
            restore(play, purchase(0, "battle_of_285_2_tech_num_3", "battle_of_285_2_guard_num_n"));
            assertFalse(prefs().contains("spa2"));
            assertFalse(prefs().contains("gd2"));
        } finally {
            client.set(GameContext.getBilling(), play.real); // GameContext keeps the manager for later tests
        }
    }
}
