/*
 * Runs the title screen and its option pages on top of ModeSelectScene, picking what to handle,
 * draw and update from the inherited integer state and the selected page. createMenu builds every
 * widget once and loads their checked states from stored settings. handleTouch, the touch hooks,
 * onDraw and update then branch on that state: 2 is the title menu, 3 with selection 3 is the
 * settings page, and the three private constants add a purchase panel, a restore-message screen
 * and a thank-you screen. saveSettings writes the widget states back to storage, and updateStory
 * and drawBlank play an opening scene keyed to exact elapsed frame numbers.
 */
package app.input;

import app.mine.BattleKeys;
import app.mine.BattleView;
import app.mine.StageScene3;
import billing.ui.Button;
import billing.ui.PurchaseScene;
import billing.ui.RestoreListener;
import com.monster.lzlzs.meta.R;
import jp.ne.valrevex.android.game.battle_of_285.MainActivity;
import jp.ne.valrevex.util.andr_applet.BitmapImage;
import jp.ne.valrevex.util.andr_applet.CheckBoxButton;
import jp.ne.valrevex.util.andr_applet.CheckListener;
import jp.ne.valrevex.util.andr_applet.CheckableItem;
import jp.ne.valrevex.util.andr_applet.ConfirmDialog;
import jp.ne.valrevex.util.andr_applet.DialogListener;
import jp.ne.valrevex.util.andr_applet.FontStyle;
import jp.ne.valrevex.util.andr_applet.GameContext;
import jp.ne.valrevex.util.andr_applet.IntParser;
import jp.ne.valrevex.util.andr_applet.ObjectList;
import jp.ne.valrevex.util.andr_applet.Overlay;
import jp.ne.valrevex.util.andr_applet.ResourceStrings;
import jp.ne.valrevex.util.andr_applet.ResultCallback;
import jp.ne.valrevex.util.andr_applet.RgbColor;
import jp.ne.valrevex.util.andr_applet.GraphicsPainter;
import jp.ne.valrevex.util.andr_applet.Widget;
import jp.ne.valrevex.util.andr_applet.game.PhasedGameScene;
import jp.ne.valrevex.util.andr_applet.game.PolygonSprite;
import jp.ne.valrevex.util.andr_applet.game.ReviewDialogLauncher;

/**
 * Uses inherited fields such as state, elapsed, selection, game, startButton, settingsButton,
 * backButton and storyTexts, and overrides the base hooks for menu creation, layout, drawing,
 * touches and story timing.
 */
public class TitleScene extends ModeSelectScene {

    /**
     * These three state numbers differ from the states 1, 2, 3 and 8 this class sets directly, so
     * each branch in handleTouch, onDraw and update selects exactly one screen.
     */
    private static final int STATE_DONATION = 6;
    private static final int STATE_MESSAGE = 21;
    private static final int STATE_THANK_YOU = 22;

    private Button startButton2;
    private Button seriesButton;
    private Button bonusButton;
    private Button shopButton;
    private Button donateButton;
    private Button restoreButton;
    /**
     * Each item's description holds a numeric key as text ("1", "6", "8", "2"). handleTouch and
     * saveSettings parse it back into an int, so a description must always stay a plain integer.
     */
    private CheckableItem[] techniqueButtons;
    private CheckBoxButton guardCheckBox;
    private CheckBoxButton antHealthCheckBox;
    private FontStyle titleFont;
    private BitmapImage haImage;
    private RgbColor textColor;
    private PurchaseScene donationPanel;
    private PolygonSprite openingAnim;
    /**
     * Holds two shapes with matching point counts. One is the start frame and one the end frame
     * for openingAnim.interpolate in updateStory.
     */
    private int[][][] stagePath;
    /**
     * Records how the purchase screen was entered: true from the title shop button, false from the
     * settings extra button. The back button uses it to pick the return state.
     */
    private boolean unlocked;
    /**
     * Set by a touch and acted on at the start of the next update(), which switches the series and
     * resets the game instead of running the rest of the frame.
     */
    private boolean toSeries;
    /**
     * While null, drawMessage shows the connecting animation and update() holds elapsed back.
     * onRestored fills it in.
     */
    private String message;

    /**
     * Coming back from a game over marks the opening as shown and jumps straight to the title menu
     * state 2, skipping the story.
     */
    public TitleScene(boolean fromGameOver) {
        if (fromGameOver) {
            openingShown = true;
            setState(2);
        }
    }

