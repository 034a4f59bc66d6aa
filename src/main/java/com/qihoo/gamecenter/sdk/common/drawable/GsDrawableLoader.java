/*
 * Loads images packed into a single asset file, where an int resource code selects both the entry
 * and the density it was stored at. Each loadDrawable overload decodes the flag bits of res using
 * the mask and shift order that initDensity chose for the screen. It then reads the entry's byte
 * range from an offset table at the start of the asset and decodes it with density scaling.
 * Decoded bitmaps are cached by asset name plus entry index and are wrapped as a NinePatchDrawable
 * or a BitmapDrawable. initDensity runs lazily on the first load, while sTargetDensity is still 0.
 */
package com.qihoo.gamecenter.sdk.common.drawable;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.util.DisplayMetrics;

import com.qihoo.gamecenter.sdk.common.util.Logger;

import java.io.DataInputStream;

public class GsDrawableLoader {

	private static int sDensityMask = 0;
	private static int sTargetDensity = 0;
	private static int[] sDensityShifts;
	private static BitmapCache sBitmapCache = null;

	// Reads a little-endian int
	private static int readIntLE(byte[] chunk, int bOff) {
		// Bytes are combined low to high, so 10 00 00 00 gives 16; the top byte needs no mask
		// because its sign bits shift out past bit 31.
		return (chunk[bOff + 0] & 0xFF) | (chunk[bOff + 1] & 0xFF) << 8 | (chunk[bOff + 2] & 0xFF) << 16 | chunk[bOff + 3] << 24;
	}

	public static Drawable loadDrawable(Context context, String src, int res) {
		// A res of 0 means no image.
		if (res == 0)
			return null;
		if (sTargetDensity == 0) {
			initDensity(context);
		}
		DataInputStream dataInputStream = null;

		int index = 0;
		int dens = 240;
		boolean out = false;

		// The low 16 bits of res hold the image index, the bits above flag the densities the image exists in
		for (int j = 0; j < sDensityShifts.length; ++j) {
			int tempDensityMask;
			if (sDensityShifts[j] > 0)
				tempDensityMask = sDensityMask >> sDensityShifts[j] * 4;
			else {
				tempDensityMask = sDensityMask << -sDensityShifts[j] * 4;
			}
			// Each shift moves the mask to another density slot, and the extra 16 bits place it
			// above the index. Slots are tried in the order initDensity listed them, and the first
			// one whose flag bits are all set in res wins. If none matches, index stays 0, dens
			// stays 240 and out stays false.
			int i = tempDensityMask << 16;

			if ((i & res) != i)
				continue;
			int baseIndex = res & 0xFFFF;
			int k;
			// The nibble holding the matched flag fixes the source density: bits 24–27 mean 320
			// dpi, 20–23 mean 480, 16–19 mean 640, and anything else is taken from the top nibble
			// at 240.
			if ((i & 0xF000000) == i) {
				k = res >> 24;
				dens = 320;
			} else if ((i & 0xF00000) == i) {
				k = res >> 20;
				dens = 480;
			} else if ((i & 0xF0000) == i) {
				k = res >> 16;
				dens = 640;
			} else {
				k = res >> 28;
				dens = 240;
			}
			// The low two bits of that nibble add 0–3 to the base index and bit 3 marks a
			// nine-patch; for example baseIndex 5 with k & 3 equal to 2 selects entry 7.
			int imgIndex = k & 3;
			index = baseIndex + imgIndex;
			out = (k & 8) == 8;
			break;
		}

		// A cache hit skips all asset I/O.
		Bitmap bitmap = sBitmapCache.get(src + index);
		Drawable drawable = null;
		if (bitmap == null) {
			try {
				dataInputStream = new DataInputStream(context.getAssets().open(src));
				// The asset starts with a table of offsets; entries index and index + 1 bound the image data
				int tableOffset = index * 4;
				dataInputStream.skip(tableOffset);
				int from = dataInputStream.readInt();
				int to = dataInputStream.readInt();
				// Entry 7 reads offsets at bytes 28 and 32; with from 100 and to 350 the image is
				// 250 bytes, and the next skip moves 100 - 36 = 64 bytes.
				int length = to - from;

				// The two readInt calls already advanced the stream to tableOffset + 8.
				dataInputStream.skip(from - (tableOffset + 8));

				byte[] imageBytes = new byte[length];
				int readCount = 0;
				// read may return fewer bytes than asked, so the loop keeps filling until length
				// bytes arrive or the stream ends.
				while (true) {
					int count = dataInputStream.read(imageBytes, readCount, length - readCount);
					if (-1 == count) {
						break;
					}
					readCount += count;
					if (readCount == length) {
						break;
					}
				}

				BitmapFactory.Options options = new BitmapFactory.Options();
				// BitmapFactory scales from inDensity to inTargetDensity, so an image stored at
				// 240 dpi decodes at twice its pixel size on a 480 dpi screen.
				options.inTargetDensity = sTargetDensity;
				options.inDensity = dens;
				bitmap = BitmapFactory.decodeByteArray(imageBytes, 0, length, options);
				if (bitmap == null) {
					return null;
				}
				sBitmapCache.put(src + index, bitmap);
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			} finally {
				try {
					if (null != dataInputStream) {
						dataInputStream.close();
					}
				} catch (Exception e) {
					Logger.error("GSDrawable", e.toString());
				}
			}
		}

		if (out) {
			byte[] chunk = bitmap.getNinePatchChunk();
			Rect rect = new Rect();
			readNinePatchPadding(chunk, rect);
			drawable = new NinePatchDrawable(context.getResources(), bitmap, chunk, rect, null);
		} else {
			drawable = new BitmapDrawable(context.getResources(), bitmap);
		}

		return drawable;
	}

