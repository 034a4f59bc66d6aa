/*
 * Pay screen shown in the proxy activity: onCreate fills the host activity with a PayView. Every
 * other callback is empty, and the boolean ones return false, so the event is reported as
 * unhandled.
 */
package com.qihoo.sdkplugging.plugging;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.qihoo.gamecenter.sdk.wukong.pay.PayView;
import com.qihoo.sdkplugging.host.ApkInterfaceForProxyActivity;

public class BizViewPay implements ApkInterfaceForProxyActivity {
	
	/**
	 * Both are set only in onCreate and kept for the activity's lifetime; nothing else in this
	 * class reads them.
	 */
	private Activity mActivity = null;
	private PayView mPayView = null;
	
	public void onActivityResult(int requestCode, int resultCode, Intent data) {	
	}

	public void onBackPressed() {
	}

	public void onCreate(Activity aHostContext, Bundle savedInstanceState) {
		// A null activity leaves the view unbuilt and no content set.
		if(aHostContext == null){
			return;
		}
		mActivity = aHostContext;
		// The landscape flag comes from the activity's current configuration: a device held in
		// landscape passes true, and portrait or an undefined orientation passes false.
		mPayView = new PayView(mActivity, mActivity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE);
		mActivity.setContentView(mPayView);
	}

	public boolean onCreateOptionsMenu(Menu menu) {
		return false;
	}

    public void onDestroy() {
	}

    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return false;
    }
    
    public void onNewIntent(Intent intent) {
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        return false;
    }

    public void onPause() {
    	
    }

    public void onRestart() {
    }

    public void onRestoreInstanceState(Bundle savedInstanceState) {
    }

    public void onResume() {
    }

    public void onSaveInstanceState(Bundle outState) {
    }

    public void onStart() {
    }

    public void onStop() {
    	
    }
    
    public boolean onTouchEvent(MotionEvent event) {
        return false;
    }
    
    public void onWindowAttributesChanged(ViewGroup.LayoutParams params) {
    }

    public void onWindowAttributesChanged(WindowManager.LayoutParams params) {
    }

    public void onWindowFocusChanged(boolean hasFocus) {
    }
}