    /**
     * A null message means the restore call has not answered yet, so a connecting animation is
     * drawn. Otherwise the text is centered on a black screen.
     */
    private final void drawMessage(GraphicsPainter g) {
        if (message == null) {
            game.drawConnecting(
                    g, elapsed, textColor, RgbColor.black);
        } else {
            g.setColorStyle(RgbColor.black);
            g.fillRect(0, 0, baseWidth + 1, baseHeight + 1);
            g.applyPaintStyle(new FontStyle(24));
            g.setColorStyle(textColor);
            g.drawTextCentered(
                    message, baseWidth / 2, baseHeight / 2);
        }
    }

    /**
     * Draws the thank-you screen shown after a purchase changes something, until update() fades
     * back to the title at frame 140.
     */
    private void drawThankYou(GraphicsPainter g) {
        g.setColorStyle(RgbColor.black);
        g.fillRect(
                0, 0, baseWidth + 1, baseHeight + 1);
        g.applyPaintStyle(new FontStyle(24));
        g.setColorStyle(RgbColor.white);
        g.drawTextCentered(
                GameContext.getDefaultStrings()
                        .lookupString("thank_you"),
                baseWidth / 2, baseHeight / 2);
    }

    @Override
    protected void createMenu() {
        // Sets the base class's page count and the music keys it plays for the opening and the
        // story.
        selectionCount = 4;
        mOpeningBgm = "opening2";
        mStoryBgm = "story2";
        titleFont = new FontStyle(20);
        haImage = new BitmapImage("ha.png");
        textColor = new RgbColor(230, 230, 230);
        FontStyle style = new FontStyle(14);
        ResourceStrings s = GameContext.getStrings();
        ResourceStrings dft = GameContext.getDefaultStrings();

        startButton2 = new Button(dft.lookupString("start"));
        addWidget(startButton2);

        // Newlines are removed from the app name so it fits on one line when it replaces "$title"
        // in the series button label.
        String title = s.lookupString("app_name")
                .replace("\n", "");
        seriesButton = new Button(
                s.lookupString("to_series").replace("$title", title));
        seriesButton.setPadding(16, 8);
        seriesButton.setFont(style);
        addWidget(seriesButton);

        bonusButton = new Button(s.lookupString("bonus"));
        bonusButton.setPadding(16, 8);
        bonusButton.setFont(style);
        addWidget(bonusButton);

        // extraButton is shown only on the settings page and shopButton only on the title menu, so
        // both can use the same label without ever appearing together.
        extraButton = new Button(dft.lookupString("shop"));
        extraButton.setPadding(16, 8);
        extraButton.setFont(style);
        addWidget(extraButton);

        shopButton = new Button(dft.lookupString("shop"));
        shopButton.setPadding(16, 8);
        shopButton.setFont(style);
        addWidget(shopButton);

        donateButton = new Button(
                dft.lookupString(" "));
        donateButton.setPadding(16, 8);
        donateButton.setFont(style);
        addWidget(donateButton);

        restoreButton = new Button(
                dft.lookupString("iap_restore"));
        restoreButton.setPadding(16, 8);
        restoreButton.setFont(style);
        addWidget(restoreButton);

        // 技種類
        techniqueButtons = new CheckableItem[4];
        // The keys are not in numeric order. handleTouch and the clamp below compare keys by
        // scene.getSpecialMultiplier, not by their own value.
        techniqueButtons[0] = new CheckableItem(
                s.lookupString("technique_num_1"));
        techniqueButtons[0].setDescription("1");
        techniqueButtons[1] = new CheckableItem(
                s.lookupString("technique_num_2"));
        techniqueButtons[1].setDescription("6");
        techniqueButtons[2] = new CheckableItem(
                s.lookupString("technique_num_3"));
        techniqueButtons[2].setDescription("8");
        techniqueButtons[3] = new CheckableItem(
                s.lookupString("technique_num_n"));
        techniqueButtons[3].setDescription("2");
        BitmapImage radioOn = new BitmapImage(R.raw.w_radio_on);
        BitmapImage radioOff = new BitmapImage(R.raw.w_radio_off);
        CheckListener group = new CheckListener();
        // "spa2" is read here as currentKey and "spn2" as unlockedKey. handleTouch and
        // drawSelectedPage treat "spa2" as the limit, and saveSettings writes the chosen key to
        // "spn2".
        int currentKey = game.getSettingInt("spa2", 1);
        int unlockedKey = game.getSettingInt("spn2", 1);
        StageScene3 scene = (StageScene3) game.getController();
        // Makes sure the stored "spn2" key never has a higher multiplier than the "spa2" key. If
        // the "spa2" key's multiplier is smaller, "spn2" is lowered to it and that key is checked.
        // Otherwise the stored "spn2" key stays checked. For example, with spa2=1 and spn2=6, and
        // the multiplier for 1 below the one for 6, "spn2" becomes 1.
        if (scene.getSpecialMultiplier(currentKey)
                < scene.getSpecialMultiplier(unlockedKey)) {
            game.setSettingInt("spn2", currentKey);
        } else {
            currentKey = unlockedKey;
        }
        // Checks only the item whose parsed key equals currentKey. If no description matches,
        // every radio item starts unchecked.
        for (int i = 0, n = techniqueButtons.length; i < n; i++) {
            int key = Integer.parseInt(techniqueButtons[i].getDescription());
            techniqueButtons[i].setCheckedState(key == currentKey);
            techniqueButtons[i].setNormalTextColor(RgbColor.gray);
            techniqueButtons[i].setCheckable(true);
            techniqueButtons[i].setImageMode(true);
            techniqueButtons[i].setImages(radioOn, radioOff);
            techniqueButtons[i].setSelectedTextColor(textColor);
            // All four items join one shared CheckListener, and each is also added as a widget so
            // it is drawn and hit-tested.
            group.add(techniqueButtons[i]);
            addWidget(techniqueButtons[i]);
        }

        BitmapImage checkOn = new BitmapImage(R.raw.w_check_on);
        BitmapImage checkOff = new BitmapImage(R.raw.w_check_off);
        guardCheckBox = new CheckBoxButton(s.lookupString("guard_num_n"));
        guardCheckBox.setImages(checkOn, checkOff);
        // Both check boxes start from stored booleans that default to false. saveSettings writes
        // them back under the same keys.
        guardCheckBox.setCheckedState(game.getSettingBoolean("gd2_on", false));
        guardCheckBox.setSelectedTextColor(textColor);
        guardCheckBox.setNormalTextColor(RgbColor.gray);
        addWidget(guardCheckBox);

        antHealthCheckBox = new CheckBoxButton(
                s.lookupString("ant_health"));
        antHealthCheckBox.setImages(checkOn, checkOff);
        antHealthCheckBox.setCheckedState(game.getSettingBoolean("ath2", false));
        antHealthCheckBox.setSelectedTextColor(textColor);
        antHealthCheckBox.setNormalTextColor(RgbColor.gray);
        addWidget(antHealthCheckBox);

        // Eight icon ids, index-aligned with the consumable and details arrays below. The panel
        // receives them in that order.
        int[] unlikeIconKeys = {
                R.raw.tech_num_2_icon, R.raw.tech_num_3_icon, R.raw.tech_num_n_icon,
                R.raw.guard_num_n_icon, R.raw.ant_health_icon,
                R.raw.donation_coffee_icon, R.raw.donation_tea_icon, R.raw.donation_green_tea_icon
        };
        boolean[] consumable = new boolean[8];
        boolean[] details = new boolean[8];
        // Marks indices 6 and 7 as true and 0 to 5 as false in both arrays, so only the last two
        // entries are flagged consumable and get details.
        for (int i = consumable.length - 1; 0 <= i; i--) {
            consumable[i] = 6 <= i;
            details[i] = 6 <= i;
        }
        // The shared backButton is handed to the panel, but handleTouch tests it before the panel
        // sees the tap.
        donationPanel = new PurchaseScene(
                BattleKeys.unlockKeys, unlikeIconKeys,
                BattleKeys.techKeys, BattleKeys.iconKeys,
                consumable, details, backButton);
        // Replaces the panel's messages with the single string key given here.
        donationPanel.updateMessages(
                new String[]{"dont_need_to_buy"});
    }

