/*
 * Mirrors the Activity callbacks that a host activity forwards to plugin code, keeping the
 * framework's parameters and boolean results. Only onCreate differs: it also takes the host
 * Activity, so the plugin side has an activity to work through. Every other method carries the
 * event alone.
 */
package com.qihoo.sdkplugging.host;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.WindowManager;

public interface ApkInterfaceForProxyActivity {

	public void onActivityResult(int requestCode, int resultCode, Intent data);

	public void onBackPressed();

	public void onCreate(Activity proxyActivity, Bundle savedInstanceState);

	public boolean onCreateOptionsMenu(Menu menu);

	public void onDestroy();

	public boolean onKeyUp(int keyCode, KeyEvent event);

	public void onNewIntent(Intent intent);

	public boolean onOptionsItemSelected(MenuItem item);

	public void onPause();

	public void onRestart();

	public void onRestoreInstanceState(Bundle savedInstanceState);

	public void onResume();

	public void onSaveInstanceState(Bundle outState);

	public void onStart();

	public void onStop();

	public boolean onTouchEvent(MotionEvent event);

	public void onWindowAttributesChanged(WindowManager.LayoutParams params);

	public void onWindowFocusChanged(boolean hasFocus);

}
