/*
 * Lets the player edit the stored character color one RGB channel at a time, pick a background
 * style, and see the result on a scaled preview sprite over a gradient panel. onInit builds the
 * keys, palettes, defaults and buttons, and loads channel values from preferences. onResize lays
 * out the buttons and swatches, onPress and onUpdate change rgbValues, and onDraw reads them every
 * frame. Holding a plus or minus button steps by 1 at once, then by 5 every other tick after half
 * a second, until onTouchUp clears all the direction flags. Changes reach preferences only through
 * saveSettings.
 */
package app.input;

import billing.ui.MenuLayer;
import billing.ui.ObjectList;
import jp.ne.valrevex.util.andr_applet.FontStyle;
import jp.ne.valrevex.util.andr_applet.GameContext;
import jp.ne.valrevex.util.andr_applet.GameTimer;
import jp.ne.valrevex.util.andr_applet.GraphicsPainter;
import jp.ne.valrevex.util.andr_applet.LinearGradientShader;
import jp.ne.valrevex.util.andr_applet.ResourceStrings;
import jp.ne.valrevex.util.andr_applet.RgbColor;
import jp.ne.valrevex.util.andr_applet.game.PolygonSprite;

/**
 * Manages RGB color settings, background color selection, and a preview character.
 */
public class SettingsScene extends MenuLayer {

  /**
   * Row of rgbValues being edited; nothing here changes it, so it stays 0, the one color key.
   */
  private int selectedIndex;

  private String[] colorKeys;
  /**
   * One row of red, green and blue per colorKeys entry, each kept within 0-255.
   */
  private int[][] rgbValues;
  private int[] defaultColors;

  private String[] bgKeys;
  private String[] bgLabels;
  /**
   * Index shared by bgKeys, bgLabels, palette and accentPalette; it starts at 0, but the next and
   * previous buttons cycle it only over 1 to length-1.
   */
  private int paletteIndex;
  /**
   * Width of the widest background label in pixels, measured once on the first draw; 0 means it
   * has not been measured yet.
   */
  private int labelWidth;

  /**
   * palette and accentPalette hold the top and bottom colors of the preview panel gradient,
   * indexed by paletteIndex.
   */
  private RgbColor[] palette;
  private RgbColor[] accentPalette;

  private ObjectList nextButton;
  private ObjectList prevButton;
  private ObjectList redUpButton;
  private ObjectList redDownButton;
  private ObjectList greenUpButton;
  private ObjectList greenDownButton;
  private ObjectList blueUpButton;
  private ObjectList blueDownButton;
  private ColorSwatch[] swatches;
  private PolygonSprite preview;
  private final RgbColor textColor = new RgbColor(230, 230, 230);

  /**
   * Records which channel and direction are held; onUpdate repeats only the first set flag, in
   * this order.
   */
  private boolean redIncreasing;
  private boolean redDecreasing;
  private boolean greenIncreasing;
  private boolean greenDecreasing;
  private boolean blueIncreasing;
  private boolean blueDecreasing;
  /**
   * Time of the latest plus or minus press; it stays 0 until the first press, which keeps
   * auto-repeat off.
   */
  private long pressTime;

  public SettingsScene() {
    init();
  }

  /**
   * Adds delta to one channel of the edited color and clamps the result; 253 + 5 gives 255, and 2
   * - 5 gives 0.
   */
  private final void adjustChannel(int channelIndex, int delta) {
    int value = rgbValues[selectedIndex][channelIndex];
    value += delta;
    if (value > 255)
      value = 255;
    else if (value < 0)
      value = 0;
    rgbValues[selectedIndex][channelIndex] = value;
  }

  private final void buildRgbValues() {
    rgbValues = new int[colorKeys.length][3];
    for (int i = 0; i < rgbValues.length; i++) {
      // Stored values are packed ARGB ints, and a missing key falls back to its default. The
      // shifts pull out red, green and blue and ignore alpha, so 0xFF336699 gives 0x33, 0x66 and
      // 0x99.
      int argb = preferences.getInt(colorKeys[i], defaultColors[i]);
      rgbValues[i][0] = (argb & 0xff0000) >>> 16;
      rgbValues[i][1] = (argb & 0xff00) >>> 8;
      rgbValues[i][2] = argb & 0xff;
    }
  }

