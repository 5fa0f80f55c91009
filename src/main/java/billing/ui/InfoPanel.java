/*
 * Information page: the app's name, and buttons that open the FAQ and the privacy policy in the
 * browser.
 */
package billing.ui;

import jp.ne.valrevex.util.andr_applet.BrowserLauncher;
import jp.ne.valrevex.util.andr_applet.FontStyle;
import jp.ne.valrevex.util.andr_applet.GameContext;
import jp.ne.valrevex.util.andr_applet.GraphicsPainter;
import jp.ne.valrevex.util.andr_applet.ResourceStrings;
import jp.ne.valrevex.util.andr_applet.RgbColor;

public class InfoPanel extends MenuLayer
{
  private Button faqButton;
  private Button privacyButton;

  public InfoPanel()
  {
    // Runs MenuLayer.init, which sets view and the draw size and then calls onInit, so both
    // buttons exist before onPress, onResize or onDraw can use them.
    init();
  }

  @Override
  protected void onInit()
  {
    ResourceStrings strs = GameContext.getStrings();
    FontStyle font = new FontStyle(18);
    // addWidget also puts each button onto the game view's layers, which draw it, so onDraw paints
    // only the background and the texts.
    faqButton = new Button(strs.lookupString("faq"), font);
    addWidget(faqButton);
    privacyButton = new Button(strs.lookupString("privacy_policy"), font);
    addWidget(privacyButton);
  }

  @Override
  public boolean onPress(double x, double y, int id)
  {
    // Returns true when either button takes the press and false when neither does.
    if (faqButton.isHit(x, y))
    {
      BrowserLauncher.openUrl(view.getFaqUrl());
      return true;
    }
    if (privacyButton.isHit(x, y))
    {
      BrowserLauncher.openUrl(view.getPrivacyPolicyUrl());
      return true;
    }
    return false;
  }

  @Override
  protected void onResize()
  {
    faqButton.centerAt(baseWidth / 2, 270);
    privacyButton.centerAt(baseWidth / 2, 340);
  }

  @Override
  public void onDraw(GraphicsPainter g)
  {
    ResourceStrings strs = GameContext.getStrings();
    g.setColorStyle(RgbColor.black);
    // Filling one pixel past baseWidth and baseHeight also covers the right and bottom edges.
    g.fillRect(0, 0, baseWidth + 1, baseHeight + 1);
    g.setColorStyle(new RgbColor(230, 230, 230));
    g.applyPaintStyle(new FontStyle(FontStyle.BOLD, 28));
    g.drawTextCentered(strs.lookupString("information"), baseWidth / 2, 40);
    g.applyPaintStyle(new FontStyle(22));
    // The name may hold line breaks, which IntroScene splits into lines; here they become spaces
    // so the name fits on one line.
    g.drawTextCentered(strs.lookupString("app_name").replace("\n", " "), baseWidth / 2, 130);
  }
}
