/*
 * The view position: x and y are the world point shown at the centre of the draw area, the way
 * GameView.toGameX/toGameY, PhasedGameScene's screen edges and onDrawCamera read it. The battle
 * controller moves it every frame to follow the player (StageScene3.setCamera).
 */
package jp.ne.valrevex.util.andr_applet.game;

public class Camera {
  private double x;
  private double y;

  public double getX() {
    return x;
  }

  public double getY() {
    return y;
  }

  public void setX(double x) {
    this.x = x;
  }

  public void setPosition(double x, double y) {
    this.x = x;
    this.y = y;
  }
}