  private final void applySelectedColor() {
    // onInit gives swatch 0 a null color, and this fills it with the edited key's default.
    // Tapping that swatch therefore restores the default color.
    swatches[0].setColor(new RgbColor(defaultColors[selectedIndex]));
  }

  public void saveSettings() {
    for (int i = 0; i < colorKeys.length; i++) {
      // Repacks the channels with opaque alpha, so 51, 102 and 153 become 0xFF336699.
      int argb = 0xff000000 | (rgbValues[i][0] << 16) | (rgbValues[i][1] << 8) | rgbValues[i][2];
      preferences.putInt(colorKeys[i], argb);
      preferences.commit();
    }
  }

  @Override
  public boolean onPress(double x, double y, int pointerId) {
    // Each plus or minus button moves its channel by 1 at once and records the press for the
    // hold-to-repeat in onUpdate. The first button hit takes the press.
    if (redUpButton.isHit(x, y)) {
      adjustChannel(0, 1);
      pressTime = GameTimer.now();
      redIncreasing = true;
      return true;
    }
    if (redDownButton.isHit(x, y)) {
      adjustChannel(0, -1);
      pressTime = GameTimer.now();
      redDecreasing = true;
      return true;
    }
    if (greenUpButton.isHit(x, y)) {
      adjustChannel(1, 1);
      pressTime = GameTimer.now();
      greenIncreasing = true;
      return true;
    }
    if (greenDownButton.isHit(x, y)) {
      adjustChannel(1, -1);
      pressTime = GameTimer.now();
      greenDecreasing = true;
      return true;
    }
    if (blueUpButton.isHit(x, y)) {
      adjustChannel(2, 1);
      pressTime = GameTimer.now();
      blueIncreasing = true;
      return true;
    }
    if (blueDownButton.isHit(x, y)) {
      adjustChannel(2, -1);
      pressTime = GameTimer.now();
      blueDecreasing = true;
      return true;
    }
    if (nextButton.isHit(x, y)) {
      // Next skips index 0 and wraps to 1; with six keys, 0 goes to 2 and 5 goes to 1.
      if (paletteIndex == 0) {
        paletteIndex = 1;
      }
      if (++paletteIndex >= bgKeys.length) {
        paletteIndex = 1;
      }
      applySelectedColor();
    } else if (prevButton.isHit(x, y)) {
      // Previous wraps to length-1, so with six keys both 1 and 0 land on 5.
      paletteIndex--;
      if (paletteIndex < 1) {
        paletteIndex = bgKeys.length - 1;
      }
      applySelectedColor();
    }
    // Tapping a swatch copies its RGB into the edited color and drops the alpha.
    for (int i = 0; i < swatches.length; i++) {
      if (swatches[i].isHit(x, y)) {
        int argb = swatches[i].getColor().getArgb();
        rgbValues[selectedIndex][0] = (argb & 0xff0000) >>> 16;
        rgbValues[selectedIndex][1] = (argb & 0xff00) >>> 8;
        rgbValues[selectedIndex][2] = argb & 0xff;
        return true;
      }
    }
    return false;
  }

  @Override
  public boolean onTouchUp(double x, double y, int pointerId) {
    // Any release stops every held button, whichever pointer it came from.
    redIncreasing = false;
    redDecreasing = false;
    greenIncreasing = false;
    greenDecreasing = false;
    blueIncreasing = false;
    blueDecreasing = false;
    return true;
  }