    // ===== Touch =====

    @Override
    public boolean handleTouch(double x, double y, int id) {
        // This local only ever holds game. Each branch sets it again before calling
        // checkConnection.
        PhasedGameScene scene = game;

        // On the title menu every branch returns false, even when a button was hit.
        if (state == 2) {
            if (startButton2.isHit(x, y)) {
                // Only raises the inherited finished flag. The base class is left to begin
                // the game.
                finished = true;
                game.addSoundEffect("decide");
                return false;
            } else if (seriesButton.isHit(x, y)) {
                toSeries = true;
                return false;
            } else if (bonusButton.isHit(x, y)) {
                // Shows a confirm dialog first. Only the positive answer casts the activity to
                // MainActivity and asks it to show a reward ad.
                ConfirmDialog d = new ConfirmDialog("confirm", "",
                        GameContext.getStrings()
                                .lookupString("reward_explanation2"));
                d.setListener(new DialogListener() {
                    @Override
                    public void onPositive() {
                        ((MainActivity) game.getActivity()).showRewardAd();
                    }

                    @Override
                    public void onNegative() {
                    }
                });
                d.show(true);
                return false;
            } else if (shopButton.isHit(x, y)) {
                scene = game;
                // The result string is ignored. Once the connection check reports back, the
                // purchase panel opens with unlocked=true, so back returns to the title.
                scene.checkConnection(new ResultCallback() {
                    @Override
                    public void onResult(String result) {
                        unlocked = true;
                        setState(STATE_DONATION);
                        game.addSoundEffect("decide");
                    }
                });
            } else if (donateButton.isHit(x, y)) {
                scene = game;
                // After the connection check, a confirm dialog appears. Its positive answer asks
                // the game to change to phase 3, and the negative answer does nothing.
                scene.checkConnection(new ResultCallback() {
                    @Override
                    public void onResult(String result) {
                        ConfirmDialog d = new ConfirmDialog(
                                "confirm", "",
                                GameContext.getDefaultStrings()
                                        .lookupString("support_ad"));
                        d.setListener(new DialogListener() {
                            @Override
                            public void onPositive() {
                                game.requestPhaseChange(3);
                            }

                            @Override
                            public void onNegative() {
                            }
                        });
                        d.show(true);
                    }
                });
            }
            return false;
        }

        // In the purchase state, backButton is tested before the panel, so a tap on it never
        // reaches donationPanel.onPress.
        if (state == STATE_DONATION) {
            if (backButton.isHit(x, y)) {
                // When entered from settings (unlocked false), or when the panel reports it is
                // finished, back goes to settings state 3. Otherwise it fades back to title state
                // 2.
                if (donationPanel.isFinished() || !unlocked) {
                    setState(3);
                    // any purchased setting available: open the settings page
                    if (game.getSettingInt("spa2", 1) != 1
                            || (game.getSettingInt("gd2", 0) != 0
                            || game.getSettingBoolean("ath2ava", false))) {
                        // Page 3 is selected only when "spa2" differs from 1, or "gd2" is
                        // non-zero, or "ath2ava" is true.
                        setSelection(3); updatePageVisibility();
                    }
                } else {
                    requestState(2);
                }
                game.addSoundEffect("decide");
                return true;
            }
            // Any other tap goes to the panel, and its answer becomes the return value.
            if (donationPanel.onPress(x, y, id)) {
                return true;
            }
            return false;
        }

        // Past this point only the settings page is handled: state 3 with page 3 selected.
        if (state != 3) return false;

        if (selection != 3) return false;

        // Opens the purchase panel with unlocked=false, so its back button always returns to
        // settings.
        if (extraButton.isHit(x, y)) {
            scene = game;
            scene.checkConnection(new ResultCallback() {
                @Override
                public void onResult(String result) {
                    unlocked = false;
                    setState(STATE_DONATION);
                    game.addSoundEffect("decide");
                }
            });
        } else if (restoreButton.isHit(x, y)) {
            // With no billing object, a connection error is shown and the restore is not
            // attempted.
            if (GameContext.getBilling() == null) {
                game.addSoundEffect("beep");
                game.showAlert(
                        GameContext.getDefaultStrings().lookupString(
                                "TITLE_ERROR_INTERNET_CONNECTION"),
                        GameContext.getDefaultStrings().lookupString(
                                "ERROR_INTERNET_CONNECTION"));
                return false;
            }

            // Clearing message before the check makes drawMessage show the connecting animation
            // until onRestored stores the new text.
            message = null;
            scene = game;
            scene.checkConnection(new ResultCallback() {
                @Override
                public void onResult(String result) {
                    // The message state is entered before restore is called, so the screen is
                    // already showing when the callback arrives.
                    setState(STATE_MESSAGE);
                    GameContext.getBilling().restorePurchases(
                            new RestoreListener() {
                                @Override
                                public void onRestored(String msg) {
                                    message = msg;
                                }
                            });
                }
            });
        } else {
            int unlockedKey = game.getSettingInt("spa2", 1);
            StageScene3 scene3 = (StageScene3) game.getController();
            ResourceStrings dft = GameContext.getDefaultStrings();
            ResourceStrings s = GameContext.getStrings();
            // checkHit only tests the hit. isHit, which can change the item, is called only when
            // the key is allowed. For example, with "spa2" at 1, tapping the item with key 8 shows
            // an alert when the multiplier for 8 is higher than for 1, and the item is left
            // unchanged.
            for (int i = techniqueButtons.length - 1; 0 <= i; i--) {
                if (techniqueButtons[i].checkHit(x, y, false, true)) {
                    int key = IntParser.parse(techniqueButtons[i].getDescription());
                    if (scene3.getSpecialMultiplier(unlockedKey) < scene3.getSpecialMultiplier(key)) {
                        // "$s" in the template is replaced by the localized name of the locked
                        // feature.
                        String msg = dft.resolve("iap_setting_disabled")
                                .replace("$s", s.lookupString("donation_tech_num_n"));
                        game.showAlert(dft.lookupString("settings"), msg);
                    } else {
                        techniqueButtons[i].isHit(x, y);
                        game.addSoundEffect("decide");
                    }
                    return true;
                }
            }

            // Any stored "gd2" value other than exactly 1 counts as locked.
            int gd2 = game.getSettingInt("gd2", 0) == 1 ? 1 : 0;
            if (guardCheckBox.checkHit(x, y, false, true)) {
                if (gd2 != 0) {
                    guardCheckBox.isHit(x, y);
                    // Unlike the other changes, a guard toggle writes "ipa_param_ver" and flushes
                    // at once. The radio items and check boxes themselves are stored later by
                    // saveSettings.
                    game.setSettingInt("ipa_param_ver", 1);
                    game.flushSettings();
                } else {
                    String msg = dft.resolve("iap_setting_disabled")
                            .replace("$s", s.lookupString("guard_num_n"));
                    game.showAlert(dft.lookupString("settings"), msg);
                }
                return true;
            }

            // The health check box can change only when "ath2ava" is true. Its checked value is
            // stored under "ath2".
            boolean ath2 = game.getSettingBoolean("ath2ava", false);
            if (antHealthCheckBox.checkHit(x, y, false, true)) {
                if (ath2) {
                    antHealthCheckBox.isHit(x, y);
                } else {
                    String msg = dft.resolve("iap_setting_disabled")
                            .replace("$s", s.lookupString("ant_health"));
                    game.showAlert(dft.lookupString("settings"), msg);
                }
                return true;
            }
            return false;
        }

        return false;
    }

