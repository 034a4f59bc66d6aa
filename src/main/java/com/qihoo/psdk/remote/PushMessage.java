/*
 * A plain field holder; nothing here ties messageLength to message.
 */
package com.qihoo.psdk.remote;

/** One message of a push frame: its id, the app it is for, and its text. */
public class PushMessage {

	public int id;
	public String appId;
	public int messageLength;
	public String message;
}
