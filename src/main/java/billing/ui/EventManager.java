/*
 * Runs the game's current event, a MenuLayer: passes it the frame update, the drawing and the
 * touches, and reports when it has finished. Setting another event, ending it or clearing stops
 * the one that ran. The first touch of a finger is a press; further moves before it lifts are
 * drags.
 */
package billing.ui;

import jp.ne.valrevex.util.andr_applet.GraphicsPainter;

public class EventManager
{
  private MenuLayer event;
  private boolean touching;

  public void setEvent(MenuLayer newEvent)
  {
    if (event != null && event != newEvent)
    {
      event.onStop();
    }
    event = newEvent;
    touching = false;
  }

  public boolean hasEvent()
  {
    return event != null;
  }

  public void update()
  {
    if (event != null)
    {
      event.update();
    }
  }

  public void draw(GraphicsPainter g)
  {
    if (event != null)
    {
      event.draw(g);
    }
  }

  public boolean isEventEnded()
  {
    return event != null && event.isFinished();
  }

  public boolean isFinished()
  {
    return isEventEnded();
  }

  public void clear()
  {
    setEvent(null);
  }

  public void endEvent()
  {
    clear();
  }

  public boolean onTouchDown(double x, double y)
  {
    return event != null && event.handleTouchDown(x, y);
  }

  public boolean onTouchMove(double x, double y, int id)
  {
    if (event == null)
    {
      return false;
    }
    if (touching)
    {
      return event.onDrag(x, y);
    }
    touching = true;
    return event.onPress(x, y, id);
  }

  public boolean onTouchUp(double x, double y, int id)
  {
    touching = false;
    return event != null && event.onTouchUp(x, y, id);
  }
}