    // ===== Menu =====

    @Override
    protected void updateButtonVisibility(int state) {
        // The title widgets are visible only in state 2, and the settings widgets are always
        // hidden here. updatePageVisibility shows the settings widgets when page 3 is selected.
        startButton2.setVisible(state == 2);
        seriesButton.setVisible(state == 2);
        bonusButton.setVisible(state == 2);
        shopButton.setVisible(state == 2);
        donateButton.setVisible(state == 2);
        for (int i = 0, n = techniqueButtons.length; i < n; i++) {
            techniqueButtons[i].setVisible(false);
        }
        guardCheckBox.setVisible(false);
        antHealthCheckBox.setVisible(false);
        extraButton.setVisible(false);
        restoreButton.setVisible(false);
        donationPanel.setVisible(state == STATE_DONATION);

        // State 1 builds the opening sprite with two shapes of 11 points each. updateStory blends
        // between them and raises the scale.
        if (state == 1) {
            stagePath = new int[][][]{{
                    {-8, -6, -10, -6, 1, 0, -1, 4, -5, 3, 12},
                    {20, 10, -8, -1, 4, -8, -15, 0, -8, 12, 20}
            }, {
                    {-8, -6, -10, -6, 1, -2, 1, 4, -5, 7, 8},
                    {20, 10, -8, -1, 4, -10, -14, 0, -8, -4, 11}
            }};
            openingAnim = new PolygonSprite(0.0, 0.0, 0);
            openingAnim.setShape(stagePath[0]);
            openingAnim.setScale(1.0);
        } else if (state == STATE_DONATION) {
            // Entering the purchase state resets the panel so it starts fresh each time.
            donationPanel.reset();
        }
    }

