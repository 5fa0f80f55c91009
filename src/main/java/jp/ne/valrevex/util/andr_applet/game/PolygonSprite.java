/*
 * Stick-figure sprite whose pose is the 11-point currentPoints. Interpolation between keyframes
 * writes into currentPoints. getX/getY turn a point into world coordinates using figureScale, the
 * mirroring sign and either the screen or the exact position. Drawing copies the pose into
 * drawPoints, mirrors, scales and offsets it, then connects fixed pairs of points and fills a
 * head. Before each update the facing is refreshed from vx.
 */
package jp.ne.valrevex.util.andr_applet.game;

import jp.ne.valrevex.util.andr_applet.RgbColor;
import jp.ne.valrevex.util.andr_applet.GraphicsPainter;
import jp.ne.valrevex.util.andr_applet.UnitConverter;

/**
 * A stick figure sprite drawn as lines between 11 points,
 * with a round head centered on point 6.
 */
public class PolygonSprite extends SpriteContainer {
  protected boolean mirrored;
  protected boolean absolutePos;
  protected boolean unscaled;
  protected double angle;
  protected double figureScale;
  /**
   * Row 0 holds the x offsets and row 1 the y offsets; index 6 at (0, -15) is the highest point,
   * where the head is drawn.
   */
  protected int[][] baseShape =
      {
          { -12, -6, -12, -6, 0, 0, 0, 6, 12, 6, 12 },
          {  20, 12,   4, -2, 4,-8,-15, -2,  4,12, 20 }
      };
  protected double baseRadius;
  protected int[][] currentPoints;
  /**
   * Scratch buffer for drawing, so the transforms never touch currentPoints. Its length of 11
   * limits how many points a shape may have.
   */
  protected int[][] drawPoints;
  protected RgbColor color;
  protected RgbColor altColor;

  public PolygonSprite(double x, double y, int flags) {
    super(x, y, flags);
    hp = 1;
    maxHp = 1;
    baseRadius = 5;
    // Because currentPoints is allocated here, setShape skips its null branch. It copies exactly
    // 11 entries, so any shape passed in needs at least 11 points.
    currentPoints = new int[2][11];
    drawPoints = new int[2][baseShape[0].length];
    color = altColor = RgbColor.black;
    // setScale runs before setShape so that figureScale and the size fields are set before any point
    // is stored.
    setScale(1.0);
    setShape(baseShape);
  }

  public boolean interpolate(int[][][] targetPoints, int frame, int totalFrames) {
    return interpolateLooping(targetPoints, frame, totalFrames, false);
  }

  public boolean interpolateLooping(int[][][] targetPoints, int frame,
      int totalFrames, boolean loop) {
    if (loop) {
      // Looping wraps the frame over every segment. With 3 keyframes and totalFrames 10, frame 25
      // becomes 5 and the pose starts again from keyframe 0 instead of ending. This needs at least
      // two keyframes.
      frame =
          frame % (totalFrames * (targetPoints.length - 1));
    }
    return interpolateFrame(targetPoints, currentPoints[0], currentPoints[1],
        frame, totalFrames);
  }

  public void setShape(int[][] newPoints) {
    if (currentPoints == null) {
      currentPoints = new int[2][];
      currentPoints[0] = new int[newPoints[0].length];
      currentPoints[1] = new int[newPoints[1].length];
    }
    // In unscaled mode figureScale is applied once when the points are stored, so later queries and
    // drawing use a scale of 1. Otherwise the raw points are stored and scaled later.
    if (unscaled) {
      for (int i = newPoints[0].length - 1; i >= 0; i--) {
        currentPoints[0][i] = (int)(newPoints[0][i]*figureScale);
        currentPoints[1][i] = (int)(newPoints[1][i]*figureScale);
      }
    } else {
        System.arraycopy(newPoints[0], 0, currentPoints[0], 0, currentPoints[0].length);
        System.arraycopy(newPoints[1], 0, currentPoints[1], 0, currentPoints[1].length);
    }
  }

