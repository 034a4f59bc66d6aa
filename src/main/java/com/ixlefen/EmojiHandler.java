/*
 * Turns face and gift markers in a Spannable into image spans. Each marker with exactly two digits
 * is looked up first as a PNG in the extracted cache directory, then as a bundled asset, and
 * finally falls back to a built-in default drawable. Each span covers exactly the marker's
 * characters. addEmojis handles faces and then calls addGiftEmojis, so one call covers both kinds.
 */
package com.ixlefen;

import android.content.Context;
import android.content.res.AssetManager;
import android.text.Spannable;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.wukong.utils.WukongLog;
import com.qihoo.gamecenter.sdk.wukong.utils.ZipUtils;

import java.io.File;
import java.io.InputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class EmojiHandler {

	public static void addEmojis(Context context, Spannable text, int emojiSize) {
		if (text == null || context == null) {
			return;
		}
		
		// Example: #$face_07$# matches, and stripping the two-character delimiters leaves face_07,
		// which is looked up as face/face_07.png; #$face_123$# does not match.
		Pattern pattern = Pattern.compile("(\\#\\$face_)\\d{2}(\\$\\#)");
		Matcher matcher = pattern.matcher(text);
		while (matcher.find()) {
			String name = matcher.group();

			String faceName = name.substring("#$".length(), name.length() - "$#".length());
			String path = getCachedPath(context, "face/" + faceName + ".png");
			String defaultPath = "360sdk_res_icons/face/" + faceName + ".png";
			
			EmojiconSpan span = null;
			
			// The cached file wins over the asset; the two constructor calls differ in which path
			// argument is filled in.
			if(!TextUtils.isEmpty(path)){
				WukongLog.log("EmojiconHandlerEx", "[addEmojisEx] Emojis CachePath=" + path);
				span = new EmojiconSpan(context, "", path, emojiSize, 0);
			}else if(isAssetExists(context, defaultPath)){
				WukongLog.log("EmojiconHandlerEx", "[addEmojisEx] Emojis AssertPath=" + defaultPath);
				span = new EmojiconSpan(context, defaultPath, "", emojiSize, 0);
			}else{
				WukongLog.log("EmojiconHandlerEx", "[addEmojisEx] Emojis default");
				// built-in default face drawable
				span = new EmojiconSpan(context, 4195186, emojiSize, 0);
			}
			
			if(span != null)
			text.setSpan(span, matcher.start(), matcher.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		
		addGiftEmojis(context, text, emojiSize);
	}
	
	/**
	 * Tests existence by opening the asset and closing it at once; a missing asset throws, the
	 * trace is printed, and the result is false.
	 */
	public static boolean isAssetExists(Context context, String assetPath){
		boolean exists = false;
		if(!TextUtils.isEmpty(assetPath) && context != null){
			try{
				AssetManager am = context.getAssets();
				if(am != null){
					InputStream is = am.open(assetPath);
					if(is != null){
						is.close();
						exists = true;
					}
				}
			}catch(Exception e){
				e.printStackTrace();
			}
		}
		
		return exists;
	}
	
	/**
	 * Joins relativePath to the ZipUtils PNG directory and returns the path only if that file
	 * exists; otherwise, or on an exception, it returns an empty string, which callers read as not
	 * cached.
	 */
	public static String getCachedPath(Context context, String relativePath){
		String path = "";
		if(!TextUtils.isEmpty(relativePath) && context != null){
			try{
				path = ZipUtils.getPngDir(context);
				if(!TextUtils.isEmpty(path)){
					path = path + File.separator + relativePath;
					File file=new File(path);
					if(!file.exists()){
						path = "";
					}
				}else{
					path = "";
				}
			}catch(Exception e){
				e.printStackTrace();
				path = "";
			}
		}
		
		return path;
	}
	
	/**
	 * Uses the same three-step lookup for gift markers under gift/ paths, and can also be called
	 * on its own.
	 */
	public static void addGiftEmojis(Context context, Spannable text, int emojiSize) {
		if (text == null || context == null) {
			return;
		}
		
		Pattern pattern = Pattern.compile("(\\#\\$gift_)\\d{2}(\\$\\#)");
		Matcher matcher = pattern.matcher(text);
		while (matcher.find()) {
			String name = matcher.group();

			String faceName = name.substring("#$".length(), name.length() - "$#".length());
			String path = getCachedPath(context, "gift/" + faceName + ".png");
			String defaultPath = "360sdk_res_icons/gift/" + faceName + ".png";
			
			EmojiconSpan span = null;
			
			if(!TextUtils.isEmpty(path)){
				WukongLog.log("EmojiconHandlerEx", "[addEmojisExForGift] Emojis CachePath=" + path);
				span = new EmojiconSpan(context, "", path, emojiSize, 0);
			}else if(isAssetExists(context, defaultPath)){
				WukongLog.log("EmojiconHandlerEx", "[addEmojisExForGift] Emojis AssertPath=" + defaultPath);
				span = new EmojiconSpan(context, defaultPath, "", emojiSize, 0);
			}else{
				WukongLog.log("EmojiconHandlerEx", "[addEmojisExForGift] Emojis default");
				// built-in default gift drawable
				span = new EmojiconSpan(context, 4195191, emojiSize, 0);
			}
			
			if(span != null)
			text.setSpan(span, matcher.start(), matcher.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
	}

}
