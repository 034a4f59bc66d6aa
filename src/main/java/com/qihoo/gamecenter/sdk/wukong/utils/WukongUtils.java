/*
 * Static helpers shared by the live-room screens: network checks through ConnectivityManager,
 * login state and login start forwarded to the host app as ApkPluggingWorker commands,
 * cookie-carrying HTTP calls through HttpHelper, and styled chat and gift lines built from a
 * LiveMessage. Login cookies come from WukongUserInfo and are split into an array by splitCookies
 * before each GET or POST. Static fields hold state that every caller shares: nickName,
 * authorNickName, the cookie string read by getTipText and the cached status bar height.
 * createStatusText places its nickname colour through highlightKeywords, while
 * createColoredStatusText sets its spans directly.
 */
package com.qihoo.gamecenter.sdk.wukong.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.Toast;

import com.belsanex.sdk.wukong.live.LiveLog;
import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.gamecenter.sdk.common.http.HttpHelper;
import com.qihoo.gamecenter.sdk.common.stat.StatEventReporter;
import com.qihoo.gamecenter.sdk.common.util.DisplayUtil;
import com.qihoo.gamecenter.sdk.wukong.account.NicknameDialog;
import com.qihoo.gamecenter.sdk.wukong.account.UserInfoRequest;
import com.qihoo.gamecenter.sdk.wukong.cloudcontrol.CloudControl;
import com.qihoo.gamecenter.sdk.wukong.net.LiveMessage;
import com.qihoo.gamecenter.sdk.wukong.userinfo.WukongUserInfo;
import com.qihoo.sdkplugging.host.PluggingCommandDef;
import com.qihoo.sdkplugging.plugging.ApkPluggingWorker;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class WukongUtils {
    /**
     * Cached status bar height in pixels. -1 means not measured yet; any other value, including 0,
     * is returned by getStatusBarHeight without measuring again.
     */
    private static int sStatusBarHeight = -1;
    /**
     * Shared cookie string written by setCookie and read by getTipText for tip type 4.
     */
    private static String sCookie = ""; // cookie
    /**
     * Set by checkNickName to the server's nickname when the logged-in user is not new; it stays
     * null until then.
     */
    public static String nickName = null;

    /** The nickname of the host whose room is open. */
    public static String authorNickName = null;

    public static void setAuthorNickName(String name) {
        authorNickName = name;
    }

    /** The tag room statistics carry: this SDK and its version. */
    public static String getReportTag() {
        return "sdk_" + com.qihoo.gamecenter.sdk.common.SDKVersion.SDK_VERSION_NAME;
    }

    /**
     * Counts below 10000 come back unchanged, and larger ones are divided by 10000 and formatted.
     * Null or empty input is returned as given. Text that Integer.parseInt rejects, such as "12k"
     * or a number past int range, is logged and returned unchanged because formatted still holds
     * the input.
     */
    public static String formatNumericString(String count) {
        if (!TextUtils.isEmpty(count)) {
            String formatted = count;
            try {
                int uid = Integer.parseInt(count);
                if (uid < 10000) {
                    return count;
                }
                formatted = String.format("", ((float) uid / 10000));
                if (formatted.endsWith(".0")) {
                    // String.replace removes every ".0" occurrence in the text, not only the
                    // trailing one.
                    formatted = formatted.replace(".0", "");
                }
                return formatted + "";
            } catch (Throwable e) {
                WukongLog.error("WukongUtils", "formatNumericString (", count, ") error: ", e);
            }
            return formatted;
        }
        return count;
    }

    /**
     * 判断是否连接wifi
     */
    public static boolean isWifiConnected(Context context) {
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
            if (activeNetInfo != null) {
                return activeNetInfo.getType() == ConnectivityManager.TYPE_WIFI;
            }
        } catch (Throwable e) {
            WukongLog.error("WukongUtils", "isWifiConnection error: ", e);
        }
        return false;
    }

    /**
     * 判断是否已登录
     */
    public static boolean isLogined() {
        // The host app answers the login query. A null reply counts as logged out, and a reply
        // that is not a Boolean throws ClassCastException at the cast.
        Object object = ApkPluggingWorker.getInstance().doHostCallback(PluggingCommandDef.COMMAND_ID_IS_LOGINED, null);
        if (object == null) {
            return false;
        }
        boolean flag = (Boolean) object;
        WukongLog.debug("WukongUtils", "isLogined return " + flag);
        return flag;
    }

    /**
     * 判断后台是否允许前端展示广告
     */
    public static boolean isUpdateRequired(Context ctx, String key) {
        // True only when the cloud-control switch for key reads "1" (case ignored) and the
        // configured package name is empty or not installed. A null context or an empty key gives
        // false.
        if (null != ctx && !TextUtils.isEmpty(key)) {
            if (CloudControl.getADOpen(ctx, key).compareToIgnoreCase("1") == 0) {
                String packageName = CloudControl.getADPName(ctx, key);
                if (TextUtils.isEmpty(packageName) || !DisplayUtil.isAppInstalled(ctx, packageName)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 判断一下是否连网，没有就显示一个toast
     */
    public static boolean checkNetworkAndToast(Context ctx) {
        // When no network is found, a short toast is shown at the bottom of the screen. A failure
        // while showing it is logged, and the result is still returned.
        boolean isNetworkAvailable = isNetworkAvailable(ctx);
        if (!isNetworkAvailable) {
            try {
                ToastUtil.show(ctx, "无法连接到网络，请检查您的手机网络设置！", Toast.LENGTH_SHORT | Toast.LENGTH_SHORT,
                        Gravity.BOTTOM);
            } catch (Exception e) {
                WukongLog.error("WukongUtils", "", e);
            }
        }
        return isNetworkAvailable;
    }

    /**
     * 设置横竖屏
     */
    public static void setScreenOrientation(boolean isLandScape, Activity ctx) {
        // On API 9 and above the sensor variants are requested, so the screen can turn to either
        // landscape or either portrait direction. Older releases get the fixed orientation.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            ctx.setRequestedOrientation(isLandScape ? ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
                    : ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        } else {
            ctx.setRequestedOrientation(isLandScape ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                    : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    /**
     * Returns true for full screen mode, judged by the window's FLAG_FULLSCREEN bit (the window may
     * carry other flags too).
     */
    public static boolean isFullScreen(Activity ctx) {
        // A null activity counts as not full screen.
        return ctx != null && (ctx.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0;
    }

    /**
     * 返回用户id。
     */
    public static String getUserId() {
        // Falls back to a new random id on each call while no qid is stored, so repeated calls
        // without a login can return different ids.
        String qid = WukongUserInfo.getQid();
        if (TextUtils.isEmpty(qid)) {
            qid = generateRandomId();
        }
        return qid;
    }

    /**
     * 产生随机id
     */
    public static String generateRandomId() {
        // Math.random() times 100000, truncated, gives 0 to 99999. For example 0.123456 becomes
        // 12345, and the result is "-12345".
        int r = (int) (Math.random() * 100000D);
        return String.valueOf("-" + r);
    }

    /**
     * 获取配置的文字。
     */
    public static String getAppConfig(Context ctx, String promptId) {
        // Returns cloud-configured text for promptId, or an empty string when the context or the
        // id is missing.
        if (null != ctx && !TextUtils.isEmpty(promptId)) {
            return CloudControl.getADText(ctx, promptId);
        }
        return "";
    }

    /**
     * 请求打开相应的插件页面。
     */
    public static void forwardPluginCallback(Context ctx, String promptId) {
        // Looks up the configured URL for promptId and asks the host to open it in a webview.
        // Nothing happens when the context, the id or the URL is missing.
        if (null != ctx && !TextUtils.isEmpty(promptId)) {
            String url = CloudControl.getADUrl(ctx, promptId);
            if (!TextUtils.isEmpty(url)) {
                sendHostCallback(ctx, url);
            }
        }
    }

    /**
     * 判断是否有可用的网络
     */
    public static boolean isNetworkAvailable(final Context ctx) {
        // Unlike isWifiConnected and isMobileConnected, this scans every network the system
        // reports and succeeds on the first one that is connected or connecting. Any exception is
        // swallowed and read as no network.
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) ctx
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectivityManager == null) {
                return false;
            } else {
                NetworkInfo[] networkInfos = connectivityManager.getAllNetworkInfo();
                if (networkInfos != null) {
                    for (NetworkInfo networkInfo : networkInfos) {
                        if (networkInfo.isConnectedOrConnecting()) {
                            return true;
                        }
                    }
                }
            }
        } catch (Throwable e) {
        }
        return false;
    }

    /**
     * 判断是否连接移动网络
     */
    public static boolean isMobileConnected(Context context) {
        // Same active-network test as isWifiConnected, but it matches TYPE_MOBILE.
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
            if (activeNetInfo != null) {
                return activeNetInfo.getType() == ConnectivityManager.TYPE_MOBILE;
            }
        } catch (Throwable e) {
            WukongLog.error("WukongUtils", "isMobileConnection error: ", e);
        }
        return false;
    }

    /**
     * 分割cookie
     */
    public static String[] splitCookies(String cookies) {
        // Drops one trailing semicolon and splits on ";", so "a=1; b=2;" gives ["a=1", " b=2"]
        // with the leading space kept. Null or empty input returns null, not an empty array.
        String[] retCookies = null;
        if (!TextUtils.isEmpty(cookies)) {
            if (cookies.endsWith(";")) {
                cookies = cookies.substring(0, cookies.length() - 1);
            }
            retCookies = cookies.split(";");
        }
        if (retCookies != null) {
            WukongLog.debug("WukongUtils", "getCookieArray count=", retCookies.length);
        }
        return retCookies;
    }

    /**
     * 获取用户登陆的cookie
     */
    public static String[] getLoginCookies() {
        // When no cookie is stored, the split result is null, and that null is passed on to
        // HttpHelper by the request helpers.
        String cookie = WukongUserInfo.getCookies();
        WukongLog.debug("WukongUtils", "getLoginCookieArray cookie empty=" + TextUtils.isEmpty(cookie));
        return splitCookies(cookie);
    }

    /**
     * 带上cookie post提交数据
     */
    public static String postWithCookies(Context ctx, ArrayList mvgParms, String url) {
        // A null context or an empty URL returns null with no request made; otherwise the result
        // is whatever HttpHelper's doPost returns.
        if (null != ctx && !TextUtils.isEmpty(url)) {
            return HttpHelper.getInstance(ctx).doPost(mvgParms, url, WukongUtils.getLoginCookies());
        }
        return null;
    }

    /**
     * 带上用户登陆的cookie获取数据
     */
    public static String requestWithLoginCookies(Context ctx, String url) {
        String result = null;
        // GET counterpart of postWithCookies, with the same null result when the context or URL is
        // missing.
        if (null != ctx && !TextUtils.isEmpty(url)) {
            result = HttpHelper.getInstance(ctx).doGet(url, WukongUtils.getLoginCookies());
        }
        return result;
    }

    /**
     * 发送数据到宿主
     */
    public static void sendHostCallback(Context ctx, String result) {
        // The context is not used; the string is handed to the host as the payload of its
        // open-webview command.
        ApkPluggingWorker.getInstance().doHostCallback(PluggingCommandDef.COMMAND_ID_OPEN_WEBVIEW, result);
    }

    /**
     * 验证登录
     */
    public static boolean ensureLogin(Context ctx, IDispatcherCallback iCallback, String site) {
        // Returns true only when the user is already logged in. Otherwise it starts the host login
        // flow and returns false at once, so the caller must act again after login finishes. A
        // null context returns false and starts no login.
        if (null != ctx) {
            if (!isLogined()) {
                startLogin(ctx, site);
            } else {
                return true;
            }
        }
        return false;
    }

    /**
     * 开启登陆
     */
    public static void startLogin(Context ctx, String source) {
        // Reports a start-login statistics event tagged with source under "from", then asks the
        // host to show its login UI.
        if (null != ctx) {
            HashMap<String, String> infos = new HashMap<String, String>();
            infos.put("from", source);
            StatEventReporter.onEvent(ctx, "360sdk_wukong_start_login", infos);
            ApkPluggingWorker.getInstance().doHostCallback(PluggingCommandDef.COMMAND_ID_START_LOGIN, null);
        }
    }

    /**
     * 检查昵称，新用户弹出昵称设置框
     */
    public static void checkNickName(final Context ctx) {
        // Runs only for a logged-in user, and the server reply arrives later in the callback. A
        // new user gets the nickname dialog, and an existing user's nickname is stored in
        // nickName. A failed reply leaves nickName as it was.
        if (null != ctx && isLogined()) {
            UserInfoRequest.request(ctx, new UserInfoRequest.Callback() {

                @Override
                public void onResult(UserInfoRequest.UserInfo userInfo) {
                    // The reply counts only when errorCode and resultCode are both 0.
                    if (userInfo != null && userInfo.errorCode == 0 && userInfo.resultCode == 0) {
                        WukongLog.debug("WukongUtils", "[checkNickName] UserInfoRequest success");
                        LiveLog.logWithTag("", "isnewuser:" + userInfo.isNewUser() + ",nickname:" + userInfo.nickname);

                        if (userInfo.isNewUser()) {
                            StatEventReporter.onEvent(ctx, "360sdk_wukong_nickname_setting_show");
                            new NicknameDialog(ctx).show();
                        } else {
                            nickName = userInfo.nickname;
                        }
                    } else {
                        WukongLog.debug("WukongUtils", "[checkNickName] UserInfoRequest failed");
                    }
                }
            });
        }
    }

    /**
     * 格式化文字
     */
    @SuppressLint("DefaultLocale")
    public static String formatCount(int count) {
        // Zero gives an empty string, so no count is shown.
        return count == 0 ? "" : String.format("", count);
    }

    /**
     * 创建播放的文字
     */
    public static SpannableStringBuilder createStatusText(Context ctx, int uiType, LiveMessage msg, boolean isHighlight) {
        // Only uiType 3 reads msg: type 1 is a chat line and type 206 a gift line. Any other
        // uiType becomes fixed tip text from getTipText. Null is returned for a null context, a
        // null msg, another message type, or a chat or gift message without its user or gift.
        SpannableStringBuilder stringBuilder = null;
        if (ctx != null) {
            String tip;
            if (uiType == 3) {
                if (msg != null) {
                    if (msg.type == 1) {
                        if (msg.user != null) {
                            tip = msg.user.nickName;
                            if (TextUtils.isEmpty(tip)) {
                                // The literal text "null" stands in when the sender has no
                                // nickname.
                                tip = "null";
                            }
                            if (isHighlight) {
                                // The nickname is the only keyword, and color -1 means every
                                // keyword gets the span, so only the name at the start is
                                // coloured, not the message content.
                                stringBuilder = highlightKeywords(ctx, tip + "  " + msg.content, 0xFF3D74C8, -1,
                                        tip);
                            } else {
                                stringBuilder = new SpannableStringBuilder(msg.content);
                            }
                        }
                    } else if (msg.type == 206) {
                        if (msg.gift == null) {
                            return stringBuilder;
                        }
                        String giftName = msg.gift.giftName;
                        String nickName = msg.gift.nickName;
                        // count and combo are parsed with Integer.parseInt, so a non-numeric value
                        // throws NumberFormatException out of this method.
                        int num = Integer.parseInt(msg.gift.count);
                        String content = (TextUtils.isEmpty(nickName) ? "null" : nickName) + ""
                                + msg.content + "" + giftName + formatCount(num);

                        int combo = Integer.parseInt(msg.gift.combo);
                        // The combo number is appended only when it is greater than 1, so a single
                        // send shows none.
                        if (combo > 1) {
                            content += "" + combo;
                        }

                        stringBuilder = new SpannableStringBuilder(content);
                    }
                }
            } else {
                // The cast holds because getTipText assigns only String values.
                tip = (String) getTipText(uiType);
                stringBuilder = new SpannableStringBuilder(tip);
            }
        }
        return stringBuilder;
    }

    /**
     * 获取tip内容
     */
    public static CharSequence getTipText(int uiType) {
        // Each uiType maps to fixed text. Only type 4 depends on state: it adds the cookie set by
        // setCookie when that cookie is non-empty. Unlisted types, including 3, keep the initial
        // value.
        CharSequence cs = "";
        if (uiType == 0) {
            cs = "";
        } else if (uiType == 1) {
            cs = "";
        } else if (uiType == 2) {
            cs = "";
        } else if (uiType == 4) {
            String cookie = WukongUtils.getCookie();
            cs = !TextUtils.isEmpty(cookie) ? "" + cookie + "" : "";
        }
        return cs;
    }

    /**
     *  mark 关键字段
     */
    public static SpannableStringBuilder highlightKeywords(Context ctx, String target, int staticColor, int color,
            String... keywords) {

        // Colours each keyword with staticColor; color -1 colours all of them, and any other value
        // colours only the keyword at that index. The context is not used, and an empty target
        // returns null.
        SpannableStringBuilder spannableStringBuilder = null;
        if (TextUtils.isEmpty(target)) {
            return spannableStringBuilder;
        }

        int keywordCount = keywords.length;
        int startArray[] = new int[keywordCount];
        String cacheTxt = "";
        // Keywords are located in order. The first is found by indexOf on the whole target, and
        // each later one is searched in the text after the previous match's first character, with
        // the offset added back. For target "ab ab" and keywords "ab", "ab", the first start is 0
        // and cacheTxt becomes "b ab". The second keyword is found at 2 there, so its start is
        // 0+2+1=3.
        for (int index = 0; index < keywordCount; index++) {
            if (index == 0) {
                startArray[index] = target.indexOf(keywords[index]);
                cacheTxt = target.substring(startArray[index] + 1, target.length());
            } else {
                int tmpIndex = cacheTxt.indexOf(keywords[index]);
                startArray[index] = startArray[index - 1] + tmpIndex + 1;
                cacheTxt = cacheTxt.substring(tmpIndex + 1, cacheTxt.length());
            }
        }
        spannableStringBuilder = new SpannableStringBuilder(target);
        for (int index = 0; index < keywordCount; index++) {
            if (color == -1 || color == index) {
                // SPAN_EXCLUSIVE_INCLUSIVE makes text inserted right after a keyword take its
                // colour, while text inserted before it does not.
                spannableStringBuilder.setSpan(new ForegroundColorSpan(staticColor), startArray[index],
                        startArray[index] + keywords[index].length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            }
        }
        return spannableStringBuilder;
    }

    /**
     * 创建带颜色的播放文字
     */
    public static SpannableStringBuilder createColoredStatusText(Context ctx, int uiType, LiveMessage msg,
            boolean isHighlight) {
        SpannableStringBuilder stringBuilder = null;
        if (ctx != null) {
            String tip;
            int which = 0xFFFB6A6B;
            if (uiType == 3) {
                if (msg != null) {
                    if (msg.type == 1) {
                        which = 0xFFFFFFFF;
                    } else if (msg.type != 206) {
                        which = 0xFF4A4A4A;
                    }
                } else {
                    which = 0xFF4A4A4A;
                }
            }
            ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(which);
            if (uiType == 3) {
                if (msg == null) {
                    return stringBuilder;
                }
                if (msg.type == 1) {
                    if (msg.user == null) {
                        return stringBuilder;
                    }
                    tip = msg.user.nickName;
                    if (TextUtils.isEmpty(tip)) {
                        tip = "null";
                    }
                    if (isHighlight) {
                        tip += "  " + msg.content;
                        ForegroundColorSpan colorSpan = new ForegroundColorSpan(0xFF55A3FF);
                        stringBuilder = new SpannableStringBuilder(tip);
                        // The span covers the nickname plus the two spaces. For "Ann" and content
                        // "hi", the text "Ann  hi" has length 7, minus 2 gives a span over 0 to 5.
                        stringBuilder.setSpan(colorSpan, 0, tip.length() - msg.content.length(),
                                Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                    } else {
                        stringBuilder = new SpannableStringBuilder(msg.content);
                        stringBuilder.setSpan(foregroundColorSpan, 0, msg.content.length(),
                                Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                    }
                } else if (msg.type == 206) {
                    if (msg.gift == null) {
                        return stringBuilder;
                    }
                    String nickName = msg.gift.nickName;
                    int num = Integer.parseInt(msg.gift.count);
                    // Unlike createStatusText, this gift line leaves out the gift name. count and
                    // combo are parsed the same way and throw on non-numeric text.
                    String content = (TextUtils.isEmpty(nickName) ? "null" : nickName) + ""
                            + msg.content + "" + formatCount(num);
                    int combo = Integer.parseInt(msg.gift.combo);
                    if (combo > 1) {
                        content += "" + combo;
                    }
                    stringBuilder = new SpannableStringBuilder(content);
                    stringBuilder.setSpan(foregroundColorSpan, 0, content.length(),
                            Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                }
            }
        }
        return stringBuilder;
    }

    /**
     * 检测系统版本是否支持直播播放器，不支持时给出提示
     */
    public static boolean isLivePlayerSupported(Context ctx) {
        // API 16 and above returns true with no toast. An older release, or an exception during
        // the check, shows the toast and returns false.
        boolean bRet = true;
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                return bRet;
            }
        } catch (Throwable e) {
            WukongLog.error("WukongUtils", "checkSystemVersionForLivePlayerToast error: ", e);
        }
        ToastUtil.show(ctx, "您的系统版本过低，无法观看直播");
        return false;

    }

    /**
     * 返回状态栏高度
     */
    public static int getStatusBarHeight(Activity activity) {
        // Measures the top of the decor view's visible frame first. When that is 0, it reads the
        // platform's internal status_bar_height dimension by reflection. Reflection errors are
        // printed and leave 0. The result, including 0, is cached for every later call, whichever
        // activity is passed.
        if (sStatusBarHeight != -1) {
            return sStatusBarHeight;
        }
        Rect frame = new Rect();
        activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
        int statusBarHeight = frame.top;
        if (statusBarHeight == 0) {
            try {
                // The internal R$dimen class exposes resource ids as public fields. get() reads
                // this id, and getDimensionPixelSize turns it into pixels for this activity's
                // resources.
                Class<?> c = Class.forName("com.android.internal.R$dimen");
                Object dimensionObj = c.newInstance();
                Field field = c.getField("status_bar_height");
                int x = Integer.parseInt(field.get(dimensionObj).toString());
                statusBarHeight = activity.getResources().getDimensionPixelSize(x);
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InstantiationException e) {
                e.printStackTrace();
            } catch (NumberFormatException e) {
                e.printStackTrace();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (SecurityException e) {
                e.printStackTrace();
            } catch (NoSuchFieldException e) {
                e.printStackTrace();
            }
        }
        sStatusBarHeight = statusBarHeight;
        return statusBarHeight;
    }

    /**
     * 返回cookie
     */
    public static String getCookie() {
        // Returns the value most recently passed to setCookie, shared by all callers.
        return sCookie;
    }

    /**
     * 设置cookie
     */
    public static void setCookie(String cookie) {
        // Overwrites the shared cookie; getTipText reads it for tip type 4.
        sCookie = cookie;
    }

    /**
     * 判断列表是否为null或者空
     */
    public static boolean isListEmpty(List<?> list) {
        return list == null || list.size() == 0;
    }
}