    @Override
    protected void layoutButtons() {
        // All positions are fixed coordinates. Only the x center depends on baseWidth.
        startButton2.centerAt(baseWidth / 2, 250);
        seriesButton.centerAt(baseWidth / 2, 340);
        Widget.arrangeHorizontallyCentered(
                baseWidth / 2, 140, 20, techniqueButtons);
        // The check boxes line up with the first radio item's x, so the radio items must be
        // arranged before this line.
        guardCheckBox.setPosition(
                techniqueButtons[0].getX(), 180);
        antHealthCheckBox.setPosition(
                techniqueButtons[0].getX(), 220);
        Widget.arrangeLeftToRight(260, 340, 20,
                extraButton, restoreButton);
        donationPanel.doLayout();
        // Gathers the inherited buttons and the title buttons into one row, centered horizontally
        // at y 440.
        ObjectList<Widget> compressed = new ObjectList<>();
        compressed.add(settingsButton);
        compressed.add(startButton);
        compressed.insert(2, bonusButton);
        compressed.add(shopButton);
        compressed.add(donateButton);
        Widget.arrangeHorizontally(
                baseWidth / 2, 440, 20, compressed);
        donationPanel.doLayout();
    }

    // ===== Rendering =====

    @Override
    protected void drawIntroMenu(GraphicsPainter g) {
        // drawTitle clears the screen first, then the buttons are drawn, and introAnimation is
        // drawn last so it sits on top.
        drawTitle(g);
        startButton2.draw(g);
        seriesButton.draw(g);
        settingsButton.draw(g);
        startButton.draw(g);
        bonusButton.draw(g);
        shopButton.draw(g);
        donateButton.draw(g);

        introAnimation.onDraw(g);
    }

