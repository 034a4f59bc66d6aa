/*
 * String keys, plus a few fixed values, that name the entries exchanged under this protocol: login
 * and account flags, payment fields, sharing fields, role and server data, gift and dialog
 * settings. Nested types hold fixed value sets: PayType and DlgType as strings, ShareButtonFlg as
 * int bit flags. Keys match by exact, case-sensitive string, so both sides must agree on the
 * value, not on the constant's name.
 */
package com.qihoo.gamecenter.sdk.protocols;

public interface ProtocolKeys {

	public static final String CHECK_MESSAGE = "check_message";
	public static final String APP_NAME = "app_name";
	/**
	 * Deprecated keys still hold their strings; a new key must not reuse "app_key", "private_key",
	 * "app_imei", "app_channel" or "app_version".
	 */
	@Deprecated
	public static final String APP_KEY = "app_key";
	@Deprecated
	public static final String PRIVATE_KEY = "private_key";
	@Deprecated
	public static final String APP_IMEI = "app_imei";
	@Deprecated
	public static final String APP_CHANNEL = "app_channel";
	@Deprecated
	public static final String APP_VERSION = "app_version";
	public static final String ACCESS_TOKEN = "access_token";
	public static final String QIHOO_USER_ID = "qihoo_user_id";
	public static final String FUNCTION_CODE = "function_code";
	public static final String SCORE = "score";
	public static final String NICK_NAME = "nick_name";
	/**
	 * The string sent is "nick_lick"; anything reading this entry must use that exact value.
	 */
	public static final String NICK_LIKE = "nick_lick";
	/**
	 * The value is spelled "exclud_other_game_friends", which differs from the constant's name;
	 * match on the value.
	 */
	public static final String EXCLUD_OTHRE_GAME_FRIENDS = "exclud_other_game_friends";
	public static final String INSDK_VERSION = "insdk_version";

	public static final String START = "start";
	public static final String COUNT = "count";

	public static final String SHARE_TITLE = "share_title";
	public static final String SHARE_DESC = "share_desc";
	public static final String SHARE_PIC = "share_pic";
	public static final String SHARE_ICON = "share_icon";
	public static final String SHARE_URL = "share_url";
	public static final String SHARE_ID = "share_id";
	
	/**
	 * The key strings do not follow the constant names: this one is "pay_type_default", and
	 * PAY_TYPE below is "pay_type_definition".
	 */
	public static final String DEFAULT_PAY_TYPE = "pay_type_default";
	public static final String APP_USER_ID = "app_user_id";
	public static final String APP_USER_NAME = "app_user_name";
	public static final String QID = "qid";
	public static final String AMOUNT = "amount";
	
	public static final String PAY_TYPE = "pay_type_definition";
	/**
	 * Fields of a nested interface are implicitly public static final. Values mix case and style
	 * ("MOBILE_WEIXIN", "360bi", "zfb"), so compare them with equals and exact case.
	 */
	public interface PayType {
		public static final String WEIXIN = "MOBILE_WEIXIN";
		public static final String MOBILE_BANKCARD = "BANK_QUICKPAY";
		public static final String MOBILE_CARD = "MOBILE_CARD";
		public static final String QIHOO_BI = "360bi";
		public static final String JCARD = "JCARD";
		public static final String ALIPAY = "zfb";
		public static final String CMCC_SMS_PAY = "SMS";
		public static final String ALIPAY_DaiKou = "ZFB_DAIKOU";
	}
	/***************移动短信支付参数******************/
	public static final String SMS_PAY_COMPAY_NAME = "sms_compay_name";
	/**
	 * Unlike many keys, the SMS pay keys share no prefix; "consumer_code", "package_id",
	 * "fee_type" and "fid" are bare, so check any new key against them for clashes.
	 */
	public static final String SMS_PAY_CONSUMER_CODE = "consumer_code";
	public static final String SMS_PAY_PACKAGE_ID = "package_id";
	public static final String SMS_PAY_CP_SERVICE_ID = "cp_serviceid";
	public static final String SMS_PAY_CP_SIGN = "cp_sign";
	public static final String SMS_PAY_CP_ID = "cp_id";
	public static final String SMS_PAY_FEE_TYPE = "fee_type";
	public static final String SMS_PAY_FID = "fid";
	/***************移动短信支付参数******************/
	
	/************微信支付跳转h5支付参数******************/
	public static final String WEIXIN_WAP_PAY = "weixin_wap_pay";
	/************微信支付跳转h5支付参数******************/
	
