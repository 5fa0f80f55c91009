/*
 * Presents an in-app purchase menu. It gets a billing manager, queries details for the given
 * product ids, lays them out as scrollable rows and launches a purchase when a row is tapped.
 * Results arrive through onPurchaseUpdate, which acknowledges each purchased item through
 * AcknowledgeCallback and, for consumables, ConsumeCallback. Those callbacks call handlePurchase
 * and setState here. The state value selects what onDraw paints and which presses count, and
 * onStateChange shows, hides and enables the widgets for it. Rows are built in onUpdate on the
 * first tick of state 1 after details arrive.
 */
package billing.ui;

import com.android.billingclient.api.BillingClient.BillingResponseCode;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;

import java.util.ArrayList;
import java.util.List;

import billing.PurchaseUpdateListener;
import billing.SkuDetailsListener;
import jp.ne.valrevex.util.andr_applet.BitmapImage;
import jp.ne.valrevex.util.andr_applet.BillingManager;
import jp.ne.valrevex.util.andr_applet.FontStyle;
import jp.ne.valrevex.util.andr_applet.GameContext;
import jp.ne.valrevex.util.andr_applet.GraphicsPainter;
import jp.ne.valrevex.util.andr_applet.MathUtil2;
import jp.ne.valrevex.util.andr_applet.ObjectList;
import jp.ne.valrevex.util.andr_applet.ReadyListener;
import jp.ne.valrevex.util.andr_applet.ResourceStrings;
import jp.ne.valrevex.util.andr_applet.RgbColor;
import jp.ne.valrevex.util.andr_applet.TextButton;
import jp.ne.valrevex.util.andr_applet.TextWrapper;
import log.Logger;

public class PurchaseScene extends MenuLayer implements PurchaseUpdateListener 
{
  // 状態: 0=接続中, 1=商品一覧, 2=商品一覧(暗転), 3=購入完了, 4=エラー, 5=購入済み・購入不要, 6=情報
  private boolean dragging;
  /**
   * True when the current drag began in the scroll bar strip, so onDrag maps the finger position
   * directly to an offset instead of adding movement.
   */
  private boolean scrollByBar;
  private int listTop;
  private int listBottom;
  private int contentHeight;
  /**
   * Pixels scrolled, clamped by onDrag to 0..maxScroll and applied to every row.
   */
  private int scrollOffset;
  /**
   * contentHeight - listBottom + 12. It can be zero or negative when the rows fit, and then no bar
   * is drawn and the offset stays 0.
   */
  private int maxScroll;
  protected int scrollBarWidth;
  private double lastTouchY;

  /**
   * Product ids in the order they are queried and bought. iconIds, consumables, thankYouFlags and
   * subItems are read with the same kind of index.
   */
  String[] productIds;
  private int[] iconIds;
  private String[] skuNames;
  private String[] skuDescriptions;
  /**
   * Per product, true when AcknowledgeCallback consumes the purchase before recording it.
   */
  boolean[] consumables;
  /**
   * Per product, true to show the thank_you text instead of iap_bought. The array may be null.
   */
  private boolean[] thankYouFlags;
  private TextButton[] subItems;
  private TextButton parentItem;
  private boolean compact;
  private String selectSound;
  private String title;
  /**
   * Kept in GameContext so later scenes reuse the same manager; the callbacks also use it.
   */
  BillingManager billing;

  /**
   * Set when a purchase is launched and cleared on every state change. While it is set, every
   * press is swallowed.
   */
  private boolean purchasing;
  private boolean finished;
  private ObjectList<SkuDetails> skuDetails;
  private ObjectList<PurchaseRow> rows;
  /**
   * Lines for the information page (state 6). The last entry starts as the error_iap text, and
   * updateMessages keeps whatever is last at the end.
   */
  private ObjectList<String> messages;
  private Button backButton;
  private Button infoButton;
  /**
   * Text for states 3, 4 and 5, written by this class and by the callbacks just before they change
   * state.
   */
  String message;
  private String purchasedTitle;
  private String purchasedSku;

