/*
 * Single shared dispatcher between the proxy activity and one view implementation: onCreate picks
 * the view from an intent extra, and later callbacks go to it. Every forwarding method does
 * nothing while no view is chosen, and those returning boolean then return false. Because the
 * instance is a singleton, the chosen view stays in place across activities until a later onCreate
 * replaces it.
 */
package com.qihoo.sdkplugging.plugging;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.qihoo.sdkplugging.host.ApkInterfaceForProxyActivity;
import com.qihoo.sdkplugging.host.PluggingCommandDef;

public class ApkProxyActivityWorker implements ApkInterfaceForProxyActivity {

	/**
	 * Host activity from the latest onCreate call with a non-null argument.
	 */
	private	Activity					mActivity = null;
	/**
	 * The view that receives every forwarded callback; null until onCreate selects one.
	 */
	private ApkInterfaceForProxyActivity mCurrentViewInterface = null;
	
	/**
	 * Holder idiom: the instance is created lazily on the first getInstance call, exactly once, by
	 * JVM class initialization.
	 */
	private static class ApkActivityProxyWorkObj{
		static final ApkProxyActivityWorker INSTANCE = new ApkProxyActivityWorker();
	}
	
	public static ApkProxyActivityWorker getInstance(){
		return ApkActivityProxyWorkObj.INSTANCE;
	}
	/**
	 * PROXY接口实现——Host_onActivityResult
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {	
		if(mCurrentViewInterface != null){
			mCurrentViewInterface.onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * PROXY接口实现——Host_onBackPressed
	 */
    public void onBackPressed() {
    	if(mCurrentViewInterface != null){
    		mCurrentViewInterface.onBackPressed();
    	}
    }

    public void onCreate(Activity aHostContext, Bundle savedInstanceState) {
    	if(aHostContext == null){
    		return;
    	}
    	mActivity = aHostContext;
    	Intent intent = mActivity.getIntent();
    	// A missing intent or a missing extra both mean type 1.
    	int viewType = intent != null ? intent.getIntExtra(PluggingCommandDef.ACTIVITY_OPEN_VIEW_TYPE_ID, 1) : 1;
    	// Example: an extra of 0 or -3 becomes 1 and opens BizViewPay. Type 1 is the only one
    	// mapped, so a value such as 2 creates nothing and keeps whatever view was set before.
    	if(viewType <=0 ) viewType = 1;    				
    	if(viewType == 1){
    		mCurrentViewInterface = new BizViewPay();
    	}
    	
    	// The view receives the same host activity and saved state; BizViewPay uses the activity
    	// to set its content.
    	if(mCurrentViewInterface != null){
    		mCurrentViewInterface.onCreate(aHostContext, savedInstanceState);
    	}
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        return mCurrentViewInterface != null ? mCurrentViewInterface.onCreateOptionsMenu(menu) : false;
    }

    public void onDestroy() {
    	if(mCurrentViewInterface != null){
    		mCurrentViewInterface.onDestroy();
    	}
    }

    public boolean onKeyUp(int keyCode, KeyEvent event) {
    	if(mCurrentViewInterface != null){
    		return mCurrentViewInterface.onKeyUp(keyCode, event);
    	}
    	return false;
    }
    
    public void onNewIntent(Intent intent) {
    	if(mCurrentViewInterface != null){
    		mCurrentViewInterface.onNewIntent(intent);
    	}
    }

    public boolean onOptionsItemSelected(MenuItem item) {
    	if(mCurrentViewInterface != null){
    		return mCurrentViewInterface.onOptionsItemSelected(item);
    	}
    	return false;
    }

    public void onPause() {
    	if(mCurrentViewInterface != null){
    		mCurrentViewInterface.onPause();
    	}
    }

    public void onRestart() {
    	if(mCurrentViewInterface != null){
    		mCurrentViewInterface.onRestart();
    	}
    }

    public void onRestoreInstanceState(Bundle savedInstanceState) {
    	if(mCurrentViewInterface != null){
    		mCurrentViewInterface.onRestoreInstanceState(savedInstanceState);
    	}
    }

    public void onResume() {
    	if(mCurrentViewInterface != null){
    		mCurrentViewInterface.onResume();
    	}
    }

    public void onSaveInstanceState(Bundle outState) {
    	if(mCurrentViewInterface != null){
    		mCurrentViewInterface.onSaveInstanceState(outState);
    	}
    }

    public void onStart() {
    	if(mCurrentViewInterface != null){
    		mCurrentViewInterface.onStart();
    	}
    }

    public void onStop() {
    	if(mCurrentViewInterface != null){
    		mCurrentViewInterface.onStop();
    	}
    }

    public boolean onTouchEvent(MotionEvent event) {
    	if(mCurrentViewInterface != null){
    		return mCurrentViewInterface.onTouchEvent(event);
    	}
    	return false;
    }

    /**
     * Casts to WindowManager.LayoutParams, so any other LayoutParams subclass throws
     * ClassCastException here.
     */
    public void onWindowAttributesChanged(ViewGroup.LayoutParams params) {
    	if(mCurrentViewInterface != null){
    		mCurrentViewInterface.onWindowAttributesChanged((WindowManager.LayoutParams)params);
    	}
    }
    
    /**
     * The overload ApkProxyActivity uses, since its argument already has the window type.
     */
    public void onWindowAttributesChanged(WindowManager.LayoutParams params) {
    	if(mCurrentViewInterface != null){
    		mCurrentViewInterface.onWindowAttributesChanged(params);
    	}
    }
    
    public void onWindowFocusChanged(boolean hasFocus) {
    	if(mCurrentViewInterface != null){
    		mCurrentViewInterface.onWindowFocusChanged(hasFocus);
    	}
    }    

}