	public static final String ZFBDK_IS_SIGN = "is_sign_pay";
	/**
	 * Most of these keys start with "daikou_", but ZFBDK_IS_SIGN is "is_sign_pay" and
	 * ZFBDK_Sign_URL is "sign_url".
	 */
	public static final String ZFBDK_TOKEN = "daikou_token";
	public static final String ZFBDK_Sign_ACOUNT_Id = "daikou_acount_id";
	public static final String ZFBDK_IS_CHOOSED = "daikou_is_choosed";
	public static final String ZFBDK_Sign_URL = "sign_url";
	public static final String NEED_ACTIVATION_CODE = "need_activation_code";
	public static final String GUIDE_FLG = "guide_flg";
	/**
	 * Int values defined next to the "guide_flg" key: 0 and 2, with 1 not defined here; compare
	 * them as numbers, not strings.
	 */
	public static final int GUIDE_FLG_VALUE_NONE = 0;
	public static final int GUIDE_FLG_VALUE_BIND_PHONE = 2;
	
	public static final String HAS_SAVED_INSTANCE_STATE = "has_saved_instance_state";
	
	/**
	 * The string sent is "bind_message", not the spelling of the constant's name.
	 */
	public static final String BING_MESSAGE = "bind_message";
	public static final String LOGIN_TYPE = "login_type";
	
	/**
	 * Upper-case key; since lookup is case-sensitive, "EXCHANGE_RATE" and "exchange_rate" are
	 * different entries.
	 */
	public static final String EXCHANGE_RATE = "EXCHANGE_RATE";
	public static final String IsRechargeQcoin = "is_recharge_qcoin";

	public static final String UI_BACKGROUND_PICTRUE = "ui_background_pictrue";

	public static final String UI_BACKGROUND_PIC_INVALID = "ui_bg_invalid";
	
	public static final String APP_ORDER_ID = "app_order_id";
	
	/**
	 * Role and server keys are upper-case strings, while PRODUCT_NAME and the keys after it are
	 * lower-case; use each exactly as declared.
	 */
	public static final String GAMEMONEY_NAME = "GAMEMONEY_NAME";
	public static final String ROLE_NAME = "ROLE_NAME";
	public static final String ROLE_BALANCE = "ROLE_BALANCE";
	public static final String ROLE_ID = "ROLE_ID";
	public static final String ROLE_VIP = "ROLE_VIP";
	public static final String SERVER_NAME = "SERVER_NAME";
	public static final String SERVER_ID = "SERVER_ID";
	public static final String PRODUCT_COUNT = "PRODUCT_COUNT";
	public static final String ROLE_GRADE = "ROLE_GRADE";
	public static final String ROLE_USERPARTY = "ROLE_USERPARTY";
	public static final String PRODUCT_NAME = "product_name";
	public static final String APP_EXT_1 = "app_ext_1";
	public static final String APP_EXT_2 = "app_ext_2";
	public static final String PRODUCT_ID = "product_id";
	
	/**
	 * "return_url" here and "return_uri" in RETURN_URI differ by one letter and are separate keys.
	 */
	public static final String QIHOO_ALIPAYSIGN_RETURN = "return_url";
	public static final String NOTIFY_URI = "notify_uri";
	public static final String RETURN_URI = "return_uri";
	
	public static final String IS_TRY_AUTOLOGIN = "try_auto_login";
	public static final String REG_USERNAME = "register_name";
	public static final String REQUEST_URL = "request_url";
	public static final String STATE = "state";
	public static final String LOGIN_PWD = "login_pwd";
	public static final String LOGIN_NAME = "login_name";
	public static final String SMS = "sms";
	
	public static final String LOGIN_RESULT_BACK = "login_result_back";
	
	public static final String RATE = "rate";
	
	public static final String BANK_CODE = "bank_code";
	
	/**
	 * The value is "hide_wellcom"; readers must use this spelling.
	 */
	public static final String IS_HIDE_WELLCOME = "hide_wellcom";
	public static final String IS_IN_SDK_CALL = "is_in_sdk_call";
	public static final String IS_LOGIN_SHOW_CLOSE_ICON = "login_show_close_icon";
	public static final String IS_LOGIN_BG_TRANSPARENT = "login_bg_transparent";
    public static final String IS_EXCHANGE_LOG = "is_exchange_log";

	/**
	 * RESPONSE_TYPE is the key and RESPONSE_TYPE_TOKEN, "token", is a value; the two are not
	 * interchangeable.
	 */
	public static final String RESPONSE_TYPE="response_type";
	public static final String RESPONSE_TYPE_TOKEN="token";
	

	public static final String WEIBO_UID="weibo_uid";
	public static final String WEIBO_NICK="weibo_nick";
	public static final String WEIBO_BIND_URL="weibo_bind_url";
	public static final String WEIBO_CONTENT="weibo_content";
	public static final String WEIBO_CONTENT_PIC="weibo_content_pic";
	
	/**
	 * "url" is a separate key from REQUEST_URL, "request_url".
	 */
	public static final String URL = "url";
	
