/*
 * Four constants whose ordinals run from 0 to 3 in the order shown.
 */
package com.qihoo.sdk.report.social;

/** The social platform a user signed in with. */
public enum Platform {
	QIHOO,
	QQ,
	WEIXIN,
	WEIBO
}
