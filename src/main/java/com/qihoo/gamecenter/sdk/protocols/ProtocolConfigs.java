/*
 * Integer codes for this protocol: result codes 100 to 108 in decimal, and function codes whose
 * high byte names a group (login 0x01, social 0x02, pay 0x04, others 0x08) and whose low byte
 * picks the function. As interface fields they are all implicitly public static final compile-time
 * constants, so callers inline them and must be recompiled if a value changes.
 */
package com.qihoo.gamecenter.sdk.protocols;

public interface ProtocolConfigs {

	 /**
	  * Result codes are decimal 100 to 108, below the smallest function code 0x0101 (257), so no
	  * result code shares a value with a function code.
	  */
	 public static final int RESULT_CODE_PAY = 100;
	 public static final int RESULT_CODE_LOGIN = 101;
	 public static final int RESULT_CODE_REGISTER = 102;
	 public static final int RESULT_CODE_REAL_NAME_REGISTER = 103;
	 public static final int RESULT_CODE_QUIT = 104;
	 public static final int RESULT_CODE_SWITCH_ACCOUNT = 105;
	 public static final int RESULT_CODE_BIND_PHONE_NUM = 106;
	 public static final int RESULT_CODE_CSERVICE = 107;
	 public static final int RESULT_CODE_COUPON = 108;
	
	/**
	 * Each group mask is one bit of the high byte, so (code & mask) != 0 tells the group: 0x0105 &
	 * 0x0100 gives 0x0100, while 0x0105 & 0x0200 gives 0. Masks have a zero low byte, and no
	 * function code equals a mask.
	 */
	public static final int FUNC_CODE_MASK_LOGIN = 0x0100;
	public static final int FUNC_CODE_LOGIN = 0x0101;
	public static final int FUNC_CODE_SWITCH_ACCOUNT = 0x0102;
	public static final int FUNC_CODE_REGISTER = 0x0103;
	public static final int FUNC_CODE_REAL_NAME_REGISTER = 0x0104;
	/**
	 * Deprecated codes still hold their values, so a new login code must avoid 0x0105, 0x0106 and
	 * 0x0108 as well as the live ones.
	 */
	@Deprecated
	public static final int FUNC_CODE_BIND_PHONE_NUMBER_DLG = 0x0105;
	@Deprecated
	public static final int FUNC_CODE_SHOW_USER_PROFILE = 0x0106;
	public static final int FUNC_CODE_WEBVIEW = 0x0107;
	@Deprecated
	public static final int FUNC_CODE_SHOW_MODIFY_NICKNAME = 0x0108;
	public static final int FUNC_CODE_LOGOUT = 0x0109;
	public static final int FUNC_CODE_CHECK_AUTOLOGIN = 0x010A;
	public static final int FUNC_CODE_AUTO_LOGIN_SILENT = 0x010B;
    public static final int FUNC_CODE_LOGIN_SECOND = 0x010C;
	public static final int FUNC_CODE_RANDOM_ACCOUNT_LOGIN_FINISH_PROMPT = 0x010D;
    public static final int FUNC_CODE_ACTIVATIONCODE = 0x010E;
	
	/**
	 * Social codes are not contiguous: 0x0208, 0x020D, 0x0210 and 0x0212 are absent, so never
	 * derive a code by counting from a neighbour.
	 */
	public static final int FUNC_CODE_MASK_SOCIAL = 0x0200;
	public static final int FUNC_CODE_ADD_FRIENDS = 0x0201;
	public static final int FUNC_CODE_GET_GAME_FRIENDS = 0x0202;
	public static final int FUNC_CODE_GET_USER_INFO = 0x0203;
	public static final int FUNC_CODE_UPLOAD_SCORE = 0x0204;
	public static final int FUNC_CODE_INVITE_FRIEND_BATCH = 0x0205;
	public static final int FUNC_CODE_GET_CONTACT_CONTENT = 0x0206;
	public static final int FUNC_CODE_SINAWEIBO_SHARE = 0x0207;
	public static final int FUNC_CODE_GET_RANK = 0x0209;
	public static final int FUNC_CODE_GET_RANK_FRIENDS = 0x020A;
	public static final int FUNC_CODE_GET_RECOMMEND_INVITABLELIST = 0x020B;
	public static final int FUNC_CODE_GET_CONTACTS_FRIEND = 0x020C;
	public static final int FUNC_CODE_INVITE_FRIEND_BY_SDK = 0x020E;
	public static final int FUNC_CODE_DISPLAY_GAME_FRIEND_RANK = 0x020F;
    /**
     * Declared out of numeric order: 0x0213 comes before 0x0211 and 0x0214, so scan the whole
     * group before picking a new low byte.
     */
    public static final int FUNC_CODE_PROMPT_DLG = 0x0213;
	public static final int FUNC_CODE_INVITE_SETTING = 0x0211;
	public static final int FUNC_CODE_GET_SOCIAL_INIT_INFO = 0x0214;
	/**
	 * Pay codes run 0x0401 to 0x040A with no gaps; the next free value in this group is 0x040B.
	 */
	public static final int FUNC_CODE_MASK_PAY = 0x0400;
	public static final int FUNC_CODE_PAY = 0x0401;
	public static final int FUNC_CODE_SMS_PAY = 0x0402;
	public static final int FUNC_CODE_PREFETCH=0x0403;
	public static final int FUNC_CODE_ACCOUNT_MGR=0x0404;
	public static final int FUNC_CODE_360BI=0x0405;
	public static final int FUNC_CODE_360WALLET=0x0406;
	public static final int FUNC_CODE_360COUPON=0x0407;
	public static final int FUNC_CODE_COUPON_SELECT=0x0408;
	public static final int FUNC_CODE_COUPON_RULE=0x0409;
	public static final int FUNC_CODE_SET_PAY_PWD=0x040A;

