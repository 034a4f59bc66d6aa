/*
 * Holds the ids shared by host and plug-in: the plug-in id, the command ids passed to
 * doHostCommandInManager and HostCallback, the intent extra keys for HostProxyActivity, and the
 * upper bound for view type ids.
 */
package com.qihoo.sdkplugging.host;

/**
 * 定义主程序与插件的命令id
 *
 */
public class PluggingCommandDef
{
    /**
     * Both routing switches in ApkPluggingManager match only this id, and HostProxyActivity falls
     * back to it when the intent carries none.
     */
    public static final int WU_KONG_PLUGGING_ID = 1;
	
    /**
     * 显示悟空直播互动插件
     */
    public static final int COMMAND_ID_SHOW_WUKONG = 10001;

    /**
     * 显示悟空直播互动第二界面。
     */
    public static final int COMMAND_ID_SHOW_WUKONG_ROOM = 10002;
    

    /**
     * Ids 1 to 6 form a low range, while the other commands start at 10001, so the two groups
     * never overlap.
     */
    public static final int COMMAND_ID_GET_PLUGGING = 1;
    
    public static final int COMMAND_ID_GET_VERSION = 2;
    
    /**
     * 获取 AssetManager
     */
    public static final int COMMAND_ID_GET_ASSET_MANAGER = 3;
    
    /**
     * 获取 Resources
     */
    public static final int COMMAND_ID_GET_RESSOURCES = 4;
    
    /**
     * 卸载插件！
     */
    public static final int COMMAND_ID_UNINIT_PLUGGING = 5;
    
    /**
     * 获取版本名称。
     */
    public static final int COMMAND_ID_GET_VERSION_NAME = 6;

    /**
     * 卸载悟空插件！
     */
    public static final int COMMAND_ID_UNINIT_WUKONG = 10003;

    /**
     * 判断是已经登录。
     */
    public static final int COMMAND_ID_IS_LOGINED = 10004;

    /**
     * 登录。
     */
    public static final int COMMAND_ID_START_LOGIN = 10005;

    /**
     * 用于通知登录完成
     */
    public static final int COMMAND_ID_NOTIFY_LOGIN = 10006;

    /**
     * 打开web_view界面
     */
    public static final int COMMAND_ID_OPEN_WEBVIEW = 10007;

    /**
     * 获取服务器时间
     */
    public static final int COMMAND_ID_SERVICE_TIME = 10008;

    /**
     * 调用IapPay 支付sdk
     */
    public static final int COMMAND_ID_FENTENIX_CALL = 10009;

    /**
     * 更新cookies
     */
    public static final int COMMAND_ID_SYNC_COOKIES = 10010;

    /**
     * 更新Qid
     */
    public static final int COMMAND_ID_SYNC_QID = 10011;

    /**
     * 更新access_token
     */
    public static final int COMMAND_ID_SYNC_ACCESS_TOKEN = 10012;

    /**
     * 回调IapPay 支付sdk支付结果
     */
    public static final int COMMAND_ID_IAPPAY_CALLBACK = 10013;

    /**
     * 调用 Alipay 支付宝支付sdk
     */
    public static final int COMMAND_ID_ALIPAY_CALL = 10014;

    /**
     * 回调 Alipay 支付宝支付sdk
     */
    public static final int COMMAND_ID_ALIPAY_CALLBACK = 10015;

    /**
     * 获取母包版本号
     */
    public static final int COMMAND_ID_GETPARENT_VERSION = 10015;

    public static final int COMMAND_ID_GETUSERQT = 10016;

    /////////////////////////////// 插件Activity 与主程序交互部分 //////////////////////////////////////////////
    /**
     * 启动插件的Activity的接口
     */
    
    public static final String ACTIVITY_OPEN_PLUGGING_ID = "PROXY.ACTIVITY_OPEN_PLUGGING_ID"; 
    /**
     * Written by openHostProxyActivity next to the plug-in id; HostProxyActivity itself reads only
     * the plug-in id.
     */
    public static final String ACTIVITY_OPEN_VIEW_TYPE_ID = "PROXY.ACTIVITY_OPEN_VIEW_TYPE_ID"; 
    
    /**
     * openHostProxyActivity accepts view types from 1 up to and including this value, so 100
     * passes and 101 is dropped.
     */
    public static final int CALLBACK_COMMAND_ID_OPEN_ACTIVITY_MAX_TYPE_ID = 100;

}
