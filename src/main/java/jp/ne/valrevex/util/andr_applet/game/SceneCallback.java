/*
 * Holds no-op hooks for rect drawing, resize, per-frame steps and key events, for subclasses to
 * override. getListeners returns the LightSource list, which stays null unless something assigns
 * it.
 */
package jp.ne.valrevex.util.andr_applet.game;

import jp.ne.valrevex.util.andr_applet.ObjectList;
import jp.ne.valrevex.util.andr_applet.GraphicsPainter;

public class SceneCallback {

  protected ObjectList<LightSource> listeners;


  public void onDrawRect(GraphicsPainter g, int x, int y, int width, int height) {
  }

  public ObjectList<LightSource> getListeners() {
    return listeners;
  }

  public void onResize(int width, int height) {
  }

  public void onStep(GraphicsPainter g, int fps) {
  }

  public void onKeyDown(GraphicsPainter g, int keyCode) {
  }

  public void onKeyUp(GraphicsPainter g, int keyCode) {
  }

  @Override
  public void finalize() {
  }
}