  public boolean interpolateFrame(int[][][] targetPoints, int[] newPointsX,
      int[] newPointsY, int frame, int totalFrames) {
    boolean done = false;
    // With frame 25 and totalFrames 10, the pose lies between keyframes 2 and 3 at a local frame
    // of 5, so each coordinate is a + (b - a) * 5 / 10, halfway between them. Integer division
    // truncates.
    int from = frame / totalFrames;
    int to = from + 1;
    int i;
    int length = newPointsX.length;

    frame = frame % totalFrames;
    for (i = 0; i < length; i++) {
      // Java division truncates toward zero, so from is negative only when frame <= -totalFrames.
      // A frame of -5 still interpolates segment 0 using a negative local frame.
      if (from < 0) {
        newPointsX[i] = targetPoints[0][0][i];
        newPointsY[i] = targetPoints[0][1][i];
      }
      else if ((targetPoints.length > from) && (targetPoints.length > to)) {
        newPointsX[i] = targetPoints[from][0][i] + (targetPoints[to][0][i] -
            targetPoints[from][0][i]) * frame / totalFrames;
        newPointsY[i] = targetPoints[from][1][i] + (targetPoints[to][1][i] -
            targetPoints[from][1][i]) * frame / totalFrames;
      }
      else { //end of the total frame
        // Once frame passes the last segment, the pose holds at the last keyframe and the method
        // reports completion.
        newPointsX[i] =
          targetPoints[targetPoints.length - 1][0][i];
        newPointsY[i] =
          targetPoints[targetPoints.length - 1][1][i];
        done = true;
      }
      // In unscaled mode the interpolated points are scaled as they are written, matching what
      // setShape stores.
      if (unscaled) {
        newPointsX[i] = (int)(newPointsX[i] * figureScale);
        newPointsY[i] = (int)(newPointsY[i] * figureScale);
      }
    }
    return done;
  }

  public int toShapeX(int x) {
    double s = unscaled ? 1.0 : figureScale;
    // Inverse of computeX: subtract the origin, then divide by the scale and the mirroring sign.
    // With figureScale 1.5, mirrored and posX 100, x = 118 maps back to -12.
    return UnitConverter.toInt((x - (absolutePos ? screenX : posX)) / ((mirrored ?
        -1 : 1) * s));
  }

  public int toShapeY(int y) {
    double s = unscaled ? 1.0 : figureScale;
    return UnitConverter.toInt((y - (absolutePos ? screenY : posY)) / s);
  }

  public RgbColor getColor() {
    return color;
  }

  public double getX(int pointNum) {
    return computeX(currentPoints[0], pointNum);
  }

  /**
   * The figure's own position, where shots and effects it launches start.
   */
  public double getX() {
    return posX;
  }

  public double getY() {
    return posY;
  }

  public double computeX(int[] pointsX, int pointNum) {
    if (pointsX == null) {
      return 0;
    }
    double s = unscaled ? 1.0 : figureScale;
    // For example scale 1 (figureScale 1.5), mirrored, point x -12 and posX 100 gives
    // 1.5 * -1 * -12 + 100 = 118. absolutePos uses the integer screen position instead.
    return s*(mirrored ? -1 : 1) * pointsX[pointNum] + (absolutePos ? screenX : posX);
  }

  @Override
  protected void beforeUpdate() {
    updateFacing();
  }

  public double getY(int pointNum) {
    return computeY(currentPoints[1], pointNum);
  }

  @Override
  protected void renderInactive(GraphicsPainter g) {
    // The pivot is the last drawn x and half the height below the last drawn y, while the parts
    // are drawn at the current screen position.
    double centerX = prevScreenX;
    double centerY = prevScreenY + height/2;
    applyColor(g);
    g.pushMatrix();
    // The rotation is applied between push and pop, so it affects only this figure and not later
    // drawing.
    g.rotate(-angle, centerX, centerY);
    drawParts(g, screenX, screenY, figureScale, mirrored);
    g.popMatrix();
  }

  public double computeY(int[] pointsY, int pointNum) {
    if (pointsY == null) {
      return 0;
    }
    double s = unscaled ? 1.0 : figureScale;
    return s * pointsY[pointNum] + (absolutePos ? screenY : posY);
  }

  public double getHandX() {
    return getX(7);
  }

