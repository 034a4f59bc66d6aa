/*
 * Caps cached bitmaps by their pixel bytes rather than by count.
 */
package com.qihoo.gamecenter.sdk.common.drawable;

import android.graphics.Bitmap;
import android.util.LruCache;

/** Decoded bitmaps by key, up to a total size in bytes; the least recently used go first. */
public class BitmapCache extends LruCache<String, Bitmap> {

	public BitmapCache(int maxBytes) {
		super(maxBytes);
	}

	@Override
	protected int sizeOf(String key, Bitmap bitmap) {
		// Example: a 100 by 100 ARGB_8888 bitmap counts 40000 bytes against maxBytes.
		return bitmap.getByteCount();
	}
}
