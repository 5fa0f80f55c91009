/*
 * Base of a menu screen or panel run by EventManager (or drawn by the screen that holds it). It
 * keeps a state number with a frame counter restarted on each change, its draw size, and the
 * buttons it adds, which go onto the game view as layers and leave it again on release. update
 * and draw are the entries, onUpdate and onDraw the hooks; requestState changes the state after
 * a short fade to black.
 */
package billing.ui;

import jp.ne.valrevex.util.andr_applet.GameContext;
import jp.ne.valrevex.util.andr_applet.GraphicsPainter;
import jp.ne.valrevex.util.andr_applet.ObjectList;
import jp.ne.valrevex.util.andr_applet.PreferenceStore;
import jp.ne.valrevex.util.andr_applet.RgbColor;
import jp.ne.valrevex.util.andr_applet.TextButton;
import jp.ne.valrevex.util.andr_applet.game.PhasedGameScene;

public abstract class MenuLayer
{
  private static final int FADE_FRAMES = 10;

  protected PhasedGameScene view;
  protected PreferenceStore preferences;
  protected int state;
  /** Frames since the current state was entered. */
  protected int elapsed;
  protected int baseWidth;
  protected int baseHeight;
  protected boolean finished;
  private final ObjectList<TextButton> widgets = new ObjectList<TextButton>();
  /** State asked for by requestState, or -1; fade counts the veil up to it and back down. */
  private int nextState = -1;
  private int fade;

  protected void init()
  {
    view = GameContext.getGame();
    preferences = view.getSettings();
    setDrawSize(view.getBaseDrawWidth(), view.getBaseDrawHeight());
    onInit();
  }

  protected abstract void onInit();

  /** Called by update once a frame, after elapsed has been counted. */
  protected void onUpdate()
  {
  }

  protected abstract void onDraw(GraphicsPainter g);

  public void update()
  {
    if (nextState >= 0)
    {
      if (++fade >= FADE_FRAMES)
      {
        setState(nextState);
      }
    }
    else if (fade > 0)
    {
      fade--;
    }
    elapsed++;
    onUpdate();
  }

  public void draw(GraphicsPainter g)
  {
    onDraw(g);
    if (fade > 0)
    {
      g.setColorStyle(new RgbColor(0, 0, 0, 255 * fade / FADE_FRAMES));
      g.fillRect(0, 0, baseWidth + 1, baseHeight + 1);
    }
  }

  public void setState(int newState)
  {
    nextState = -1;
    state = newState;
    elapsed = 0;
    onStateChange(newState);
  }

  /**
   * Fades to black and then enters the state from update, so a touch handler can ask for it.
   */
  public void requestState(int newState)
  {
    nextState = newState;
  }

  /** Called by setState with the state just entered. */
  protected void onStateChange(int newState)
  {
  }

  public void setDrawSize(int drawWidth, int drawHeight)
  {
    baseWidth = drawWidth;
    baseHeight = drawHeight;
  }

  public void doLayout()
  {
    onResize();
  }

  /** Positions the layer's contents from baseWidth and baseHeight. */
  protected void onResize()
  {
  }

  /** Adds a button to the game view's layers, which draw it while it is visible. */
  protected void addWidget(TextButton widget)
  {
    widgets.add(widget);
    view.addLayer(widget);
  }

  public void release()
  {
    for (int i = widgets.size() - 1; i >= 0; i--)
    {
      view.removeLayer(widgets.get(i));
    }
    widgets.clear();
  }

  /** Shows or hides every button of the layer, then tells onActivate. */
  public void setVisible(boolean visible)
  {
    for (int i = widgets.size() - 1; i >= 0; i--)
    {
      widgets.get(i).setVisible(visible);
    }
    onActivate(visible);
  }

  public void onActivate(boolean show)
  {
  }

  public boolean isFinished()
  {
    return finished;
  }

  /** A finger landed on the screen. */
  public boolean onPress(double x, double y, int id)
  {
    return false;
  }

  /** The finger moved while still down. */
  public boolean onDrag(double x, double y)
  {
    return false;
  }

  public boolean onTouchUp(double x, double y, int id)
  {
    return false;
  }

  /** A completed single tap; presses already went to onPress. */
  public boolean handleTouchDown(double x, double y)
  {
    return false;
  }

  /** The layer stops running: its buttons leave the game view. */
  public void onStop()
  {
    release();
  }

  /** The app came back to the front: the view size may have changed. */
  public void onResume()
  {
    doLayout();
  }
}
