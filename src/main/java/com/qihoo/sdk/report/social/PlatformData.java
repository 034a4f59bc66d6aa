/*
 * Holds one user's social-platform login: the platform and user ID are fixed at construction,
 * while name, gender and weibo ID are set later through plain mutable properties.
 */
package com.qihoo.sdk.report.social;

/**
 * 登陆的社交平台属性
 */
public class PlatformData {

	private Platform platform; // 社交平台名字
	private String weiboId;
	private String name;
	private GENDER gender;
	private String userId;
	private long time;

	/**
	 * Stamps time with the current epoch milliseconds when the object is built; setTime can
	 * overwrite it later.
	 */
	public PlatformData(Platform platform, String userId) {
		super();
		this.userId = userId;
		this.platform = platform;
		time = System.currentTimeMillis();
	}

	public GENDER getGender() {
		return gender;
	}

	public String getName() {
		return name;
	}

	public Platform getPlatform() {
		return platform;
	}

	public long getTime() {
		return time;
	}

	public String getUserId() {
		return userId;
	}

	public String getWeiboId() {
		return weiboId;
	}

	public void setGender(GENDER gender) {
		this.gender = gender;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setPlatform(Platform platform) {
		this.platform = platform;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public void setWeiboId(String weiboId) {
		this.weiboId = weiboId;
	}

}
