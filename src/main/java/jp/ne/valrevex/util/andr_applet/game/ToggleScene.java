/*
 * Action button whose pressed image is the normal image passed through a ColorScaleFilter. On each
 * press it switches its shown image between two bitmaps based on the GameContext pause state,
 * then forwards the press.
 */
package jp.ne.valrevex.util.andr_applet.game;

import jp.ne.valrevex.util.andr_applet.BitmapImage;
import jp.ne.valrevex.util.andr_applet.ColorScaleFilter;
import jp.ne.valrevex.util.andr_applet.GameContext;
import jp.ne.valrevex.util.andr_applet.SpriteFilter;

/**
 * A toggle-able button that has two sprites.
 */
public class ToggleScene extends ActionButton {
  private BitmapImage normalImage;
  private BitmapImage alternateImage;

  public ToggleScene(BitmapImage normal, BitmapImage altSprite) {
    super(normal, 0, 0);
    BitmapImage pressedSprite;

    ColorScaleFilter filter = new ColorScaleFilter();
    pressedSprite = SpriteFilter.filter(normal, filter);
    setPressedImage(pressedSprite);
    setPadding(5, 5);
    normalImage = normal;
    alternateImage = altSprite;
  }

  @Override
  public void notifyListener() {
    // The toggle state is read before the listener requests the pause, so the image choice uses
    // the state as it was at the moment of the press: on shows the normal image.
    image =
        (GameContext.getGame().isPaused()) ? normalImage :
        alternateImage;
    super.notifyListener();
  }

  /**
   * This sets the shown image back to the normal image without reading or changing the toggle
   * state.
   */
  public void showNormalSprite() {
    image = normalImage;
  }
}
