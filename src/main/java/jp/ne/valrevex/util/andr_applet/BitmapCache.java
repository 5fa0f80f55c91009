/*
 * Loads bitmaps from app resources and cuts sprite sheets into grids of clipped frames. Decoded
 * results are kept in two static maps keyed by strings: single bitmaps under the resource id, and
 * frame grids under a key built from the id and the clip rectangle. init must run first, because
 * it creates both maps and records the Resources used for decoding. loadImages checks the cache
 * through buildKey, contains and getArray, or on a miss calls loadBitmap and putArray, then wraps
 * each frame in a fresh BitmapImage. clear recycles everything cached, so images handed out
 * earlier are left holding recycled bitmaps.
 */
package jp.ne.valrevex.util.andr_applet;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.lang.reflect.Array;
import java.util.HashMap;
import java.util.Map;

public final class BitmapCache  {
	public static void clear() {
		for (Bitmap bitmap : bitmaps.values()) {
			if (bitmap != null) bitmap.recycle();
		}
		bitmaps.clear();

		for (Bitmap[][] array : bitmapArrays.values()) {
			if (array != null) {
				for (int i = array.length - 1; i >= 0; i--) {
					for (int j = array[i].length - 1; j >= 0; j--) {
						array[i][j].recycle();
					}
				}
			}
		}
		bitmapArrays.clear();
	}

	public static BitmapCache getInstance() {
		if (instance == null) {
			instance = new BitmapCache();
		}
		return instance;
	}

	public static void init(Resources pResources) {
		// Every other method depends on the maps created here, and calling init again starts over
		// with empty maps and a new instance.
		bitmaps = new HashMap<String, Bitmap>();
		bitmapArrays = new HashMap<String, Bitmap[][]>();
		clear();
		resources = pResources;
		instance = new BitmapCache();
	}

	public void put(String pKey, Bitmap pBitmap) {
		bitmaps.put(pKey, pBitmap);
	}

	public void putArray(String pKey, Bitmap[][] pBitmap) {
		bitmapArrays.put(pKey, pBitmap);
	}

	public Bitmap get(String pKey) {
		return bitmaps.get(pKey);
	}

	public Bitmap[][] getArray(String pKey) {
		return bitmapArrays.get(pKey);
	}

	/**
	 * Example: id 7 with a clip at 0,0 sized 32 by 32 gives "7_0_0_32_32".
	 */
	public String buildKey(int pId, int pClipX, int pClipY, int pClipWidth, int pClipHeight) {
		StringBuilder sb = new StringBuilder();
		sb.append(pId).append("_").append(pClipX).append("_").append(pClipY).append("_").append(pClipWidth).append("_")
				.append(pClipHeight);

		return sb.toString();
	}

	public boolean contains(String pKey) {
		return (bitmaps.containsKey(pKey)) || (bitmapArrays.containsKey(pKey));
	}

	public boolean isEnabled() {
		return enabled;
	}

	public Bitmap loadBitmap(int pId) {
		return loadBitmap(pId, enabled);
	}

	public Bitmap loadBitmap(int pId, boolean pSave) {
		// Single bitmaps are keyed by the bare decimal id, e.g. "7", so they never collide with
		// grid keys, which always contain underscores.
		if ((pSave) && (bitmaps.containsKey("" + pId))) {
			return bitmaps.get("" + pId);
		}
		BitmapFactory.Options opt = new BitmapFactory.Options();
		// With inScaled false the bitmap keeps the file's pixel size without density scaling, so
		// clip coordinates match the source image.
		opt.inScaled = false;

		Bitmap bitmap = BitmapFactory.decodeResource(resources, pId, opt);
		if (bitmap == null) {
			// If decodeResource yields null, the raw resource stream is decoded as a second
			// attempt with the same options.
			bitmap = BitmapFactory.decodeStream(resources.openRawResource(pId), null, opt);
		}
		if (pSave) {
			bitmaps.put("" + pId, bitmap);
		}

		return bitmap;
	}

