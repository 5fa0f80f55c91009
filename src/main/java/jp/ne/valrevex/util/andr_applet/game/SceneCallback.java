/*
 * Holds no-op hooks for the per-frame update and the background, object and foreground drawing
 * passes, for subclasses to override. getObstacles returns the LightSource list, which stays null
 * unless something assigns it.
 */
package jp.ne.valrevex.util.andr_applet.game;

import jp.ne.valrevex.util.andr_applet.ObjectList;
import jp.ne.valrevex.util.andr_applet.GraphicsPainter;

public class SceneCallback {

  protected ObjectList<LightSource> obstacles;


  public void onDrawRect(GraphicsPainter g, int x, int y, int width, int height) {
  }

  public ObjectList<LightSource> getObstacles() {
    return obstacles;
  }

  public void update(int stage, int frame) {
  }

  public void drawBackground(GraphicsPainter g, int frame) {
  }

  public void drawObjects(GraphicsPainter g, int frame) {
  }

  public void drawForeground(GraphicsPainter g, int frame) {
  }

  @Override
  public void finalize() {
  }
}