  @Override
  protected void onInit() {
    // The preview is drawn at double scale and repositioned every frame in onDraw.
    preview = new PolygonSprite(0.0, 0.0, 0);
    preview.setScale(2.0);

    ResourceStrings resources = GameContext.getStrings();
    // colorKeys and defaultColors are parallel arrays: one stored key, which defaults to opaque
    // black.
    colorKeys = new String[] {
      "character_color",
    };

    bgKeys = new String[] {
      "bg_color",
      "bg_sky",
      "bg_school",
      "bg_japan",
      "bg_space",
      "bg_gym"};

    // Labels come from resource strings keyed by bgKeys, in the same order.
    bgLabels = new String[bgKeys.length];
    for (int i = 0; i < bgKeys.length; i++) {
      bgLabels[i] = resources.lookupString(bgKeys[i]);
    }

    // Parallel to bgKeys; entries 2 and 5 use the same color at both ends in accentPalette, which
    // gives a flat fill.
    palette = new RgbColor[] {
        RgbColor.white,
        RgbColor.white,
        new RgbColor(230, 230, 230),
        new RgbColor(255, 185, 185),
        new RgbColor(10, 40, 60),
        new RgbColor(225, 190, 35),
    };
    accentPalette = new RgbColor[] {
        new RgbColor(130, 180, 255),
        new RgbColor(130, 180, 255),
        palette[2],
        RgbColor.white,
        new RgbColor(30, 70, 110),
        palette[5],
    };

    defaultColors = new int[] {
        RgbColor.black.getArgb(),
    };

    // colorKeys and defaultColors must be set before this runs.
    buildRgbValues();

    nextButton = new ObjectList(true);
    nextButton.setVisible(true);
    prevButton = new ObjectList(false);
    prevButton.setVisible(true);

    redUpButton = new ObjectList("+", true);
    redUpButton.setVisible(true);
    redDownButton = new ObjectList("-", false);
    redDownButton.setVisible(true);
    greenUpButton = new ObjectList("+", true);
    greenUpButton.setVisible(true);
    greenDownButton = new ObjectList("-", false);
    greenDownButton.setVisible(true);
    blueUpButton = new ObjectList("+", true);
    blueUpButton.setVisible(true);
    blueDownButton = new ObjectList("-", false);
    blueDownButton.setVisible(true);

    addWidget(nextButton);
    addWidget(prevButton);
    addWidget(redUpButton);
    addWidget(redDownButton);
    addWidget(greenUpButton);
    addWidget(greenDownButton);
    addWidget(blueUpButton);
    addWidget(blueDownButton);

    // The null first entry is filled in by applySelectedColor with the default color.
    RgbColor[] swatchColors = {
        null,
        RgbColor.white,
        RgbColor.black,
        RgbColor.gray,
        RgbColor.red,
        new RgbColor(0, 180, 0),
        RgbColor.blue,
        new RgbColor(185, 80, 120),
        RgbColor.yellow,
        new RgbColor(255, 0, 235),
    };
    swatches = new ColorSwatch[swatchColors.length];
    for (int i = 0; i < swatches.length; i++) {
      swatches[i] = new ColorSwatch(swatchColors[i]);
      swatches[i].setVisible(true);
      // Only the first swatch shows the selection mark.
      if (i == 0)
        swatches[i].setSelected(true);
      addWidget(swatches[i]);
    }
    doLayout();
  }

