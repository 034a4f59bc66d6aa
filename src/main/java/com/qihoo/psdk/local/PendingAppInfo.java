/*
 * A plain holder with public fields; nothing in it checks or fills them.
 */
package com.qihoo.psdk.local;

/** An app a push offered for download: the message it came with, its package and version. */
public class PendingAppInfo {

	public String msgId;
	public String appPackName;
	public int versionCode;
}
