/*
 * Holds user cookies, qid and access token in static fields for the whole process. Every method is
 * synchronized on the class, so calls from different threads do not interleave, and resetUserInfo
 * clears all three values.
 */
package com.qihoo.gamecenter.sdk.wukong.userinfo;

import com.qihoo.gamecenter.sdk.wukong.utils.WukongLog;
import com.qihoo.sdkplugging.host.PluggingCommandDef;
import com.qihoo.sdkplugging.plugging.ApkPluggingWorker;

public class WukongUserInfo {
	
	private static String cookies = null;
	private static String qid = null;
	private static String accessToken = null;
	
	public static synchronized void resetUserInfo(){
		WukongLog.logWithTag("WukongUserInfo", "resetUserInfo");
		cookies = null;
		qid = null;
		accessToken = null;
	}
	
	public static synchronized void setCookies(String cookies) {
		// Only whether cookies are present is logged, not their value.
		WukongLog.logWithTag("WukongUserInfo", "setCookies hasCookies=" + (cookies != null));
		WukongUserInfo.cookies = cookies;
	}

	public static synchronized String getCookies() {
		WukongLog.logWithTag("WukongUserInfo", "getCookies hasCookies=" + (cookies != null));
		// The host is asked first; a non-null answer is returned as a String, and the cookies
		// stored through setCookies serve only as the fallback.
		Object result = ApkPluggingWorker.getInstance().doHostCallback(PluggingCommandDef.COMMAND_ID_GETUSERQT, null);
		if (null != result) {
			return (String) result;
		} else {
			return cookies;
		}
	}
	
	public static synchronized void setQid(String qid) {
		WukongLog.logWithTag("WukongUserInfo", "setQid qid=" + qid);
		WukongUserInfo.qid = qid;
	}
	
	public static synchronized String getQid() {
		WukongLog.logWithTag("WukongUserInfo", "getQid sQid=" + qid);
		return qid;
	}

	/**
	 * @param accessToken the accessToken to set
	 */
	public static synchronized void setAccessToken(String accessToken) {
		WukongLog.logWithTag("WukongUserInfo", "setAccessToken hasToken=" + (accessToken != null));
		WukongUserInfo.accessToken = accessToken;
	}
}