	/**
	 * Same lookup and decoding as the other overload, but reads from the given AssetManager and
	 * also returns null when it is null; the cache is shared, so either overload can hit bitmaps
	 * the other loaded.
	 */
	@SuppressWarnings("resource")
	public static Drawable loadDrawable(Context context, String src, int res, AssetManager assets) {
		if ((res == 0) || (assets == null)) {
			return null;
		}
		if (sTargetDensity == 0) {
			initDensity(context);
		}
		DataInputStream dataInputStream = null;

		int index = 0;
		int dens = 240;
		boolean out = false;
		for (int j = 0; j < sDensityShifts.length; ++j) {
			int tempDensityMask;
			if (sDensityShifts[j] > 0)
				tempDensityMask = sDensityMask >> sDensityShifts[j] * 4;
			else {
				tempDensityMask = sDensityMask << -sDensityShifts[j] * 4;
			}
			int i = tempDensityMask << 16;
			if ((i & res) != i)
				continue;
			int baseIndex = res & 0xFFFF;
			int k;
			if ((i & 0xF000000) == i) {
				k = res >> 24;
				dens = 320;
			} else if ((i & 0xF00000) == i) {
				k = res >> 20;
				dens = 480;
			} else if ((i & 0xF0000) == i) {
				k = res >> 16;
				dens = 640;
			} else {
				k = res >> 28;
				dens = 240;
			}

			int imgIndex = k & 3;
			index = baseIndex + imgIndex;
			out = (k & 8) == 8;
			break;
		}
		Bitmap bitmap = sBitmapCache.get(src + index);
		Drawable drawable = null;
		if (bitmap == null) {
			try {
				dataInputStream = new DataInputStream(assets.open(src));
				int tableOffset = index * 4;
				dataInputStream.skip(tableOffset);
				int from = dataInputStream.readInt();
				int to = dataInputStream.readInt();
				int length = to - from;

				dataInputStream.skip(from - (tableOffset + 8));

				byte[] imageBytes = new byte[length];
				int readCount = 0;
				while (true) {
					int count = dataInputStream.read(imageBytes, readCount, length - readCount);
					if (-1 == count) {
						break;
					}
					readCount += count;
					if (readCount == length) {
						break;
					}
				}

				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inTargetDensity = sTargetDensity;
				options.inDensity = dens;
				bitmap = BitmapFactory.decodeByteArray(imageBytes, 0, length, options);
				if (bitmap == null) {
					return null;
				}
				sBitmapCache.put(src + index, bitmap);
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			} finally {
				try {
					if (null != dataInputStream) {
						dataInputStream.close();
					}
				} catch (Exception e) {
					Logger.error("GSDrawable", e.toString());
				}
			}
		}

		if (out) {
			byte[] chunk = bitmap.getNinePatchChunk();
			Rect rect = new Rect();
			readNinePatchPadding(chunk, rect);
			drawable = new NinePatchDrawable(context.getResources(), bitmap, chunk, rect, null);
		} else {
			drawable = new BitmapDrawable(context.getResources(), bitmap);
		}

		return drawable;
	}

	/**
	 * Sets the target density from the display dpi and picks the mask and slot order for that dpi;
	 * an unlisted dpi uses the 240 mask with its own order. The cache is created only once and
	 * kept across later calls.
	 */
	public static void initDensity(Context context) {
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();

		sTargetDensity = metrics.densityDpi;
		int densityDpi = sTargetDensity;
		switch (densityDpi) {
		case 120:
			sDensityMask = 4194304;
			sDensityShifts = new int[] { 2, 3, 4, 5 };

			break;
		case 160:
			sDensityMask = 262144;
			sDensityShifts = new int[] { 1, 2, 3, 4 };
			break;
		case 240:
			sDensityMask = 16384;
			sDensityShifts = new int[] { 0, 1, 2, 3 };

			break;
		case 320:
			sDensityMask = 1024;
			sDensityShifts = new int[] { 0, -1, 1, 2 };
			break;
		case 480:
			sDensityMask = 64;
			sDensityShifts = new int[] { 0, -2, -1, 1 };
			break;
		case 640:
			sDensityMask = 4;
			sDensityShifts = new int[] { 0, -3, -2, -1 };
			break;
		default:
			sDensityMask = 16384;
			sDensityShifts = new int[] { 0, 2, 1, 3 };
		}
		if (sBitmapCache == null) {
			long threshold = Runtime.getRuntime().maxMemory();

			// The capacity passed in is the maximum heap, cast to int, divided by three.
			sBitmapCache = new BitmapCache((int) threshold / 3);
		}
	}

	/**
	 * Reads four little-endian ints at byte offsets 12, 16, 20 and 24 of the nine-patch chunk as
	 * the left, right, top and bottom padding.
	 */
	public static void readNinePatchPadding(byte[] chunk, Rect outPadding) {
		outPadding.left = readIntLE(chunk, 12);
		outPadding.right = readIntLE(chunk, 16);
		outPadding.top = readIntLE(chunk, 20);
		outPadding.bottom = readIntLE(chunk, 24);
	}
}