  /**
   * コンストラクタ
   */
  public PurchaseScene(String[] productIds, int[] iconIds, String[] skuNames, String[] skuDescriptions, boolean[] consumables, boolean[] thankYouFlags, TextButton parentItem)
  {
    this(productIds, iconIds, skuNames, skuDescriptions, consumables, thankYouFlags, parentItem, false);
  }

  /**
   * コンストラクタ
   * 
   * @param compact
   *          レイアウトを詰める場合にtrue
   */
  public PurchaseScene(String[] productIds, int[] iconIds, String[] skuNames, String[] skuDescriptions, boolean[] consumables, boolean[] thankYouFlags, TextButton parentItem, boolean compact)
  {
    this(productIds, iconIds, skuNames, skuDescriptions, consumables, thankYouFlags, null, parentItem, compact);
  }

  /**
   * コンストラクタ
   * 
   * @param subItems
   *          サブボタン
   * @param compact  レイアウトを詰める場合にtrue
   */
  public PurchaseScene(String[] productIds, int[] iconIds, String[] skuNames, String[] skuDescriptions, boolean[] consumables, boolean[] thankYouFlags, TextButton[] subItems, TextButton parentItem, boolean compact)
  {
    // The arrays are kept by reference, so later changes by the caller show up here.
    this.productIds = productIds;
    this.iconIds = iconIds;
    this.skuNames = skuNames;
    this.skuDescriptions = skuDescriptions;
    this.consumables = consumables;
    this.thankYouFlags = thankYouFlags;
    this.subItems = subItems;
    this.parentItem = parentItem;
    this.compact = compact;
    this.selectSound = "select";
    init();
  }


  /**
   * Asks the billing manager for details of every product id and rebuilds skuDetails from the
   * answer. skuDetails is nulled and rows cleared first, so layoutItems does nothing until the new
   * answer comes.
   */
  private void querySkuDetails()
  {
    final List<String> ids = new ArrayList<String>();
    for (int i = 0; i < productIds.length; i++)
    {
      ids.add(productIds[i]);
    }
    skuDetails = null;
    rows.clear();
    billing.querySkuDetails(new SkuDetailsListener() {
      @Override
      public void onSkuDetails(BillingResult result, List<SkuDetails> details)
      {
        int code = result.getResponseCode();
        if (code == BillingResponseCode.USER_CANCELED)
        {
          setState(1);
          return;
        }
        else if (code != BillingResponseCode.OK)
        {
          message = GameContext.getStrings().lookupString("ERROR_CONNECTION");
          setState(4);
          return;
        }
        // Details are collected in productIds order, not in the order returned. Ids with no
        // matching detail are skipped, which shifts the later entries down.
        skuDetails = new ObjectList<SkuDetails>();
        for (int i = 0; i < ids.size(); i++)
        {
          String id = ids.get(i);
          for (SkuDetails detail : details)
          {
            if (detail.getSku().equals(id))
            {
              skuDetails.add(detail);
            }
          }
        }
        // Entering state 1 with no rows lets onUpdate build them.
        setState(1);
      }
    }, ids);
  }

  /**
   * 商品の配置を行う
   */
  private void layoutItems()
  {
    if (skuDetails == null)
    {
      return;
    }
    FontStyle titleFont = new FontStyle(FontStyle.DEFAULT_FAMILY, 16);
    FontStyle descriptionFont = new FontStyle(FontStyle.DEFAULT_FAMILY, 12);
    int sy = listTop;
    contentHeight = 0;
    for (int i = 0; i < skuDetails.size(); i++)
    {
      SkuDetails sku = skuDetails.get(i);
      String title = sku.getTitle();
      // For example, "Gold (Pack)" has its last "(" at 5 and becomes "Gold", because p - 1 also
      // drops the space before it.
      int p = title.lastIndexOf("(");
      if (p != -1)
      {
        // 末尾の括弧部分を取り除く
        title = title.substring(0, p - 1);
      }
      // The wrap width is the base width minus 40, 170 and the scroll bar width.
      ObjectList<String> desc = TextWrapper.wrap(sku.getDescription(), baseWidth - 40 - 170 - scrollBarWidth, descriptionFont);
      PurchaseRow row = new PurchaseRow();
      row.setFonts(titleFont, descriptionFont);
      // iconIds and subItems are indexed by the detail's position in skuDetails.
      BitmapImage icon = new BitmapImage(iconIds[i]);
      int height = 100;
      if (subItems != null && subItems[i] != null)
      {
        height += 60;
      }
      row.setSize(baseWidth - 4, height);
      row.setContent(icon, title, sku.getPrice(), desc, subItems == null ? null : subItems[i]);
      row.setPosition(0, sy);
      sy += height;
      contentHeight += height;

      rows.add(row);
    }
    maxScroll = contentHeight - listBottom + 12;
  }


