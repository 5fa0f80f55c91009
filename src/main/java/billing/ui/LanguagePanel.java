/*
 * Settings page that picks the game language among the supported ones, one button each, labelled
 * with the language's own name. The chosen one is drawn in orange. With applyImmediately the game
 * switches at once; otherwise the choice is only held for getSelectedLanguage.
 */
package billing.ui;

import java.util.Locale;

import jp.ne.valrevex.util.andr_applet.FontStyle;
import jp.ne.valrevex.util.andr_applet.GameContext;
import jp.ne.valrevex.util.andr_applet.GraphicsPainter;
import jp.ne.valrevex.util.andr_applet.RgbColor;

public class LanguagePanel extends MenuLayer
{
  private String[] codes;
  private Button[] buttons;
  /** The current language as its "lang" string gives it, and the index of its button. */
  private String current;
  private int currentIndex = -1;
  private String selected;
  private boolean applyImmediately = true;

  public LanguagePanel()
  {
    init();
  }

  @Override
  protected void onInit()
  {
    codes = view.getSupportedLangs();
    current = GameContext.getStrings().lookupString("lang");
    selected = current;
    buttons = new Button[codes.length];
    FontStyle font = new FontStyle(18);
    for (int i = 0; i < codes.length; i++)
    {
      // Codes are "ja" or "zh-TW"; the "lang" string writes the region with an underscore.
      String[] parts = codes[i].split("-");
      Locale locale = parts.length > 1 ? new Locale(parts[0], parts[1]) : new Locale(parts[0]);
      String name = locale.getDisplayName(locale);
      buttons[i] = new Button(name.substring(0, 1).toUpperCase(locale) + name.substring(1), font);
      if (codes[i].equals(current.replace('_', '-')))
      {
        currentIndex = i;
      }
      addWidget(buttons[i]);
    }
    markSelection(currentIndex);
  }

  private void markSelection(int index)
  {
    for (int i = 0; i < buttons.length; i++)
    {
      buttons[i].setSelectedTextColor(i == index ? RgbColor.orange : RgbColor.white);
    }
  }

  public void setApplyImmediately(boolean applyImmediately)
  {
    this.applyImmediately = applyImmediately;
  }

  public String getSelectedLanguage()
  {
    return selected;
  }

  @Override
  public boolean onPress(double x, double y, int id)
  {
    for (int i = 0; i < buttons.length; i++)
    {
      if (buttons[i].isHit(x, y))
      {
        // Picking the current language again gives back its own "lang" string, so it compares
        // equal to it.
        selected = i == currentIndex ? current : codes[i];
        markSelection(i);
        view.addSoundEffect("decide");
        if (applyImmediately)
        {
          view.setLanguage(codes[i]);
        }
        return true;
      }
    }
    return false;
  }

  @Override
  protected void onResize()
  {
    // Two columns from y 110, 60 apart.
    int rows = (buttons.length + 1) / 2;
    for (int i = 0; i < buttons.length; i++)
    {
      int x = baseWidth / 2 + (i < rows ? -130 : 130);
      buttons[i].centerAt(x, 110 + (i % rows) * 60);
    }
  }

  @Override
  public void onDraw(GraphicsPainter g)
  {
    g.setColorStyle(RgbColor.black);
    g.fillRect(0, 0, baseWidth + 1, baseHeight + 1);
    g.applyPaintStyle(new FontStyle(FontStyle.BOLD, 28));
    g.setColorStyle(new RgbColor(230, 230, 230));
    g.drawTextCentered(GameContext.getStrings().lookupString("settings"), baseWidth / 2, 40);
  }
}