    @Override
    protected void drawSelectedPage(GraphicsPainter g) {
        // On page 3, a full black fill is drawn after super.drawSelectedPage, and then the
        // settings header and labels are drawn.
        super.drawSelectedPage(g);

        if (selection == 3) {
            ResourceStrings dft = GameContext.getDefaultStrings();
            g.setColorStyle(RgbColor.black);
            g.fillRect(0, 0, baseWidth + 1, baseHeight + 1);
            g.applyPaintStyle(
                    new FontStyle(FontStyle.BOLD, 28));
            g.setColorStyle(textColor);
            g.drawTextCentered(
                    dft.lookupString("settings"),
                    baseWidth / 2, 40);
            g.applyPaintStyle(new FontStyle(18));
            int currentKey = game.getSettingInt("spa2", 1);
            // The technique label is gray while "spa2" still holds the default 1.
            g.setColorStyle(currentKey == 1 ? RgbColor.gray : textColor);
            g.drawText(GameContext.getStrings()
                    .lookupString("technique_num"), 200, 100);
            g.applyPaintStyle(new FontStyle(14));
            g.setColorStyle(textColor);
            g.drawTextCentered(
                    dft.lookupString("iap_restore_exp"),
                    baseWidth / 2, 400);
        }
    }

    @Override
    protected void drawBlank(GraphicsPainter g) {
        g.setColorStyle(RgbColor.black);
        g.fillRect(0, 0, baseWidth, baseHeight);
        // The scene panel is 400 wide, centered, and its top sits 120 above the screen's middle.
        int x = baseWidth / 2 - 200;
        int y = baseHeight / 2 - 120;
        int alpha = 0;
        // First scene, frames 270 to 449. Black overlay alpha goes 255, 165, ... down to 0 by
        // frame 299 (255-9*29 is clamped from -6), stays 0 until 419, then rises 9 per frame and
        // clamps at 255. Nothing is drawn while alpha is 255.
        if (270 <= elapsed && elapsed < 450) {
            if (elapsed < 300) {
                alpha = 255 - 9 * (elapsed - 270);
            } else if (420 <= elapsed) {
                alpha = 9 * (elapsed - 420);
            } else {
                alpha = 0;
            }
            if (alpha < 0) alpha = 0;
            else if (255 < alpha) alpha = 255;
            if (alpha < 255) {
                g.setColorStyle(new RgbColor(130, 180, 255));
                g.fillRect(x, y, 400, 210);
                g.setColorStyle(new RgbColor(200, 110, 0));
                // Moves y to the top of a 30-high ground strip under a 210-high sky, so the two
                // together span 240.
                y = y + 240 - 30;
                g.fillRect(x, y, 400, 30);
                // The sprite is raised by half its height from the strip's top edge, 80 to the
                // right of center.
                openingAnim.setPos(baseWidth / 2 + 80, y - openingAnim.getHeight() / 2);
                openingAnim.draw(g);
                if (alpha > 0) {
                    g.setColorStyle(new RgbColor(0, 0, 0, alpha));
                    // The overlay spans from the sky's top (y-210) to the strip's bottom, 240 in
                    // all.
                    g.fillRect(x, y - 210, 400, 240);
                }
            }
        }
        // Second scene, frames 670 to 849. It uses the same fade curve as the first scene, but
        // with a 180-high sky and a 60-high strip. The two frame windows never overlap, so y still
        // holds its starting value here.
        alpha = 0;
        if (670 <= elapsed && elapsed < 850) {
            if (elapsed < 700) {
                alpha = 255 - 9 * (elapsed - 670);
            } else if (820 <= elapsed) {
                alpha = 9 * (elapsed - 820);
            }
            if (alpha < 0) alpha = 0;
            else if (255 < alpha) alpha = 255;
            if (alpha < 255) {
                g.setColorStyle(new RgbColor(130, 180, 255));
                g.fillRect(x, y, 400, 180);
                g.setColorStyle(new RgbColor(200, 110, 0));
                y = y + 240 - 60;
                g.fillRect(x, y, 400, 60);
                openingAnim.setPos(baseWidth / 2 + 20, y - openingAnim.getHeight() / 2);
                openingAnim.draw(g);

                // Between frames 770 and 799 the image blinks 6 frames on and 6 off. For example,
                // 770%12=2 is shown, and 774%12=6 is hidden.
                if (770 <= elapsed && elapsed < 800 && (elapsed % 12) < 6) {
                    g.drawImage(haImage, openingAnim.getScreenX() + 30, openingAnim.getScreenY() - 130);
                }

                if (alpha > 0) {
                    g.setColorStyle(new RgbColor(0, 0, 0, alpha));
                    g.fillRect(x, y - 180, 400, 240);
                }
            }
        }
    }