	public static final String MUST_EXECUTE_CALLBACK="must_execute_callback";


	public static final String BBS_POST_EXTRA_SNAP_PATH="snap_path";


	public static final String TOPNID="topnid";


	public static final String CALL_FROM="call_from";
	/**
	 * The values are plain strings, so compare them with equals rather than ==.
	 */
	public static class CallFromValue {
		public static final String LOGIN_UI = "login_ui";
	}
	public static final String ORDERBY = "orderby";
	public static final String CALLBACK_ID="callback_id";
	public static final String SHARE_BUTTON_FLG = "share_btn_flg";
	public static final String IS_SHOW_AUTOLOGIN_SWITCH = "show_autologin_switch";
	public static final String IS_AUTOLOGIN_NOUI = "autologin_noui";
	public static final String IS_SHOW_LOGINDLG_ONFAILED_AUTOLOGIN = "show_dlg_on_failed_autologin";
	
	public static final String SHARE_SLOT = "share_slot";
	
	/**
	 * The key string is "screen_orientation"; the type and meaning of the value stored under it
	 * are not fixed here.
	 */
	public static final String IS_SCREEN_ORIENTATION_LANDSCAPE = "screen_orientation";
	
	public static final String ACCOUNT_SETTING_CHECKED_MENU = "checked_menu";
	public static final String CUSTOM_SERVICE_DEFAULT_TAB="custom_service_default_tab";
	
	/**
	 * Short generic keys such as "phone" and "type" sit in the same namespace as all the others,
	 * so a new key must not repeat them.
	 */
	public static final String PHONE = "phone";

	public static final String TYPE = "type";
	
	public static final String EXCHANGE_OK = "exchange_ok";
	public static final String FETCH_PLATFORM_FRIENDS = "fetch_platform_friends";
	public static final String HIDE_GUIDE = "hide_guide";

	public static final String SOURCE = "source";
	public static final String FROM = "from";

	public static final String GIFT_CODE = "gift_code";
	public static final String GIFT_ICON = "gift_icon";
	public static final String GIFT_ID = "gift_id";
	public static final String GIFT_NAME = "gift_name";
	public static final String GIFT_TYPE = "gift_type";

    /**
     * Dialog keys all carry the "dlg_" prefix.
     */
    public static final String PROMPT_DLG_TYPE = "dlg_type";
    public static final String PROMPT_DLG_TITLE = "dlg_title";
    public static final String PROMPT_DLG_TEXT = "dlg_text";
    public static final String PROMPT_DLG_CANCELBTN_TXT = "dlg_cancelbtn_txt";
    public static final String PROMPT_DLG_OKBTN_TXT = "dlg_okbtn_txt";

	public static final String HEAD_SHOT = "head_shot";
	public static final String HEAD_TYPE = "head_type";

	public static final String IS_SUPPORT_OFFLINE="support_offline";

	public static final String IS_SOCIAL_SHARE_DEBUG = "social_share_debug";

	public static final String SYSMSG_LIST_EXPAND_MSGID = "sysmsg_list_expand_msg";

	public static final String MARQUEE_TEXT = "marquee_text";
	public static final String MARQUEE_URL = "marquee_url";
	/**
	 * A separate key from UI_BACKGROUND_PICTRUE, whose string is "ui_background_pictrue"; the two
	 * are never confused at lookup.
	 */
	public static final String UI_BACKGROUND_PICTURE_IN_ASSERTS = "ui_background_picture_in_assets";
	
	/**
	 * Each flag is one bit: timeline 1, friends 2, Weibo 4, SMS 8, copy 16. Combine them with OR
	 * and test them with AND; for example SHOW_WX_FRIENDS | SHOW_SMS is 2 | 8 = 10, and (10 &
	 * SHOW_SMS) != 0 is true while (10 & SHOW_WEIBO) is 0.
	 */
	public static class ShareButtonFlg {
		/**
		 * 微信好友分享
		 */
		public static final int SHOW_WX_FRIENDS=1<<1;
		/**
		 * 微信朋友圈
		 */
		public static final int SHOW_WX_TIMELINE=1;
		/**
		 * 微博
		 */
		public static final int SHOW_WEIBO=1<<2;
		/**
		 * 短信
		 */
		public static final int SHOW_SMS=1<<3;
		/**
		 * 复制
		 */
		public static final int SHOW_COPY=1<<4;
		/**
		 * 255 sets all eight low bits, so it covers the five flags above and three bits (32, 64,
		 * 128) that no flag here uses.
		 */
		public static final int SHOW_ALL=255;
	}
	
	/**
	 * String values compared by content; use equals with exact case.
	 */
	public static class DlgType {
        public static final String OK = "ok";
        public static final String OK_CANCEL = "ok_cancel";
    }
}