  /**
   * Finds the purchased product among the queried details and stores its short title and id. It
   * then sets message for state 3. It reads skuDetails without a null check, so details must have
   * been loaded before a purchase completes. The title is cut at the first "(", not the last as in
   * layoutItems.
   */
  final void handlePurchase(Purchase purchase)
  {
    for (int i = skuDetails.size() - 1; i >= 0; i--)
    {
      SkuDetails sku = skuDetails.get(i);
      for (String id : purchase.getSkus())
      {
        if (sku.getSku().equals(id))
        {
          String title = sku.getTitle();
          int p = title.indexOf("(");
          if (p != -1)
          {
            // 括弧以降を取り除く
            title = title.substring(0, p - 1);
          }
          purchasedTitle = title;
          purchasedSku = id;

          // thankYouFlags is read with the detail index. The thank-you branch does not call
          // view.setPurchase.
          if (thankYouFlags != null && thankYouFlags[i])
          {
            message = GameContext.getStrings().lookupString("thank_you");
          }
          else
          {
            // The "$s" in the iap_bought text is replaced by the quoted title.
            message = GameContext.getStrings().lookupString("iap_bought").replace("$s", "\"" + title + "\"");
            view.setPurchase(purchasedSku);
          }
          break;
        }
      }
    }
  }

  /**
   * Returns false in this class, so a tapped row always launches a purchase here. An override
   * returning true sends the tap to state 5 with the dont_need_to_buy message instead.
   */
  protected boolean isAlreadyOwned(String productId)
  {
    return false;
  }

  public boolean isFinished()
  {
    return finished;
  }

  /**
   * Does nothing except ask an existing manager to query purchases again; with no manager it does
   * nothing.
   */
  public void stopBilling()
  {
    if (billing != null)
    {
      billing.queryPurchases();
    }
  }

  /**
   * Makes isFinished false again until another entry into state 3.
   */
  public void reset()
  {
    finished = false;
    purchasedTitle = null;
    purchasedSku = null;
  }

  /**
   * Replaces the information lines with the strings for messageKeys and keeps the current last
   * line at the end. messages must be non-empty, which onInit ensures.
   */
  public void updateMessages(String[] messageKeys)
  {
    String last = messages.get(messages.size() - 1);
    messages.clear();
    ResourceStrings strings = GameContext.getStrings();
    for (int i = 0; i < messageKeys.length; i++)
    {
      messages.add(strings.lookupString(messageKeys[i]));
    }
    messages.add(last);
  }

