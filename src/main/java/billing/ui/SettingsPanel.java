/*
 * Settings page with the sound effect and music switches. Each tap stores the switch as
 * isSoundEnabled / isBgmEnabled, the settings the game view loads into its players.
 */
package billing.ui;

import jp.ne.valrevex.util.andr_applet.CheckBoxButton;
import jp.ne.valrevex.util.andr_applet.FontStyle;
import jp.ne.valrevex.util.andr_applet.GameContext;
import jp.ne.valrevex.util.andr_applet.GraphicsPainter;
import jp.ne.valrevex.util.andr_applet.RgbColor;

public class SettingsPanel extends MenuLayer
{
  /**
   * KEYS and LABELS are parallel arrays: index i pairs a settings key with the string name of its
   * label.
   */
  private static final String[] KEYS = { "isSoundEnabled", "isBgmEnabled" };
  private static final String[] LABELS = { "sound", "bgm" };
  private CheckBoxButton[] switches;

  public SettingsPanel()
  {
    init();
  }

  @Override
  protected void onInit()
  {
    switches = new CheckBoxButton[KEYS.length];
    for (int i = 0; i < KEYS.length; i++)
    {
      // The switches start off-screen at -100, -100 until onResize places them.
      switches[i] = new CheckBoxButton(GameContext.getStrings().lookupString(LABELS[i]), -100, -100, false, new FontStyle(20));
      switches[i].setSelectedTextColor(RgbColor.white);
      // A key that has never been stored reads as true, so sound and music start on.
      switches[i].setCheckedState(view.getSettingBoolean(KEYS[i], true));
      addWidget(switches[i]);
    }
  }

  @Override
  public boolean onPress(double x, double y, int id)
  {
    for (int i = 0; i < switches.length; i++)
    {
      // A hit flips the box.
      if (switches[i].isHit(x, y))
      {
        // The box has already flipped, so isChecked gives the new value, and flushSettings writes
        // it out right away.
        view.setSettingBoolean(KEYS[i], switches[i].isChecked());
        view.flushSettings();
        view.addSoundEffect("decide");
        return true;
      }
    }
    return false;
  }

  @Override
  protected void onResize()
  {
    for (int i = 0; i < switches.length; i++)
    {
      // The switches are centred at y 180 and 260, 80 apart.
      switches[i].centerAt(baseWidth / 2, 180 + i * 80);
    }
  }

  @Override
  public void onDraw(GraphicsPainter g)
  {
    g.setColorStyle(RgbColor.black);
    // Filling one pixel past the draw size covers the right and bottom edges.
    g.fillRect(0, 0, baseWidth + 1, baseHeight + 1);
    g.applyPaintStyle(new FontStyle(FontStyle.BOLD, 28));
    g.setColorStyle(new RgbColor(230, 230, 230));
    g.drawTextCentered(GameContext.getStrings().lookupString("settings"), baseWidth / 2, 40);
  }
}