  @Override
  protected void onDraw(GraphicsPainter painter) {
    ResourceStrings resources = GameContext.getStrings();
    painter.setColorStyle(RgbColor.black);
    // Clears the whole scene to black on every frame.
    painter.fillRect(0, 0, baseWidth, baseHeight);
    painter.applyPaintStyle(new FontStyle(FontStyle.BOLD, 28));
    painter.setColorStyle(textColor);
    painter.drawTextCentered(resources.lookupString("settings"), baseWidth / 2, 40);

    // The background label is centered 190 px left of center. The next and previous buttons sit 30
    // px beyond each side of the widest label, so no label can overlap them.
    int x = baseWidth / 2 - 70 - 120;
    String selected = bgLabels[paletteIndex];
    // Measured here, lazily, because measuring needs the painter with the bold size-28 font
    // already applied.
    if (labelWidth == 0) {
      labelWidth = painter.measureText(bgLabels[0]);
      for (int i = 1; i < bgLabels.length; i++) {
        int w = painter.measureText(bgLabels[i]);
        if (labelWidth < w) {
          labelWidth = w;
        }
      }
      nextButton.centerAt(x + labelWidth / 2 + 30, 170);
      prevButton.centerAt(x - labelWidth / 2 - 30, 170);
    }
    int[] rgb = rgbValues[selectedIndex];
    painter.drawTextCentered(selected, x, 170);
    painter.applyPaintStyle(new FontStyle(24));

    painter.setColorStyle(RgbColor.red);
    // Each channel value is drawn at +140, midway between the minus and plus buttons that onResize
    // places at +40 and +240 from center.
    painter.drawTextCentered("" + rgb[0], baseWidth / 2 + 140, 120);
    painter.setColorStyle(RgbColor.green);
    painter.drawTextCentered("" + rgb[1], baseWidth / 2 + 140, 190);
    painter.setColorStyle(new RgbColor(80, 80, 255));
    painter.drawTextCentered("" + rgb[2], baseWidth / 2 + 140, 260);

    painter.setColorStyle(new RgbColor(255, 200, 152));
    // The preview panel is 240 by 180 at y 220, with its left edge 310 px left of center; the
    // sprite is drawn at its middle.
    x = baseWidth / 2 - 70 - 240;

    painter.setShaderPaint(new LinearGradientShader(x, 220, x, 220 + 180, new float[] {0, 1f},
        new RgbColor[] {palette[paletteIndex], accentPalette[paletteIndex]}));
    painter.fillRect(x, 220, 240, 180);
    painter.setShaderPaint(null);

    // The preview always shows row 0, the character color.
    preview.setColor(new RgbColor(rgbValues[0][0], rgbValues[0][1], rgbValues[0][2]));
    preview.setPos(x + 120, 310.0);
    preview.draw(painter);
  }

  @Override
  protected void onUpdate() {
    // Auto-repeat: once 500 ms have passed since the press, every other tick moves the held
    // channel by 5, clamped by adjustChannel.
    if (pressTime != 0 && (GameTimer.now() - pressTime) > 500
      && elapsed % 2 == 0){
      if (redIncreasing) adjustChannel(0, 5);
      else if (redDecreasing) adjustChannel(0, -5);
      else if (greenIncreasing) adjustChannel(1, 5);
      else if (greenDecreasing) adjustChannel(1, -5);
      else if (blueIncreasing) adjustChannel(2, 5);
      else if (blueDecreasing) adjustChannel(2, -5);
    }
  }

  @Override
  protected void onResize() {
    // Minus buttons sit 40 px and plus buttons 240 px right of center, in rows at y 120, 190 and
    // 260.
    redUpButton.centerAt(baseWidth / 2 + 240, 120);
    redDownButton.centerAt(baseWidth / 2 + 40, 120);
    greenUpButton.centerAt(baseWidth / 2 + 240, 190);
    greenDownButton.centerAt(baseWidth / 2 + 40, 190);
    blueUpButton.centerAt(baseWidth / 2 + 240, 260);
    blueDownButton.centerAt(baseWidth / 2 + 40, 260);

    for (int i = 0; i < swatches.length; i++) {
      // Swatches form a grid of five per row, 60 px apart across and 50 px apart down from y 330;
      // index 7 lands in column 2 of row 1, at center+140, 380.
      int x = baseWidth / 2 + 20 + (i % 5) * 60;
      int y = 330 + i / 5 * 50;
      swatches[i].centerAt(x, y);
    }
  }

  @Override
  public void setVisible(boolean visible) {
    if (visible) {
      // Each time the scene is shown, it takes the current base draw size, lays out again and
      // refills swatch 0 before becoming visible.
      baseWidth = GameContext.getGame().getBaseDrawWidth();
      baseHeight = GameContext.getGame().getBaseDrawHeight();
      doLayout();
      applySelectedColor();
    }
    super.setVisible(visible);
  }
}