	public final BitmapImage[][] loadImages(int pId, int pX, int pY, int pW, int pH) {
		return loadImages(pId, pX, pY, pW, pH, -1, -1, null);
	}

	public final BitmapImage[][] loadImages(int pId, int pSrcX, int pSrcY, int pClipW, int pClipH, int pFrameX,
			int pFrameY, BitmapImage[][] pDst) {
		Bitmap[][] array = null;
		String key = buildKey(pId, pSrcX, pSrcY, pClipW, pClipH);
		// On a hit the stored grid is reused and pFrameX and pFrameY are ignored.
		if ((enabled) && (contains(key))) {
			array = getArray(key);
		} else {
			// The whole sheet is loaded without caching, because only its clipped frames are kept.
			Bitmap image = loadBitmap(pId, false);
			if (pFrameX == -1) {
				// A value of -1 means as many whole clips as fit: a 100-pixel-wide sheet with
				// 32-pixel clips gives 3 columns, and the last 4 pixels go unused.
				pFrameX = image.getWidth() / pClipW;
			}
			if (pFrameY == -1) {
				pFrameY = image.getHeight() / pClipH;
			}
			array = (Bitmap[][]) Array.newInstance(Bitmap.class, new int[] { pFrameY, pFrameX });
			for (int y = 0; (y < pFrameY) && (y < array.length); y++) {
				for (int x = 0; (x < pFrameX) && (x < array[y].length); x++) {
					array[y][x] = Bitmap.createBitmap(image, pSrcX + pClipW * x, pSrcY + pClipH * y, pClipW, pClipH);
				}
			}
			// Bitmap.createBitmap may return the source itself when a clip covers the whole image,
			// so the sheet is recycled only when the grid has more than one frame.
			if ((1 < pFrameX) || (1 < pFrameY)) {
				image.recycle();
			}
			if (enabled) {
				putArray(key, array);
			}
		}

		BitmapImage[][] dst;
		if (pDst == null) {
			// A new grid takes its row count from the cached grid and its column count from that
			// grid's first row; a supplied pDst keeps its own size, which must not exceed the
			// grid.
			dst = (BitmapImage[][]) Array.newInstance(BitmapImage.class, new int[] { array.length, array[0].length });
		} else {
			dst = pDst;
		}
		for (int y = 0; y < dst.length; y++) {
			for (int x = 0; x < dst[y].length; x++) {
				// Each wrapper is new but shares the cached frame bitmap, and its name adds row
				// and column to the key, e.g. "7_0_0_32_32_1_2".
				dst[y][x] = new BitmapImage(key + "_" + y + "_" + x, array[y][x]);
			}
		}

		return dst;
	}

	public final BitmapImage[][] loadImagesByName(String pName, int pX, int pY, int pW, int pH) {
		int id = getRawResourceId(pName);
		// getIdentifier returns 0 when no raw resource has that name, and that is passed on as a
		// null result.
		if (id == 0) {
			return null;
		}

		return loadImages(id, pX, pY, pW, pH);
	}

	private int getRawResourceId(String pName) {
		String name = pName;
		// Only the last extension is removed: "hero.png" becomes "hero" and "a.b.png" becomes
		// "a.b".
		if (name.contains(".")) {
			int pos = name.lastIndexOf(".");
			name = name.substring(0, pos);
		}

		// GameContext's game must already be set, because the Resources and package name come from
		// its activity.
		Activity activity = GameContext.getGame().getActivity();
		Resources res = activity.getResources();
		String packageName = activity.getPackageName();

		return res.getIdentifier(name, "raw", packageName);
	}

	private static BitmapCache instance = null;
	/**
	 * This is an instance field that is only read here; it decides whether loads check and fill
	 * the static maps.
	 */
	private boolean enabled = true;
	private static Map<String, Bitmap> bitmaps;
	private static Map<String, Bitmap[][]> bitmapArrays;
	private static Resources resources;
}