  public double getHandY() {
    return getY(7);
  }

  public double getFootX() {
    return getX(8);
  }

  public double getFootY() {
    return getY(8);
  }

  public double getKneeX() {
    return getX(3);
  }

  public double getKneeY() {
    return getY(3);
  }

  public double getHipX() {
    return getX(2);
  }

  public double getHipY() {
    return getY(2);
  }

  public boolean isMirrored() {
    return mirrored;
  }

  protected void drawParts(GraphicsPainter g, int x, int y, double scale,
      boolean isMirrored) {
    drawShape(g, currentPoints[0], currentPoints[1], x, y, scale, isMirrored);
  }

  /**
   * Each point is mirrored, then scaled and then shifted to (x, y). Compound assignment truncates
   * the scaled double back to an int.
   */
  protected void drawShape(GraphicsPainter g, int[] pointsX, int[] pointsY, int x, int y,
      double scale, boolean mirroring) {
    int i;
    for (i = 0; i < pointsX.length; i++) {
      drawPoints[0][i] = pointsX[i];
      drawPoints[1][i] = pointsY[i];
    }
    for (i = 0; i < pointsX.length; i++) {
      if (mirroring) {
        drawPoints[0][i] *= -1;
      }
      // Unscaled points already contain figureScale, so here they are only moved to (x, y).
      if (unscaled) {
        drawPoints[0][i] += x;
        drawPoints[1][i] += y;
      } else {
        drawPoints[0][i] *= scale;
        drawPoints[1][i] *= scale;
        drawPoints[0][i] += x;
        drawPoints[1][i] += y;
      }
    }

    drawLines(g, drawPoints[0], drawPoints[1], scale);
  }

  protected void drawHead(GraphicsPainter g, int[] pointsX, int[] pointsY, double scale) {
    // The radius grows with the scale passed in; for example baseRadius 5 at scale 1.5 gives a
    // radius computed from 7.5 through UnitConverter.toInt.
    int r = UnitConverter.toInt(baseRadius * scale);
    int ox = pointsX[6] - r;
    int oy = pointsY[6] - r;
    g.fillOval(ox, oy, 2 * r, 2 * r);
  }

  protected void drawLines(GraphicsPainter g, int[] pointsX, int[] pointsY, double scale) {
    // Skipping indexes 1, 3, 6 and 8 leaves the chains 0-1, 2-3, 4-5-6, 7-8 and 9-10. The four
    // calls below add 1-4, 3-5, 7-5 and 9-4.
    for (int i = 0; i < pointsX.length - 1; i++) {
      if ((i == 1) || (i == 3) || (i == 6) || (i == 8)) {
        continue;
      }
      g.drawLine(pointsX[i], pointsY[i], pointsX[i +1], pointsY[i +1]);
    }
    g.drawLine(pointsX[1], pointsY[1], pointsX[4], pointsY[4]);
    g.drawLine(pointsX[3], pointsY[3], pointsX[5], pointsY[5]);
    g.drawLine(pointsX[7], pointsY[7], pointsX[5], pointsY[5]);
    g.drawLine(pointsX[9], pointsY[9], pointsX[4], pointsY[4]);
    drawHead(g, pointsX, pointsY, scale);
  }

  public void setColor(RgbColor c) {
    color = c;
  }

  public void setAltColor(RgbColor c) {
    altColor = c;
  }

  public void setMirrored(boolean m) {
    mirrored = m;
  }

  protected void applyColor(GraphicsPainter g) {
    // altColor is used only when hp is exactly 0.
    RgbColor c = (hp == 0) ? altColor : color;
    g.setColorStyle(c);
  }

  public void setScale(double scale) {
    // setScale(1) gives figureScale 1.5, a 36 by 60 box and a hit area of 18 by 30, half of each
    // side.
    figureScale = scale * 1.5;
    width = (int)(24 * figureScale);
    height = (int)(40 * figureScale);
    hitWidth = width >> 1;
    hitHeight = height >> 1;
  }

  public void updateFacing() {
    // A vx of zero keeps the last facing; positive vx sets mirrored and negative vx clears it.
    if (vx != 0) {
      mirrored = (0 < vx);
    }
  }
}
