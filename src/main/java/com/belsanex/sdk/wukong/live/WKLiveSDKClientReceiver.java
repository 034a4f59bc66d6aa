/*
 * Forwards two live-status broadcast actions to the LiveManager singleton: start calls onLiveStart
 * and over calls onLiveOver. The connect action and any other action do nothing.
 */
package com.belsanex.sdk.wukong.live;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class WKLiveSDKClientReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		LiveLog.log("intent:" + intent + ",action:" + intent.getAction());
		if(intent == null){
			return ;
		}
		
		String action = intent.getAction();
		if("action.com.wukong.wukongtv.live.startlive".equals(action)){
			LiveLog.log("start live");
			LiveManager.getInstance().onLiveStart();
		}else if("action.com.wukong.wukongtv.live.overlive".equals(action)){
			LiveLog.log("over live");
			LiveManager.getInstance().onLiveOver();
		}else if("action.com.wukong.wukongtv.live.connect".equals(action)){
			// nothing is done on connect
		}
	}

}