    @Override
    protected void drawTitle(GraphicsPainter g) {
        g.setColorStyle(RgbColor.black);
        g.fillRect(0, 0, baseWidth + 1, baseHeight + 1);
        g.applyPaintStyle(new FontStyle(FontStyle.BOLD, 40));
        String[] title = GameContext.getStrings()
                .lookupString("app_name2").split("\n");
        // A one-line title is drawn at y 120. A longer title starts at 90 and each line is 60
        // lower.
        int titleY = (title.length == 1) ? 120 : 90;
        for (int i = 0; i < title.length; i++) {
            g.drawTextWithOutline(
                    title[i], baseWidth / 2, titleY + i * 60,
                    RgbColor.white, new RgbColor(240, 140, 0));
        }
    }

    // ===== Settings =====

    @Override
    protected void saveSettings() {
        // Scans from the last item and stores the first checked key in "spn2". If none is checked,
        // "spn2" keeps its old value.
        for (int i = techniqueButtons.length - 1; 0 <= i; i--) {
            if (techniqueButtons[i].isChecked()) {
                game.setSettingInt("spn2",
                        Integer.parseInt(techniqueButtons[i].getDescription()));
                break;
            }
        }
        game.setSettingBoolean("gd2_on", guardCheckBox.isChecked());
        game.setSettingBoolean("ath2", antHealthCheckBox.isChecked());
        game.flushSettings();
    }

    // ===== Story =====

    @Override
    protected void updateStory() {
        // Events fire only on exact frame numbers. Each text appears, is tinted toward black about
        // 160 frames later, and is cleared at 270 and 670, where drawBlank's scenes begin.
        switch (elapsed) {
            case 50:
                storyTexts[0] = new Overlay(titleFont,
                        GameContext.getStrings().lookupString("story2_0"),
                        true, baseWidth / 2, baseHeight / 2);
                storyTexts[0].startAnimation(
                        0, 0, 0, 245, 245, 245, 8, 8, 8);
                break;
            case 210:
                storyTexts[0].setTint(0, 0, 0);
                break;
            case 270:
                storyTexts[0] = null;
                break;
            case 450:
                storyTexts[0] = new Overlay(titleFont,
                        GameContext.getStrings().lookupString("story2_1"),
                        true, baseWidth / 2, baseHeight / 2);
                storyTexts[0].startAnimation(
                        0, 0, 0, 245, 245, 245, 8, 8, 8);
                break;
            case 610:
                storyTexts[0].setTint(0, 0, 0);
                break;
            case 670:
                storyTexts[0] = null;
                // The sprite is enlarged before the second scene starts at frame 670.
                openingAnim.setScale(3.0);
                break;
            case 850:
                storyTexts[0] = new Overlay(titleFont,
                        GameContext.getStrings().lookupString("story2_2"),
                        true, baseWidth / 2, baseHeight / 2);
                storyTexts[0].startAnimation(
                        0, 0, 0, 245, 245, 245, 8, 8, 8);
                break;
            case 1170:
                storyTexts[0].setFade(4, 4, 4);
                storyTexts[0].setTint(0, 0, 0);
                break;
            default:
                if (700 <= elapsed && elapsed < 780) {
                    // Frames 700 to 779 pass offsets 0 to 79 with 30 to blend the sprite between
                    // the two shapes in stagePath.
                    openingAnim.interpolate(
                            stagePath, elapsed - 700, 30);
                } else if (elapsed == 1400) {
                    // At frame 1400 the story ends through checkReviewPrompt, which also chooses
                    // the next state.
                    checkReviewPrompt();
                    break;
                }
        }
    }

