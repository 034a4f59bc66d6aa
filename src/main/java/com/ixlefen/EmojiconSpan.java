/*
 * Draws an emoji as a span whose drawable is loaded on first use and then cached for the span's
 * life. The constructor picks the source: a file or asset path, or a packed-art id that
 * ImageLoader resolves.
 */
package com.ixlefen;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.text.style.DynamicDrawableSpan;

import com.qihoo.gamecenter.sdk.wukong.image.ImageLoader;
import com.qihoo.gamecenter.sdk.wukong.utils.WukongLog;

import java.io.InputStream;

/**
 * An emoji or gift face drawn in text, size by size pixels: from an asset, from a file (the
 * resource zip), or from the plug-in's packed art.
 */
public class EmojiconSpan extends DynamicDrawableSpan {

	private final Context context;
	private final String assetPath;
	private final String filePath;
	private final int res;
	private final int size;
	private Drawable drawable;

	public EmojiconSpan(Context context, String assetPath, String filePath, int size, int verticalAlignment) {
		super(verticalAlignment);
		this.context = context;
		this.assetPath = assetPath;
		this.filePath = filePath;
		this.res = 0;
		this.size = size;
	}

	/**
	 * Both paths are set empty so that getDrawable's isEmpty checks skip them and it loads res.
	 */
	public EmojiconSpan(Context context, int res, int size, int verticalAlignment) {
		super(verticalAlignment);
		this.context = context;
		this.assetPath = "";
		this.filePath = "";
		this.res = res;
		this.size = size;
	}

	@Override
	public Drawable getDrawable() {
		// A failed load leaves drawable null, so the next call tries again.
		if (drawable == null) {
			try {
				// A file path wins over an asset path, and packed art is used only when both are
				// empty.
				if (!TextUtils.isEmpty(filePath)) {
					drawable = Drawable.createFromPath(filePath);
				} else if (!TextUtils.isEmpty(assetPath)) {
					InputStream in = context.getAssets().open(assetPath);
					drawable = Drawable.createFromStream(in, assetPath);
					in.close();
				} else {
					drawable = ImageLoader.getInstance(context).getDrawable(res);
				}
			} catch (Exception e) {
				WukongLog.error("EmojiconSpan", filePath + assetPath + res, e);
			}
			if (drawable != null) {
				// DynamicDrawableSpan takes the span's width from these bounds, so the face fills
				// a square of size pixels.
				drawable.setBounds(0, 0, size, size);
			}
		}
		return drawable;
	}
}
