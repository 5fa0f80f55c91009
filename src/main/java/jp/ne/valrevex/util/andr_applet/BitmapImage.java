/*
 * Wraps an Android Bitmap with a display size and an alpha used by GraphicsPainter.drawImage. Images
 * made from a resource are loaded through the shared BitmapCache under a cache key. scaled builds
 * new bitmaps, which are cached under the original key plus a size suffix when caching is on.
 * setSize changes only the size the image is drawn at and leaves the pixels alone.
 */
package jp.ne.valrevex.util.andr_applet;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Matrix;

public class BitmapImage {

  private String cacheKey;
  private Bitmap bitmap;
  private int alpha = 255;
  private int forcedWidth, forcedHeight;

  public BitmapImage(int drawableId) {
    // The resource id turned into text serves as the cache key.
    this.cacheKey = "" + drawableId;
    bitmap = BitmapCache.getInstance().loadBitmap(drawableId);
  }

  public BitmapImage(Bitmap bitmap) {
    this.bitmap = bitmap;
  }

  /**
   * @param name : resource name
   */
  public BitmapImage(String name) {
    // Drops a file extension, so "hero.png" is looked up as raw resource "hero".
    if (name.contains(".")) {
      name = name.substring(0, name.lastIndexOf("."));
    }
    Activity activity = GameContext.getGame().getActivity();
    int resourceId = activity.getResources().getIdentifier(name, "raw",
        activity.getPackageName());
    // A missing resource is reported to GameContext, but loading still goes ahead with id 0.
    if (resourceId == 0) {
      GameContext.getGame().logError(new Exception(
          "Error: SKMImage(): cannot find resId of " + name));
    }
    this.cacheKey = name;
    bitmap = BitmapCache.getInstance().loadBitmap(resourceId);
  }

  public BitmapImage(String key, Bitmap bitmap) {
    this.cacheKey = key;
    this.bitmap = bitmap;
  }

  private String cacheSuffix(int width, int height) {
    return "_" + width + "_" + height;
  }

  public static void preload(String resName) {
  }


  public int getAlpha() {
    return alpha;
  }

  public int getBitmapHeight() {
    return bitmap.getHeight();
  }

  public int getBitmapWidth() {
    return bitmap.getWidth();
  }

  public int getDisplayHeight() {
    return forcedHeight != 0 ? forcedHeight : bitmap.getHeight();
  }

  public Bitmap getBitmap() {
    return bitmap;
  }


  /**
   * For example, key "hero" scaled to 64×32 gives "hero_64_32"; when the cache already holds that
   * key, its bitmap is reused and nothing is rescaled.
   */
  public BitmapImage scaled(int newWidth, int newHeight) {
    String key = this.cacheKey + cacheSuffix(newWidth, newHeight);
    BitmapCache cache = BitmapCache.getInstance();
    if (cache.contains(key)) {
      return new BitmapImage(key, cache.get(key));
    }
    int w = bitmap.getWidth();
    int h = bitmap.getHeight();
    Matrix matrix = new Matrix();
    matrix.postScale((float) newWidth / w, (float) newHeight / h);
    Bitmap bitmap = Bitmap.createBitmap(this.bitmap, 0, 0, w, h, matrix, true);
    if (cache.isEnabled()) cache.put(key, bitmap);
    return new BitmapImage(key, bitmap);
  }

  @Override
  public void finalize() {
    release();
  }

  public int getDisplayWidth() {
    return forcedWidth != 0 ? forcedWidth : bitmap.getWidth();
  }

  /**
   * Drops the bitmap reference only when the key is not held by the cache; images built without a
   * key keep their bitmap.
   */
  public void release() {
    if (bitmap != null && cacheKey != null && !BitmapCache.getInstance().contains(cacheKey)) {
      bitmap = null;
    }
  }

  /**
   * Zero for either value falls back to that dimension of the bitmap.
   */
  public BitmapImage setSize(int newWidth, int newHeight) {
    forcedWidth = newWidth;
    forcedHeight = newHeight;
    return this;
  }


  public void setAlpha(int newValue) {
    this.alpha = newValue;
  }

}
