/*
 * Host-facing adapter for the proxy activity: each lifecycle, input and menu callback is forwarded
 * unchanged to the ApkProxyActivityWorker singleton. The worker passes it on to the view it chose
 * in onCreate. So onCreate has to come first for the other calls to reach a view; before it they
 * do nothing, and the boolean ones return false.
 */
package com.qihoo.sdkplugging.plugging;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.WindowManager;

import com.qihoo.sdkplugging.host.ApkInterfaceForProxyActivity;

public class ApkProxyActivity implements ApkInterfaceForProxyActivity {
	
    public void onActivityResult(int requestCode, int resultCode, Intent data) {	
    	ApkProxyActivityWorker.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    public void onBackPressed() {
    	ApkProxyActivityWorker.getInstance().onBackPressed();
    }

    /**
     * The host activity passed here is the one the chosen view draws into.
     */
    public void onCreate(Activity aHostContext, Bundle savedInstanceState) {
    	ApkProxyActivityWorker.getInstance().onCreate(aHostContext, savedInstanceState);
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        return ApkProxyActivityWorker.getInstance().onCreateOptionsMenu(menu);
    }

    public void onDestroy() {
    	ApkProxyActivityWorker.getInstance().onDestroy();
    }

    /**
     * The boolean result is the view's answer to whether it handled the event; false reports it as
     * unhandled to the host.
     */
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return ApkProxyActivityWorker.getInstance().onKeyUp(keyCode, event);
    }
    
    public void onNewIntent(Intent intent) {
    	ApkProxyActivityWorker.getInstance().onNewIntent(intent);
    }

    public boolean onOptionsItemSelected(MenuItem item) {
    	return ApkProxyActivityWorker.getInstance().onOptionsItemSelected(item);
    }

    public void onPause() {
    	ApkProxyActivityWorker.getInstance().onPause();
    }

    public void onRestart() {
    	ApkProxyActivityWorker.getInstance().onRestart();
    }

    public void onRestoreInstanceState(Bundle savedInstanceState) {
    	ApkProxyActivityWorker.getInstance().onRestoreInstanceState(savedInstanceState);
    }

    public void onResume() {
    	ApkProxyActivityWorker.getInstance().onResume();
    }

    public void onSaveInstanceState(Bundle outState) {
    	ApkProxyActivityWorker.getInstance().onSaveInstanceState(outState);
    }

    public void onStart() {
    	ApkProxyActivityWorker.getInstance().onStart();
    }

    public void onStop() {
    	ApkProxyActivityWorker.getInstance().onStop();
    }

    public boolean onTouchEvent(MotionEvent event) {
    	return ApkProxyActivityWorker.getInstance().onTouchEvent(event);
    }

    /**
     * Any exception from the worker or view is swallowed here, so a window attribute change never
     * fails in the host; the WindowManager.LayoutParams argument selects the worker overload of
     * the same type.
     */
    public void onWindowAttributesChanged(WindowManager.LayoutParams params) {
    	try{
    		ApkProxyActivityWorker.getInstance().onWindowAttributesChanged(params);
    	}catch(Exception e){
        		
    	}
    }
    
    public void onWindowFocusChanged(boolean hasFocus) {
	    ApkProxyActivityWorker.getInstance().onWindowFocusChanged(hasFocus);
    }
}
