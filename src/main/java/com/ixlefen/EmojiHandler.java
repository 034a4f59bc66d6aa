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
		
		Pattern pattern = Pattern.compile("(\\#\\$face_)\\d{2}(\\$\\#)");
		Matcher matcher = pattern.matcher(text);
		while (matcher.find()) {
			String name = matcher.group();

			String k = name.substring("#$".length(), name.length() - "$#".length());
			String path = getCachedPath(context, "face/" + k + ".png");
			String defaultPath = "360sdk_res_icons/face/" + k + ".png";
			
			EmojiconSpan h = null;
			
			if(!TextUtils.isEmpty(path)){
				WukongLog.log("EmojiconHandlerEx", "[addEmojisEx] Emojis CachePath=" + path);
				h = new EmojiconSpan(context, "", path, emojiSize, 0);
			}else if(isAssetExists(context, defaultPath)){
				WukongLog.log("EmojiconHandlerEx", "[addEmojisEx] Emojis AssertPath=" + defaultPath);
				h = new EmojiconSpan(context, defaultPath, "", emojiSize, 0);
			}else{
				WukongLog.log("EmojiconHandlerEx", "[addEmojisEx] Emojis default");
				// built-in default face drawable
				h = new EmojiconSpan(context, 4195186, emojiSize, 0);
			}
			
			if(h != null)
			text.setSpan(h, matcher.start(), matcher.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		
		addGiftEmojis(context, text, emojiSize);
	}
	
	public static boolean isAssetExists(Context paramContext, String paramString){
		boolean flag = false;
		if(!TextUtils.isEmpty(paramString) && paramContext != null){
			try{
				AssetManager am = paramContext.getAssets();
				if(am != null){
					InputStream is = am.open(paramString);
					if(is != null){
						is.close();
						flag = true;
					}
				}
			}catch(Exception localException){
				localException.printStackTrace();
			}
		}
		
		return flag;
	}
	
	public static String getCachedPath(Context paramContext, String paramString){
		String paramString1 = "";
		if(!TextUtils.isEmpty(paramString) && paramContext != null){
			try{
				paramString1 = ZipUtils.getPngDir(paramContext);
				if(!TextUtils.isEmpty(paramString1)){
					paramString1 = paramString1 + File.separator + paramString;
					File localFile=new File(paramString1);
					if(!localFile.exists()){
						paramString1 = "";
					}
				}else{
					paramString1 = "";
				}
			}catch(Exception localException){
				localException.printStackTrace();
				paramString1 = "";
			}
		}
		
		return paramString1;
	}
	
	public static void addGiftEmojis(Context context, Spannable text, int emojiSize) {
		if (text == null || context == null) {
			return;
		}
		
		Pattern pattern = Pattern.compile("(\\#\\$gift_)\\d{2}(\\$\\#)");
		Matcher matcher = pattern.matcher(text);
		while (matcher.find()) {
			String name = matcher.group();

			String k = name.substring("#$".length(), name.length() - "$#".length());
			String path = getCachedPath(context, "gift/" + k + ".png");
			String defaultPath = "360sdk_res_icons/gift/" + k + ".png";
			
			EmojiconSpan h = null;
			
			if(!TextUtils.isEmpty(path)){
				WukongLog.log("EmojiconHandlerEx", "[addEmojisExForGift] Emojis CachePath=" + path);
				h = new EmojiconSpan(context, "", path, emojiSize, 0);
			}else if(isAssetExists(context, defaultPath)){
				WukongLog.log("EmojiconHandlerEx", "[addEmojisExForGift] Emojis AssertPath=" + defaultPath);
				h = new EmojiconSpan(context, defaultPath, "", emojiSize, 0);
			}else{
				WukongLog.log("EmojiconHandlerEx", "[addEmojisExForGift] Emojis default");
				// built-in default gift drawable
				h = new EmojiconSpan(context, 4195191, emojiSize, 0);
			}
			
			if(h != null)
			text.setSpan(h, matcher.start(), matcher.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
	}

}
