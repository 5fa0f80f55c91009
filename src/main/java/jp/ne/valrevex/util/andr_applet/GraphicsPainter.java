/*
 * Drawing facade over an Android Canvas and Paint that takes integer coordinates and radian or
 * degree angles. Every shape method sets the Paint style it needs and then leaves it at
 * FILL_AND_STROKE, so drawLine and drawText, which set no style, use that state or whatever a
 * caller set. Transforms and stroke width can be saved with the push methods and brought back with
 * the matching pop methods, as separate stacks. clipRect and clipPath save the canvas state first,
 * so each must be matched by one restore call. Color, shader, alpha and stroke width live on the
 * one shared Paint and carry over from one call to the next.
 */
package jp.ne.valrevex.util.andr_applet;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class GraphicsPainter {

    /**
     * Starts as an empty Canvas; setCanvas must supply a real one before anything drawn becomes
     * visible.
     */
    private Canvas canvas;
    private Paint paint;
    /**
     * Holds matrices read from the canvas by pushMatrix, in last-in, first-out order.
     */
    private List<Matrix> matrixStack;
    /**
     * Stroke widths saved by pushStrokeWidth, popped in reverse order.
     */
    private List<Float> strokeStack;

    public GraphicsPainter(Object context) {
        setCanvas(new Canvas());
        setPaint(new Paint());
        matrixStack = new ArrayList<Matrix>();
        strokeStack = new ArrayList<Float>();
    }

    /**
     * Returns the left and baseline point that centers the text on (centerX, centerY); for
     * example, with top -30, bottom 10 and descent 8, height is 40 and y becomes centerY + 20 - 8
     * = centerY + 12.
     */
    public static final PointF getCenteredTextPoint(Paint paint, String text, int centerX, int centerY) {
        Paint.FontMetrics fm = paint.getFontMetrics();
        int height = (int) (fm.bottom - fm.top);
        float width = paint.measureText(text);
        float x = centerX - (width / 2);
        float y = centerY + (height >> 1) - fm.descent;
        return new PointF(x, y);
    }

    public Paint getPaint() {
        return paint;
    }

    /**
     * Popping an empty stack only logs a message and leaves the stroke width unchanged.
     */
    public void popStrokeWidth() {
        if (strokeStack.size() > 0) {
            paint.setStrokeWidth(strokeStack.remove(strokeStack.size() - 1));
        } else {
            Log.d("valrevex", "stroke array is empty");
        }
    }

    /**
     * Popping an empty stack only logs a message and leaves the canvas matrix as it is.
     */
    public void popMatrix() {
        if (matrixStack.size() > 0) {
            canvas.setMatrix(matrixStack.remove(matrixStack.size() - 1));
        } else {
            Log.d("valrevex", "transform array is empty");
        }
    }

    /**
     * Takes radians and converts them to degrees because Canvas.rotate expects degrees.
     */
    public void rotate(double radians, double centerX, double centerY) {
        canvas.rotate((float) Math.toDegrees(radians), (float) centerX, (float) centerY);
    }

    public void pushStrokeWidth() {
        strokeStack.add(paint.getStrokeWidth());
    }

    public void pushMatrix() {
        matrixStack.add(canvas.getMatrix());
    }

    public void scale(double scale) {
        canvas.scale((float) scale, (float) scale);
    }

    public void setCanvas(Canvas canvas) {
        this.canvas = canvas;
    }

    /**
     * Clears any shader first, because a shader on the Paint would override the plain color.
     */
    public void setColorStyle(RgbColor color) {
        paint.setShader(null);
        paint.setColor(color.getColor());
    }

    public void applyPaintStyle(FontStyle style) {
        style.getPaintStyle().apply(paint);
    }

    public void setFont(FontStyle font) {
        applyPaintStyle(font);
    }

    /**
     * Sets an opaque black color so the shader is drawn at full alpha; passing null removes the
     * shader.
     */
    public void setShaderPaint(ShaderProvider shader) {
        paint.setColor(Color.rgb(0, 0, 0));
        paint.setShader(shader == null ? null : shader.getShader());
    }

    public void setPaint(Paint paint) {
        this.paint = paint;
    }

    public void setStrokeWidth(float strokeWidth) {
        paint.setStrokeWidth(strokeWidth);
    }

    public int getTextHeight() {
        Paint.FontMetrics fm = this.paint.getFontMetrics();
        return (int) (fm.bottom - fm.top);
    }

    public int measureText(String text) {
        return (int) this.paint.measureText(text);
    }

    public void translate(double dx, double dy) {
        canvas.translate((float) dx, (float) dy);
    }

    public void restore() {
        canvas.restore();
    }

    /**
     * Saves the canvas before clipping; the matching restore call undoes both the save and the
     * clip.
     */
    public void clipPath(PathShape path) {
        canvas.save();
        canvas.clipPath(path.getPath());
    }

    public void clipRect(int x, int y, int w, int h) {
        canvas.save();
        canvas.clipRect(x, y, x + w, y + h);
    }

    /**
     * Both angles are negated, so positive values run counterclockwise on screen even though
     * Canvas measures clockwise; for example, start 0 and arc 90 sweep from 3 o'clock up to 12
     * o'clock.
     */
    public void drawArcOutline(int x, int y, int w, int h, int startDeg, int arcDeg) {
        paint.setStyle(Paint.Style.STROKE);
        canvas.drawArc(new RectF(x, y, x + w, y + h), -startDeg, -arcDeg, false, this.paint);
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
    }

    public void drawImageCentered(BitmapImage image, int centerX, int centerY) {
        drawImage(image, centerX - (image.getDisplayWidth() >> 1), centerY - (image.getDisplayHeight() >> 1));
    }

    public void drawImageCenteredFlipped(BitmapImage image, int centerX, int centerY, boolean flipHorizontal, boolean flipVertical) {
        drawImageFlipped(image, centerX - (image.getDisplayWidth() >> 1), centerY - (image.getDisplayHeight() >> 1), flipHorizontal, flipVertical);
    }

    public void drawTextWithOutline(String text, int x, int y, RgbColor fillColor, RgbColor outlineColor) {
        drawTextWithOutlineWidth(text, x, y, fillColor, outlineColor, 2);
    }

    public void drawTextWithOutline(String text, int x, int y, RgbColor fillColor, RgbColor outlineColor, int outlineWidth) {
        drawTextWithOutlineWidth(text, x, y, fillColor, outlineColor, outlineWidth);
    }

    /**
     * Draws the stroked outline first and the filled text over it at the same point, so only
     * outlineWidth minus the glyph edge shows as a border. The stroke width is put back before the
     * fill pass, while the color is left at fillColor.
     */
    public void drawTextWithOutlineWidth(String text, int x, int y, RgbColor fillColor, RgbColor outlineColor, int outlineWidth) {
        this.paint.setColor(outlineColor.getColor());
        float saved = paint.getStrokeWidth();
        this.paint.setStrokeWidth(outlineWidth);
        this.paint.setStyle(Paint.Style.STROKE);
        drawTextCentered(text, x, y);

        this.paint.setColor(fillColor.getColor());
        this.paint.setStyle(Paint.Style.FILL);
        this.paint.setStrokeWidth(saved);
        drawTextCentered(text, x, y);
        this.paint.setStyle(Paint.Style.FILL_AND_STROKE);
    }

    public void drawTextCentered(String text, int centerX, int centerY) {
        PointF point = getCenteredTextPoint(this.paint, text, centerX, centerY);
        canvas.drawText(text, point.x, point.y, this.paint);
    }

    /**
     * A fully transparent image is skipped. The image alpha is copied onto the shared Paint and
     * reset to 255 afterwards; the bitmap is stretched from its own size to its display size.
     */
    public void drawImage(BitmapImage image, int x, int y) {
        int savedAlpha = image.getAlpha();
        if (savedAlpha == 0) return;
        Bitmap img = image.getBitmap();
        paint.setAlpha(savedAlpha);
        Rect source = new Rect(0, 0, image.getBitmapWidth(), image.getBitmapHeight());
        Rect dest = new Rect(x, y, x + image.getDisplayWidth(), y + image.getDisplayHeight());
        canvas.drawBitmap(img, source, dest, paint);
        if (savedAlpha != 255) {
            paint.setAlpha(255);
        }
    }

    /**
     * Mirrors around the center of the image's display box by pre-scaling a copy of the current
     * matrix with -1 on each chosen axis, and the last setMatrix puts the saved matrix back.
     */
    public void drawImageFlipped(BitmapImage image, int x, int y, boolean flipHorizontal, boolean flipVertical) {
        if (image.getAlpha() == 0) return;
        Matrix save = canvas.getMatrix();
        Matrix flipped = new Matrix(save);
        Matrix restore = new Matrix();
        flipped.invert(restore);
        flipped.preScale(flipHorizontal ? -1 : 1, flipVertical ? -1 : 1, x + (image.getDisplayWidth() >> 1), y + (image.getDisplayHeight() >> 1));
        canvas.setMatrix(flipped);
        drawImage(image, x, y);
        canvas.setMatrix(restore);
        canvas.setMatrix(save);
    }

    public void drawLine(int x1, int y1, int x2, int y2) {
        canvas.drawLine(x1, y1, x2, y2, paint);
    }

    public void drawOvalOutline(int x, int y, int w, int h) {
        paint.setStyle(Paint.Style.STROKE);
        canvas.drawOval(new RectF(x, y, x + w, y + h), this.paint);
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
    }

    /**
     * Uses the first point of each array as the start, so empty arrays throw. The path is closed
     * so the last edge returns to the first point.
     */
    public void drawPolygonOutline(int[] px, int[] py) {
        paint.setStyle(Paint.Style.STROKE);
        Path path = new Path();
        path.moveTo(px[0], py[0]);
        for (int i = 1; i < px.length; ++i) {
            path.lineTo(px[i], py[i]);
        }
        path.close();
        canvas.drawPath(path, this.paint);
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
    }

    public void drawRectOutline(int x, int y, int w, int h) {
        paint.setStyle(Paint.Style.STROKE);
        canvas.drawRect(x, y, x + w, y + h, this.paint);
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
    }

    public void drawRoundRectOutline(int x, int y, int w, int h, int rx, int ry) {
        paint.setStyle(Paint.Style.STROKE);
        canvas.drawRoundRect(new RectF(x, y, x + w, y + h), rx, ry, this.paint);
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
    }

    /**
     * Same two-pass outline as drawTextWithOutlineWidth, but x and y are the text's left edge and
     * baseline rather than its center.
     */
    public void drawStrokedTextAt(String text, int x, int y, RgbColor fillColor, RgbColor outlineColor, int outlineWidth) {
        this.paint.setColor(outlineColor.getColor());
        float saved = paint.getStrokeWidth();
        this.paint.setStrokeWidth(outlineWidth);
        this.paint.setStyle(Paint.Style.STROKE);
        canvas.drawText(text, x, y, this.paint);

        this.paint.setColor(fillColor.getColor());
        this.paint.setStyle(Paint.Style.FILL);
        this.paint.setStrokeWidth(saved);
        canvas.drawText(text, x, y, this.paint);
        this.paint.setStyle(Paint.Style.FILL_AND_STROKE);

    }

    public void drawText(String text, int x, int y) {
        canvas.drawText(text, x, y, this.paint);
    }

    public void drawText(String text, int x, int y, RgbColor fillColor, RgbColor outlineColor, int outlineWidth) {
        drawStrokedTextAt(text, x, y, fillColor, outlineColor, outlineWidth);
    }

    public void fillArc(int x, int y, int w, int h, int startDeg, int arcDeg) {
        paint.setStyle(Paint.Style.FILL);
        canvas.drawArc(new RectF(x, y, x + w, y + h), -startDeg, -arcDeg, true, this.paint);
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
    }

    public void fillOval(int x, int y, int w, int h) {
        paint.setStyle(Paint.Style.FILL);
        canvas.drawOval(new RectF(x, y, x + w, y + h), this.paint);
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
    }

    /**
     * The path is left open; filling still treats it as closed.
     */
    public void fillPolygon(int[] px, int[] py) {
        paint.setStyle(Paint.Style.FILL);
        Path path = new Path();
        path.moveTo(px[0], py[0]);
        for (int i = 1; i < px.length; ++i) {
            path.lineTo(px[i], py[i]);
        }
        canvas.drawPath(path, this.paint);
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
    }

    /**
     * points[0] holds x values and points[1] the matching y values, so both rows must be at least
     * as long as points[0].
     */
    public void fillPolygonFromPairs(int[][] points) {
        paint.setStyle(Paint.Style.FILL);
        Path path = new Path();
        path.moveTo(points[0][0], points[1][0]);
        for (int i = 1; i < points[0].length; ++i) {
            path.lineTo(points[0][i], points[1][i]);
        }
        canvas.drawPath(path, this.paint);
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
    }

    public void fillRect(int x, int y, int w, int h) {
        paint.setStyle(Paint.Style.FILL);
        canvas.drawRect(x, y, x + w, y + h, this.paint);
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
    }

    public void fillRoundRect(int x, int y, int w, int h, int rx, int ry) {
        paint.setStyle(Paint.Style.FILL);
        canvas.drawRoundRect(new RectF(x, y, x + w, y + h), rx, ry, this.paint);
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
    }

    public Canvas getCanvas() {
        return canvas;
    }

    public int getDescent() {
        Paint.FontMetrics fm = this.paint.getFontMetrics();
        return (int) fm.descent;
    }

}
