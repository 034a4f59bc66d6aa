/*
 * Static logging entry points used throughout the package, with an optional tag.
 */
package com.belsanex.sdk.wukong.live;

public class LiveLog extends Object
{
	// Logging is switched off: both calls do nothing.
	public static void log(String msg) 
	{
	}
	
	public static void logWithTag(String tag,String msg){
	}
}