  /**
   * Ignored while the manager is not connected. On OK, each purchased item is acknowledged with
   * its own AcknowledgeCallback, and any other purchase state returns to the list.
   */
  @Override
  public void onPurchaseUpdate(BillingResult result, List<Purchase> purchases)
  {
    if (!billing.isConnected())
    {
      return;
    }
    if (result.getResponseCode() == BillingResponseCode.OK && purchases != null)
    {
      for (Purchase purchase : purchases)
      {
        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED)
        {
          billing.acknowledgePurchase(purchase, new AcknowledgeCallback(this, purchase));
        }
        else
        {
          setState(1);
        }
      }
    }
    else if (result.getResponseCode() == BillingResponseCode.USER_CANCELED)
    {
      setState(1);
    }
    else
    {
      int state;
      if (result.getResponseCode() == BillingResponseCode.ITEM_ALREADY_OWNED)
      {
        message = GameContext.getStrings().lookupString("iap_already_bought");
        state = 5;
      }
      else
      {
        // The response code and debug text are logged and also included in the error page text.
        Logger.log("onPurchasesUpdated: " + result.getResponseCode() + ": " + result.getDebugMessage());
        message = GameContext.getStrings().lookupString("ERROR_CONNECTION") + "\n(Error code: " + result.getResponseCode() + ", error message: " + result.getDebugMessage() + ")";
        state = 4;
      }
      setState(state);
    }
  }

  /**
   * Acts only while a press in a scroll area has started a drag. For a bar drag with maxScroll
   * 300, listTop 80, listBottom 500 and y 330, the offset is 300 * 250 / 500 = 150. Other drags
   * add the finger movement, and the result is clamped.
   */
  @Override
  public boolean onDrag(double x, double y)
  {
    if (dragging && rows.size() != 0)
    {
      // Moving to a smaller y gives a positive delta, which scrolls further down the list.
      double delta = lastTouchY - y;
      lastTouchY = y;
      if (scrollByBar)
      {
        scrollOffset = MathUtil2.toInt(maxScroll * (y - listTop) / listBottom);
      }
      else
      {
        scrollOffset = (int)(scrollOffset + delta);
      }
      if (scrollOffset < 0)
      {
        scrollOffset = 0;
      }
      else if (maxScroll < scrollOffset)
      {
        scrollOffset = maxScroll;
      }
      // 描画座標を動かす
      for (int i = rows.size() - 1; i >= 0; i--)
      {
        PurchaseRow row = rows.get(i);
        row.setOffset(0, scrollOffset);
      }
    }
    return false;
  }

  /**
   * Checks run in order: an open purchase, then the result pages, then the two buttons, then rows,
   * and finally scroll areas. The first match consumes the press.
   */
  @Override
  public boolean onPress(double x, double y, int id)
  {
    if (purchasing)
    {
      return true;
    }
    if (state == 3 || state == 5 || state == 4)
    {
      // One short of the 200 that onUpdate waits for, so a press closes the result page early.
      elapsed = 199;
      return true;
    }
    // ボタン判定
    if (backButton.isHit(x, y))
    {
      setState(1);
      GameContext.getGame().addSoundEffect(selectSound);
      return true;
    }
    else if (infoButton.isHit(x, y))
    {
      setState(6);
      GameContext.getGame().addSoundEffect(selectSound);
      return true;
    }
    // 購入
    int i = rows.size() - 1;
    for (; i >= 0; i--)
    {
      PurchaseRow row = rows.get(i);
      if (row.onTap(x, y))
      {
        if (isAlreadyOwned(productIds[i]))
        {
          message = GameContext.getStrings().lookupString("dont_need_to_buy");
          setState(5);
          return true;
        }
        purchasing = true;
        lastTouchY = y;
        billing.launchPurchase(productIds[i]);
        return true;
      }
      else if (row.checkPress(x, y))
      {
        return true;
      }
    }
    // ページスクロール
    for (i = rows.size() - 1; i >= 0; i--)
    {
      PurchaseRow row = rows.get(i);
      if (row.isScrollArea(x, y))
      {
        dragging = true;
        lastTouchY = y;
        // A press to the right of baseWidth - scrollBarWidth drags the bar itself.
        scrollByBar = baseWidth - scrollBarWidth < x;
        return true;
      }
    }
    return false;
  }

  /**
   * The base class handles the release first. Otherwise any drag ends and every row loses its
   * pressed look.
   */
  @Override
  public boolean onTouchUp(double x, double y, int id)
  {
    if (super.onTouchUp(x, y, id))
    {
      return true;
    }
    scrollByBar = false;
    dragging = false;
    for (int i = rows.size() - 1; i >= 0; i--)
    {
      PurchaseRow row = rows.get(i);
      row.setPressed(false);
    }
    return false;
  }

  /**
   * Sets the list band from y 80 to 180 above the bottom and creates the rows list, the
   * information lines and the two buttons. It then reuses the shared billing manager or creates
   * one.
   */
  @Override
  protected void onInit()
  {
    baseWidth = view.getBaseDrawWidth();
    baseHeight = view.getBaseDrawHeight();
    listTop = 80;
    listBottom = baseHeight - 180;
    scrollBarWidth = 60;
    rows = new ObjectList<PurchaseRow>();
    ResourceStrings strings = GameContext.getStrings();
    messages = new ObjectList<String>();
    messages.add(strings.lookupString("error_iap"));

    // 情報ボタンと戻るボタン
    infoButton = new Button(strings.lookupString("information"), parentItem.getFont());
    addWidget(infoButton);
    backButton = new Button(strings.lookupString("back"), parentItem.getFont());
    addWidget(backButton);

    billing = GameContext.getBilling();
    // Only when no shared manager exists is one created, registered and connected. This scene is
    // its purchase listener, and purchases are queried once it is ready.
    if (billing == null)
    {
      ReadyListener readyListener = new ReadyListener() {
        @Override
        public void onReady()
        {
          if (billing != null)
          {
            billing.queryPurchases();
          }
        }
      };
      billing = new BillingManager(view.getActivity(), readyListener, this, productIds, skuNames, skuDescriptions);
      GameContext.setBilling(billing);
      billing.connect();
    }
  }

  @Override
  protected void onDraw(GraphicsPainter painter)
  {
    ResourceStrings strings = GameContext.getStrings();
    // 全体背景表示
    painter.setColorStyle(RgbColor.black);
    painter.fillRect(0, 0, baseWidth + 1, baseHeight + 1);

    painter.applyPaintStyle(new FontStyle(FontStyle.DEFAULT_FAMILY, 28));
    painter.setColorStyle(new RgbColor(200, 200, 200));
    switch (state)
    {
    case 0:
    {
      painter.drawTextCentered(strings.lookupString("connecting"), baseWidth / 2, baseHeight / 2);
    }
      break;

    default:
    {
      // Title表示
      if (title != null)
      {
        painter.drawTextCentered(title, baseWidth / 2, 40);
      }
      // 各商品を描画する
      painter.clipRect(0, listTop - 2, baseWidth, listBottom + 4);
      for (int i = rows.size() - 1; i >= 0; i--)
      {
        PurchaseRow row = rows.get(i);
        row.draw(painter);
      }
      painter.restore();
      // スクロールバーを描画する
      if (maxScroll > 0)
      {
        painter.setColorStyle(RgbColor.darkGray);
        painter.fillRect(baseWidth - scrollBarWidth, listTop, scrollBarWidth, listBottom);
        painter.setColorStyle(RgbColor.gray);
        int barHeight = scrollBarWidth;
        // The thumb centre maps 0..maxScroll onto the bar. With listTop 80, listBottom 500, width
        // 60 and offset 150 of 300, pos = 80 + 30 + 440 * 0.5 = 330.
        double pos = listTop + barHeight / 2 + (listBottom - barHeight) * ((double)scrollOffset / maxScroll);
        int barY = MathUtil2.toInt(pos);
        painter.fillRect(baseWidth - scrollBarWidth, barY - scrollBarWidth / 2, scrollBarWidth, scrollBarWidth);
      }
      // State 2 dims the list with a translucent black layer.
      if (state == 2)
      {
        painter.setColorStyle(new RgbColor(0, 0, 0, 120));
        painter.fillRect(0, 0, baseWidth + 1, baseHeight);
      }
    }
      break;

    case 3:
    {
      FontStyle font = new FontStyle(FontStyle.DEFAULT_FAMILY, 20);
      painter.applyPaintStyle(font);
      // Each paragraph split at "\n" is wrapped to baseWidth - 60, and its lines go 32 pixels
      // apart from the vertical centre down.
      String[] paragraphs = message.split("\n");
      int y = 0;
      for (int j = 0; j < paragraphs.length; j++)
      {
        ObjectList<String> lines = TextWrapper.wrap(paragraphs[j], baseWidth - 60, font);
        for (int i = 0; i < lines.size(); i++)
        {
          painter.drawTextCentered(lines.get(i), baseWidth / 2, baseHeight / 2 + y * 32);
          y++;
        }
      }
    }
      break;

    case 5:
    case 4:
    {
      FontStyle font = new FontStyle(FontStyle.DEFAULT_FAMILY, 20);
      painter.applyPaintStyle(font);
      String[] paragraphs = message.split("\n");
      int y = 0;
      for (int j = 0; j < paragraphs.length; j++)
      {
        ObjectList<String> lines = TextWrapper.wrap(paragraphs[j], baseWidth - 60, font);
        for (int i = 0; i < lines.size(); i++)
        {
          painter.drawTextCentered(lines.get(i), baseWidth / 2, baseHeight / 2 + y * 32);
          y++;
        }
      }
    }
      break;

    case 6:
    {
      FontStyle font = null;
      int j, i;
      // Title
      painter.drawTextCentered(strings.lookupString("information"), baseWidth / 2, 40);

      // Info
      int y = 0;
      font = new FontStyle(18);
      painter.applyPaintStyle(font);
      GameContext.getStrings();
      int margin = 60;
      // Compact layout narrows the side margin from 60 to 40.
      if (compact)
      {
        margin = 40;
      }
      int w = baseWidth - margin * 2;
      int count = messages.size();
      for (j = 0; j < count; j++)
      {
        ObjectList<String> lines = TextWrapper.wrap(messages.get(j), w, font);
        for (i = 0; i < lines.size(); i++)
        {
          // The first line of each message gets a dash and its later lines are indented to match,
          // 28 pixels apart from y 120.
          painter.drawText((i == 0 ? "- " : "  ") + lines.get(i), margin, 120 + y * 28);
          y++;
        }
      }

    }
      break;

    }
  }

  /**
   * After a result page reaches elapsed 200, the scene returns to the list. On the first tick of
   * state 1 with no rows, the rows are built.
   */
  @Override
  protected void onUpdate()
  {
    if ((state == 3 || state == 5 || state == 4) && elapsed == 200)
    {
      setState(1);
    }
    // The empty check keeps this to one build per query, because querySkuDetails clears rows.
    if (state == 1 && elapsed == 1 && rows.size() == 0)
    {
      layoutItems();
    }
  }


  /**
   * Clears purchasing and marks finished on entering 3. It plays the select sound for states 1, 3
   * and 5 and a beep for 4. Rows, the info button and parentItem show only in state 1, and the
   * back button only in 6.
   */
  @Override
  protected void onStateChange(int newState)
  {
    purchasing = false;
    if (newState == 3)
    {
      finished = true;
    }
    switch (newState)
    {
    case 5:
    case 3:
    case 1:
      GameContext.getGame().addSoundEffect(selectSound);
      break;
    case 4:
      GameContext.getGame().addSoundEffect("beep");
      break;
    }
    for (int i = rows.size() - 1; i >= 0; i--)
    {
      PurchaseRow row = rows.get(i);
      // Rows accept taps only once details exist.
      row.setEnabled(newState == 1 && skuDetails != null);
      row.setVisible(newState == 1);
    }


    infoButton.setVisible(newState == 1);
    infoButton.setVisible(newState == 1);
    parentItem.setVisible(newState == 1);
    parentItem.setActive(newState == 1);
    backButton.setVisible(newState == 6);
  }

  @Override
  protected void onResize()
  {
    baseWidth = view.getBaseDrawWidth();
    baseHeight = view.getBaseDrawHeight();
    listBottom = baseHeight - 180;
    // Uses the same formula as layoutItems so scrolling limits follow the new height. Each row
    // keeps its height and takes the new width.
    maxScroll = contentHeight - listBottom + 12;
    backButton.centerAt(baseWidth / 2, baseHeight - backButton.getHeight() / 2 - 20);
    infoButton.setPosition(compact ? 20 : 120, backButton.getY() - 20);
    for (int i = rows.size() - 1; i >= 0; i--)
    {
      PurchaseRow row = rows.get(i);
      row.setSize(baseWidth - 4, row.getRowHeight());
    }
  }

  /**
   * Resets scrolling and disables all rows and buttons. When shown, it queries purchases and
   * reloads details, which clears rows so they are rebuilt in state 1.
   */
  @Override
  public void onActivate(boolean show)
  {
    scrollOffset = 0;
    for (int i = rows.size() - 1; i >= 0; i--)
    {
      rows.get(i).setEnabled(false);
    }
    infoButton.setVisible(false);
    backButton.setVisible(false);
    if (show)
    {
      billing.queryPurchases();
      querySkuDetails();
    }
  }

}