	/**
	 * Only the low byte matters here, not declaration order: 0x080F is declared first, and 0x0814
	 * and 0x0815 come last, after 0x0829.
	 */
	public static final int FUNC_CODE_MASK_OTHERS=0x0800;
	public static final int FUNC_CODE_ACCOUNT=0x080F;
	public static final int FUNC_CODE_BBS=0x0801;
	public static final int FUNC_CODE_QUIT=0x0802;
	public static final int FUNC_CODE_ANTI_ADDICTION_QUERY=0x0804;
	public static final int FUNC_CODE_SETTINGS=0x0805;
	/**
	 * These deprecated codes keep 0x0806 and 0x0807 taken, like the deprecated login codes.
	 */
	@Deprecated
	public static final int FUNC_CODE_BIND_PHONE_NUM=0x0806;
	@Deprecated
	public static final int FUNC_CODE_MODIFY_BIND_PHONE_NUM=0x0807;
	public static final int FUNC_CODE_CUSTOMER_SERVICE=0x0809;
    public static final int FUNC_CODE_SYSMESSAGE_LIST = 0x080B;
	public static final int FUNC_CODE_STRATEGRY = 0x080E;
	public static final int FUNC_CODE_GIFT = 0x080D;
	public static final int FUNC_CODE_HANDEL_WEIXIN_CALLBACK = 0x0816;
	public static final int FUNC_CODE_BIND_SINA_WEIBO = 0x0817;
	public static final int FUNC_CODE_COMPETITION_BULLETIN = 0x0818;
	public static final int FUNC_CODE_BULLETIN_DETAIL = 0x0819;
	public static final int FUNC_CODE_GIFT_LIST = 0x081A;
	public static final int FUNC_CODE_GOLD_STORE = 0x081B;
    public static final int FUNC_CODE_CONFIRM_ADDRESS = 0x081C;
	public static final int FUNC_CODE_CONFIRM_OK = 0x081D;
	public static final int FUNC_CODE_EXCHANGE_LOG = 0x081E;
	public static final int FUNC_CODE_GIFT_DETAIL = 0x081F;
	public static final int FUNC_CODE_GOLDEARN_TASK_LIST = 0x0820;
	public static final int FUNC_CODE_PERSONAL_CENTER_ACTIVITY = 0x0821;
	public static final int FUNC_CODE_FLOAT_GUID_ACTIVITY = 0x0822;
	public static final int FUNC_CODE_SDK_QINJIA = 0x0823;
	public static final int FUNC_CODE_GAME_LEVEL = 0x0824;
	public static final int FUNC_CODE_GAME_UPDATE = 0x0825;
	/**
	 * 0x0827 is declared before 0x0826; every low byte in the others group is distinct, which a
	 * new code must keep.
	 */
	public static final int FUNC_CODE_PERSONAL_SETTING = 0x0827;
	public static final int FUNC_CODE_CARD_PACKGE = 0x0826;
	public static final int FUNC_CODE_GAMEUNION_PLUGIN = 0x0828;
	public static final int FUNC_CODE_WUKONG_PAY = 0x0829;

    public static final int FUNC_CODE_MEMORY_CLEAR = 0x0814;
    public static final int FUNC_CODE_SHARE = 0x0815;
}