    @Override
    protected void checkReviewPrompt() {
        // Once the special-opening flag is set, both checks are skipped and the method just
        // returns to the title.
        BattleView view = (BattleView) GameContext.getGame();
        if (!view.isSpecialOpeningDone()) {
            int runCount = view.getSettingInt("run_count", 0);
            // On runs 40 and 80 (with startButton present), the scene switches to state 8 and
            // returns early, skipping setState(2).
            if (startButton != null &&
                    (runCount == 40 || runCount == 80)) {
                setState(8);
                view.setSpecialOpeningDone(true);
                return;
            } else if (!view.getSettingBoolean("request_review_done", false) &&
                    (runCount == 20 ||
                            (60 <= runCount && ((runCount - 60) % 40) == 0))) {
                // A review is asked for on run 20 and then on runs 60, 100, 140 and so on, where
                // (runCount-60)%40 is 0, unless "request_review_done" is already set.
                new ReviewDialogLauncher().requestReview(true);
                view.setSpecialOpeningDone(true);
            }
        }
        setState(2);
    }

    // ===== Page Visibility =====

    @Override
    protected void updatePageVisibility() {
        super.updatePageVisibility();
        // Shows the settings widgets only on page 3. This undoes the hiding done in
        // updateButtonVisibility.
        boolean visible = (selection == 3);
        for (int i = 0, n = techniqueButtons.length; i < n; i++) {
            techniqueButtons[i].setVisible(visible);
        }
        guardCheckBox.setVisible(visible);
        antHealthCheckBox.setVisible(visible);
        extraButton.setVisible(visible);
        restoreButton.setVisible(visible);
    }

    // ===== Donation Panel =====

    public void resetDonations() {
        donationPanel.stopBilling();
    }

    public void onDonationResult(boolean changed) {
        if (changed) {
            // A purchase that changed something fades to the thank-you screen. Otherwise the
            // opening music is restarted.
            requestState(STATE_THANK_YOU);
        } else {
            GameContext.getBgmPlayer().playBgm(
                    mOpeningBgm, true);
        }
    }

    // ===== Lifecycle =====

    @Override
    public void onStop() {
        // The panel stops before the base class so it can release its work while the scene is
        // still alive.
        donationPanel.onStop();
        super.onStop();
    }

    @Override
    public boolean handleTouchDown(double x, double y) {
        // In the purchase state the panel takes every touch-down, and the base handler is never
        // called.
        if (state == STATE_DONATION) {
            donationPanel.handleTouchDown(x, y);
            return true;
        }
        return super.handleTouchDown(x, y);
    }

    @Override
    public boolean onDrag(double x, double y) {
        // Drags scroll the purchase panel's list.
        return state == STATE_DONATION && donationPanel.onDrag(x, y);
    }

    @Override
    public boolean onTouchUp(double x, double y, int id) {
        // The panel sees the touch-up first, but the base handler still runs in every state.
        if (state == STATE_DONATION) {
            donationPanel.onTouchUp(x, y, id);
        }
        return super.onTouchUp(x, y, id);
    }

    @Override
    protected void onDraw(GraphicsPainter g) {
        // The extra screens are drawn before super.onDraw, so the base drawing lands on top of
        // them.
        if (state == STATE_DONATION) {
            donationPanel.draw(g);
        } else if (state == STATE_MESSAGE) {
            drawMessage(g);
        } else if (state == STATE_THANK_YOU) {
            drawThankYou(g);
        }
        super.onDraw(g);
    }

    @Override
    public void update() {
        // The series switch happens before super.update and returns early, so nothing else runs
        // for that frame.
        if (toSeries) {
            toSeries = false;
            game.setSeries(1);
            game.resetGame();
            return;
        }

        super.update();

        if (state == STATE_DONATION) {
            donationPanel.update();
        } else if (state == STATE_MESSAGE) {
            // wait until the restore result has arrived
            if (message == null) {
                // Holding elapsed back while message is null means the 140-frame count only starts
                // once the restore answer arrives.
                --elapsed;
                return;
            }
            // The restore text stays up until frame 140, then the screen fades to the settings
            // state 3.
            if (elapsed == 140) {
                requestState(3);
            }
        } else if (state == STATE_THANK_YOU) {
            // At frame 140 the thank-you screen restarts the opening music and fades back to the
            // title menu.
            if (elapsed == 140) {
                GameContext.getBgmPlayer().playBgm(mOpeningBgm, true);
                requestState(2);
            }
        }
    }
}
