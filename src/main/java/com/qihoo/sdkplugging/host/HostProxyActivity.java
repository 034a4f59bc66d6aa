/*
 * Hosts a plug-in screen by forwarding Android lifecycle, input and menu calls to the
 * ApkPluggingActivityProxy that ApkPluggingManager holds for the plug-in id in the launching
 * intent. The proxy is looked up once in onCreate, so the plug-in item must be loaded before this
 * activity starts; without it every forward is skipped and the activity runs as an empty shell.
 * Most callbacks call the proxy first and then the superclass, while touch, key-up and menu calls
 * return the proxy's answer and skip the superclass.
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

public class HostProxyActivity extends Activity implements ApkInterfaceForProxyActivity
{
    /**
     * Null when no item was loaded at creation, and cleared in onDestroy; every forward checks it
     * first.
     */
    private ApkPluggingActivityProxy mActivityProxy = null;
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        if(mActivityProxy != null)
        {
            mActivityProxy.onActivityResult(requestCode, resultCode, data);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed()
    {
        if(mActivityProxy != null)
        {
            mActivityProxy.onBackPressed();
        }
        // super.onBackPressed finishes the activity by default, so the proxy runs first while the
        // activity is still alive.
        super.onBackPressed();
    }

    /**
     * Interface version of onCreate, called from the framework onCreate with this activity once
     * the proxy has been looked up.
     */
    @Override
    public void onCreate(Activity act, Bundle savedInstanceState)
    {
        if(mActivityProxy != null)
        {
            mActivityProxy.onCreate(act, savedInstanceState);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        Intent it = getIntent();
        if(it != null)
        {
            // A missing extra falls back to 1, which is WU_KONG_PLUGGING_ID; the view type extra
            // is not read here.
            int pluginId = it.getIntExtra(PluggingCommandDef.ACTIVITY_OPEN_PLUGGING_ID, 1);
            mActivityProxy = ApkPluggingManager.getInstance().getActivityProxy(pluginId);
            onCreate(this, savedInstanceState);
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        if(mActivityProxy != null)
        {
            return mActivityProxy.onCreateOptionsMenu(menu);
        }
        // Without a proxy no options menu is shown, because false is returned and the superclass
        // is skipped.
        return false;
    }

    @Override
    public void onDestroy()
    {
        if(mActivityProxy != null)
        {
            mActivityProxy.onDestroy();
        }
        // Cleared before super.onDestroy so nothing here reaches the proxy once the activity is
        // torn down.
        mActivityProxy = null;
        super.onDestroy();
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event)
    {
    	// Back on key-up becomes onBackPressed before the proxy sees the key, so the proxy's
    	// onBackPressed runs even when its onKeyUp handles the key.
    	if (keyCode == KeyEvent.KEYCODE_BACK) {
    		onBackPressed();
		}
        if(mActivityProxy != null)
        {
            return mActivityProxy.onKeyUp(keyCode, event);
        }
        return false;
    }

    @Override
    public void onNewIntent(Intent intent)
    {
        if(mActivityProxy != null)
        {
            mActivityProxy.onNewIntent(intent);
        }
        super.onNewIntent(intent);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        if(mActivityProxy != null)
        {
            return mActivityProxy.onOptionsItemSelected(item);
        }
        return false;
    }

    @Override
    public void onPause()
    {
        if(mActivityProxy != null)
        {
            mActivityProxy.onPause();
        }
        super.onPause();
    }

    @Override
    public void onRestart()
    {
        if(mActivityProxy != null)
        {
            mActivityProxy.onRestart();
        }
        super.onRestart();
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState)
    {
        if(mActivityProxy != null)
        {
            mActivityProxy.onRestoreInstanceState(savedInstanceState);
        }
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onResume()
    {
        if(mActivityProxy != null)
        {
            mActivityProxy.onResume();
        }
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        if(mActivityProxy != null)
        {
            mActivityProxy.onSaveInstanceState(outState);
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStart()
    {
        if(mActivityProxy != null)
        {
            mActivityProxy.onStart();
        }
        super.onStart();
    }

    @Override
    public void onStop()
    {
        if(mActivityProxy != null)
        {
            mActivityProxy.onStop();
        }
        super.onStop();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        if(mActivityProxy != null)
        {
            return mActivityProxy.onTouchEvent(event);
        }
        // Without a proxy touches are reported as unhandled and the superclass is not called.
        return false;
    }

    @Override
    public void onWindowAttributesChanged(WindowManager.LayoutParams params)
    {
        if(mActivityProxy != null)
        {
            mActivityProxy.onWindowAttributesChanged(params);
        }
        super.onWindowAttributesChanged(params);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus)
    {
        if(mActivityProxy != null)
        {
            mActivityProxy.onWindowFocusChanged(hasFocus);
        }
        super.onWindowFocusChanged(hasFocus);
    }
}
