/*
 * One product row of PurchaseScene: icon, title, wrapped description and a price button, with an
 * optional sub button under them. The row is drawn at its position moved by the scroll offset.
 * onTap reports a tap on the price button (the purchase), checkPress a tap on the sub button, and
 * isScrollArea any other point of the row.
 */
package billing.ui;

import jp.ne.valrevex.util.andr_applet.BitmapImage;
import jp.ne.valrevex.util.andr_applet.FontStyle;
import jp.ne.valrevex.util.andr_applet.GraphicsPainter;
import jp.ne.valrevex.util.andr_applet.ObjectList;
import jp.ne.valrevex.util.andr_applet.RgbColor;
import jp.ne.valrevex.util.andr_applet.TextButton;

/**
 * setSize, setContent, setPosition and setOffset each re-place the sub button, so they can be
 * called in any order.
 */
public class PurchaseRow
{
  /**
   * The icon size also fixes where the text column starts: left + 80 + 30 = left + 110.
   */
  private static final int ICON_SIZE = 80;
  private static final int PRICE_WIDTH = 80;
  private static final int PRICE_HEIGHT = 40;

  private FontStyle titleFont;
  private FontStyle descriptionFont;
  private int posX;
  private int posY;
  private int width;
  private int height;
  /**
   * offsetX and offsetY are scroll amounts taken off the position for both drawing and hit tests.
   */
  private int offsetX;
  private int offsetY;
  private BitmapImage icon;
  private String title;
  private String price;
  /**
   * The description arrives as separate lines, drawn 16 apart.
   */
  private ObjectList<String> description;
  private TextButton subItem;
  /**
   * Turns the price button orange; only onTap sets it and only setPressed clears it.
   */
  private boolean pressed;
  private boolean enabled = true;
  private boolean visible = true;

  public void setFonts(FontStyle titleFont, FontStyle descriptionFont)
  {
    this.titleFont = titleFont;
    this.descriptionFont = descriptionFont;
  }

  public void setSize(int width, int height)
  {
    this.width = width;
    this.height = height;
    placeSubItem();
  }

  public void setContent(BitmapImage icon, String title, String price, ObjectList<String> description, TextButton subItem)
  {
    this.icon = icon;
    this.title = title;
    this.price = price;
    this.description = description;
    this.subItem = subItem;
    if (icon != null)
    {
      // The icon is forced to 80 by 80 whatever its bitmap size.
      icon.setSize(ICON_SIZE, ICON_SIZE);
    }
    placeSubItem();
  }

  public void setPosition(int x, int y)
  {
    posX = x;
    posY = y;
    placeSubItem();
  }

  /**
   * スクロール量: 描画と当たり判定の位置はこの分だけ戻る
   */
  public void setOffset(int x, int y)
  {
    offsetX = x;
    offsetY = y;
    placeSubItem();
  }

  public int getRowHeight()
  {
    return height;
  }

  private int getLeft()
  {
    return posX - offsetX;
  }

  private int getTop()
  {
    return posY - offsetY;
  }

  private int getPriceX()
  {
    // The price button's right edge is 70 inside the row; with posX 0, offset 0 and width 400, it
    // spans x 250 to 330.
    return getLeft() + width - PRICE_WIDTH - 70;
  }

  private int getPriceY()
  {
    // The button is centred 50 below the row top, so it spans top + 30 to top + 70.
    return getTop() + 50 - PRICE_HEIGHT / 2;
  }

  private void placeSubItem()
  {
    if (subItem != null)
    {
      // The sub button lines up with the text column, 105 below the row top and under the
      // description.
      subItem.setPosition(getLeft() + ICON_SIZE + 30, getTop() + 105);
    }
  }

  /**
   * 価格ボタンが押されたらtrue (押下状態にする)
   */
  public boolean onTap(double x, double y)
  {
    // A disabled or hidden row takes no tap.
    if (!enabled || !visible)
    {
      return false;
    }
    int px = getPriceX();
    int py = getPriceY();
    // All four edges count as inside.
    if (px <= x && x <= px + PRICE_WIDTH && py <= y && y <= py + PRICE_HEIGHT)
    {
      pressed = true;
      return true;
    }
    return false;
  }

  /**
   * サブボタンが押されたらtrue
   */
  public boolean checkPress(double x, double y)
  {
    if (!enabled || !visible || subItem == null)
    {
      return false;
    }
    return subItem.isHit(x, y);
  }

  public boolean isScrollArea(double x, double y)
  {
    int top = getTop();
    // enabled is not checked, so a disabled row still scrolls; the bottom edge is excluded, so y =
    // top + height is outside.
    return visible && getLeft() <= x && x <= getLeft() + width && top <= y && y < top + height;
  }

  public void setPressed(boolean pressed)
  {
    this.pressed = pressed;
    // Only a release unchecks the sub button; setting pressed to true leaves it as it is.
    if (!pressed && subItem != null)
    {
      subItem.setChecked(false);
    }
  }

  public void setEnabled(boolean enabled)
  {
    this.enabled = enabled;
    if (subItem != null)
    {
      subItem.setEnabled(enabled);
    }
  }

  public void setVisible(boolean visible)
  {
    this.visible = visible;
    if (subItem != null)
    {
      subItem.setVisible(visible);
    }
  }

  public void draw(GraphicsPainter painter)
  {
    if (!visible)
    {
      return;
    }
    int left = getLeft();
    int top = getTop();
    // 枠
    painter.setColorStyle(new RgbColor(40, 40, 40));
    // The frame is inset 4 pixels on every side.
    painter.fillRoundRect(left + 4, top + 4, width - 8, height - 8, 10, 10);
    painter.setColorStyle(RgbColor.gray);
    painter.drawRoundRectOutline(left + 4, top + 4, width - 8, height - 8, 10, 10);
    if (icon != null)
    {
      painter.drawImage(icon, left + 20, top + 10);
    }
    int textX = left + ICON_SIZE + 30;
    if (title != null)
    {
      painter.applyPaintStyle(titleFont);
      painter.setColorStyle(enabled ? RgbColor.white : RgbColor.gray);
      painter.drawText(title, textX, top + 30);
    }
    if (description != null)
    {
      painter.applyPaintStyle(descriptionFont);
      painter.setColorStyle(RgbColor.lightGray);
      for (int i = 0; i < description.size(); i++)
      {
        // Line i has its baseline at top + 52 + 16 * i; the third line sits at top + 84.
        painter.drawText(description.get(i), textX, top + 52 + i * 16);
      }
    }
    // 価格ボタン (押下中は明るくする)
    int px = getPriceX();
    int py = getPriceY();
    // Disabled wins over pressed, so a disabled row never shows the orange pressed colour.
    painter.setColorStyle(!enabled ? RgbColor.darkGray : pressed ? RgbColor.orange : new RgbColor(0, 120, 200));
    painter.fillRoundRect(px, py, PRICE_WIDTH, PRICE_HEIGHT, 8, 8);
    if (price != null)
    {
      painter.applyPaintStyle(titleFont);
      painter.setColorStyle(RgbColor.white);
      painter.drawTextCentered(price, px + PRICE_WIDTH / 2, py + PRICE_HEIGHT / 2);
    }
    if (subItem != null)
    {
      subItem.drawPressed(painter);
    }
  }
}
