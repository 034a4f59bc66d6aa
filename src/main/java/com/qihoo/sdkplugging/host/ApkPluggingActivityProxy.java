/*
 * Forwards Activity callbacks to a plugin-side class loaded through a plugin item's
 * DexClassLoader. initActivityProxy loads that class, creates one instance and looks up a public
 * Method for each of the eighteen callbacks. Each interface method then invokes its handle on that
 * instance. While a handle is null its forwarder does nothing, and the boolean callbacks return
 * false. Exceptions raised by the plugin are swallowed, so callers never see a failure.
 */
package com.qihoo.sdkplugging.host;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.WindowManager;

import java.lang.reflect.Method;

public class ApkPluggingActivityProxy implements ApkInterfaceForProxyActivity {

	/**
	 * Non-null marks a completed load: initActivityProxy returns early while it is set, and both a
	 * failed load and uninit reset it.
	 */
	public Class mApkActivityProxyClass;
	private ApkPluggingItem mApkItem;

	/**
	 * Handles into the plugin-side class, one per forwarded callback; each stays null until
	 * initActivityProxy finds it and becomes null again after uninit.
	 */
	public Method m_onActivityResult;
	public Method m_onBackPressed;
	public Method m_onCreate;
	public Method m_onCreateOptionsMenu;
	public Method m_onDestroy;
	public Method m_onKeyUp;
	public Method m_onNewIntent;
	public Method m_onOptionsItemSelected;
	public Method m_onPause;
	public Method m_onRestart;
	public Method m_onRestoreInstanceState;
	public Method m_onResume;
	public Method m_onSaveInstanceState;
	public Method m_onStart;
	public Method m_onStop;
	public Method m_onTouchEvent;
	public Method m_onWindowAttributesChanged;
	public Method m_onWindowFocusChanged;
	/**
	 * Instance built from the loaded class through its public no-argument constructor; it is the
	 * receiver for every invoke.
	 */
	private Object mInterfaceObj;

	/**
	 * Starts with every handle null, so all forwarders are no-ops until initActivityProxy
	 * succeeds.
	 */
	public ApkPluggingActivityProxy() {
		uninit();
	}

	/**
	 * Lets invoke skip Java access checks for each handle found; null handles are skipped,
	 * although a completed lookup leaves none null.
	 */
	private void setAccessible() {
		if (m_onCreate != null) {
			m_onCreate.setAccessible(true);
		}
		if (m_onStart != null) {
			m_onStart.setAccessible(true);
		}
		if (m_onRestart != null) {
			m_onRestart.setAccessible(true);
		}
		if (m_onActivityResult != null) {
			m_onActivityResult.setAccessible(true);
		}
		if (m_onResume != null) {
			m_onResume.setAccessible(true);
		}
		if (m_onPause != null) {
			m_onPause.setAccessible(true);
		}
		if (m_onStop != null) {
			m_onStop.setAccessible(true);
		}
		if (m_onDestroy != null) {
			m_onDestroy.setAccessible(true);
		}
		if (m_onSaveInstanceState != null) {
			m_onSaveInstanceState.setAccessible(true);
		}
		if (m_onNewIntent != null) {
			m_onNewIntent.setAccessible(true);
		}
		if (m_onRestoreInstanceState != null) {
			m_onRestoreInstanceState.setAccessible(true);
		}
		if (m_onTouchEvent != null) {
			m_onTouchEvent.setAccessible(true);
		}
		if (m_onKeyUp != null) {
			m_onKeyUp.setAccessible(true);
		}
		if (m_onWindowAttributesChanged != null) {
			m_onWindowAttributesChanged.setAccessible(true);
		}
		if (m_onWindowFocusChanged != null) {
			m_onWindowFocusChanged.setAccessible(true);
		}
		if (m_onBackPressed != null) {
			m_onBackPressed.setAccessible(true);
		}
		if (m_onCreateOptionsMenu != null) {
			m_onCreateOptionsMenu.setAccessible(true);
		}
		if (m_onOptionsItemSelected != null) {
			m_onOptionsItemSelected.setAccessible(true);
		}
	}

	/**
	 * Returns 0 on success or when a class is already loaded, -1 for a null item, -2 below API
	 * level 14, and -3 when loading, construction or any method lookup throws. The item is stored
	 * before the API check, so a -2 result still keeps it.
	 */
	@SuppressLint("NewApi")
	public Integer initActivityProxy(ApkPluggingItem apkItem) {
		if (mApkActivityProxyClass != null) {
			return 0;
		}
		if (apkItem == null) {
			return -1;
		} else
			mApkItem = apkItem;
		// API level 14 is Android 4.0; earlier releases are refused before anything is loaded.
		if (Build.VERSION.SDK_INT < 14) {
			return -2;
		}

		try {
			// Loads through the item's DexClassLoader, so the item must already hold one.
			mApkActivityProxyClass = mApkItem.mDexClassLoader.loadClass("com/qihoo/sdkplugging/plugging/ApkProxyActivity");
			if (mApkActivityProxyClass == null)
				return null;
			// Needs a public no-argument constructor; a failure here lands in the -3 branch before
			// any handle is set.
			mInterfaceObj = mApkActivityProxyClass.getConstructor().newInstance();

			// getMethod finds only public methods, inherited ones included. One missing signature
			// throws, and the method returns -3 with the handles found before it still set; the class
			// is cleared, so the next call looks them all up again.
			m_onCreate = mApkActivityProxyClass.getMethod("onCreate", Activity.class, Bundle.class);
			m_onStart = mApkActivityProxyClass.getMethod("onStart");
			m_onRestart = mApkActivityProxyClass.getMethod("onRestart");
			m_onActivityResult = mApkActivityProxyClass.getMethod("onActivityResult", int.class, int.class, Intent.class);
			m_onResume = mApkActivityProxyClass.getMethod("onResume");
			m_onPause = mApkActivityProxyClass.getMethod("onPause");
			m_onStop = mApkActivityProxyClass.getMethod("onStop");
			m_onDestroy = mApkActivityProxyClass.getMethod("onDestroy");
			m_onSaveInstanceState = mApkActivityProxyClass.getMethod("onSaveInstanceState", Bundle.class);
			m_onNewIntent = mApkActivityProxyClass.getMethod("onNewIntent", Intent.class);
			m_onRestoreInstanceState = mApkActivityProxyClass.getMethod("onRestoreInstanceState", Bundle.class);
			m_onTouchEvent = mApkActivityProxyClass.getMethod("onTouchEvent", MotionEvent.class);
			m_onKeyUp = mApkActivityProxyClass.getMethod("onKeyUp", int.class, KeyEvent.class);
			m_onWindowAttributesChanged = mApkActivityProxyClass.getMethod("onWindowAttributesChanged", WindowManager.LayoutParams.class);
			m_onWindowFocusChanged = mApkActivityProxyClass.getMethod("onWindowFocusChanged", boolean.class);
			m_onBackPressed = mApkActivityProxyClass.getMethod("onBackPressed");
			m_onCreateOptionsMenu = mApkActivityProxyClass.getMethod("onCreateOptionsMenu", Menu.class);
			m_onOptionsItemSelected = mApkActivityProxyClass.getMethod("onOptionsItemSelected", MenuItem.class);

			// Reached only after all eighteen lookups succeeded.
			setAccessible();
		} catch (Exception e) {
			mApkActivityProxyClass = null;
			return -3;
		}

		return 0;
	}

	/**
	 * Every void forwarder has this shape: skip when the handle is null, otherwise invoke on the
	 * plugin instance and drop any exception.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (m_onActivityResult != null) {
			try {
				m_onActivityResult.invoke(mInterfaceObj, requestCode, resultCode,
						data);
			} catch (Exception e) {
			}
		}
	}

	@Override
	public void onBackPressed() {
		if (m_onBackPressed != null) {
			try {
				m_onBackPressed.invoke(mInterfaceObj);
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Nothing here requires onCreate to run first; each forwarder depends only on the handles that
	 * initActivityProxy set.
	 */
	@Override
	public void onCreate(Activity proxyActivity, Bundle savedInstanceState) {
		if (m_onCreate != null) {
			try {
				m_onCreate.invoke(mInterfaceObj, proxyActivity,
						savedInstanceState);
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Boolean forwarders unbox the plugin's result; a missing handle, or any exception from the
	 * call or the cast, yields false.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		if (m_onCreateOptionsMenu != null) {
			try {
				return (Boolean) m_onCreateOptionsMenu.invoke(mInterfaceObj, menu);
			} catch (Exception e) {
			}
		}
		return false;
	}

	@Override
	public void onDestroy() {
		if (m_onDestroy != null) {
			try {
				m_onDestroy.invoke(mInterfaceObj);
			} catch (Exception e) {
			}
		}
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (m_onKeyUp != null) {
			try {
				return (Boolean) m_onKeyUp.invoke(mInterfaceObj, keyCode,
						event);
			} catch (Exception e) {
			}
		}
		return false;
	}

	@Override
	public void onNewIntent(Intent intent) {
		if (m_onNewIntent != null) {
			try {
				m_onNewIntent.invoke(mInterfaceObj, intent);
			} catch (Exception e) {
			}
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		if (m_onOptionsItemSelected != null) {
			try {
				return (Boolean) m_onOptionsItemSelected.invoke(
						mInterfaceObj, item);
			} catch (Exception e) {
			}
		}
		return false;
	}

	@Override
	public void onPause() {
		if (m_onPause != null) {
			try {
				m_onPause.invoke(mInterfaceObj);
			} catch (Exception e) {
			}
		}
	}

	@Override
	public void onRestart() {
		if (m_onRestart != null) {
			try {
				m_onRestart.invoke(mInterfaceObj);
			} catch (Exception e) {
			}
		}
	}

	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		if (m_onRestoreInstanceState != null) {
			try {
				m_onRestoreInstanceState.invoke(mInterfaceObj,
						savedInstanceState);
			} catch (Exception e) {
			}
		}
	}

	@Override
	public void onResume() {
		if (m_onResume != null) {
			try {
				m_onResume.invoke(mInterfaceObj);
			} catch (Exception e) {
			}
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		if (m_onSaveInstanceState != null) {
			try {
				m_onSaveInstanceState.invoke(mInterfaceObj, outState);
			} catch (Exception e) {
			}
		}
	}

	@Override
	public void onStart() {
		if (m_onStart != null) {
			try {
				m_onStart.invoke(mInterfaceObj);
			} catch (Exception e) {
			}
		}
	}

	@Override
	public void onStop() {
		if (m_onStop != null) {
			try {
				m_onStop.invoke(mInterfaceObj);
			} catch (Exception e) {

			}
		}
	}

	/**
	 * False on failure reports the touch as unhandled to the caller.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (m_onTouchEvent != null) {
			try {
				return (Boolean) m_onTouchEvent
						.invoke(mInterfaceObj, event);
			} catch (Exception e) {
			}
		}
		return false;
	}

	@Override
	public void onWindowAttributesChanged(WindowManager.LayoutParams params) {
		if (m_onWindowAttributesChanged != null) {
			try {
				m_onWindowAttributesChanged.invoke(mInterfaceObj, params);
			} catch (Exception e) {
			}
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		if (m_onWindowFocusChanged != null) {
			try {
				m_onWindowFocusChanged.invoke(mInterfaceObj, hasFocus);
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Clears the item, the class and every handle, so later forwarders do nothing and the next
	 * initActivityProxy loads afresh; mInterfaceObj is left set but is no longer reached.
	 */
	public void uninit() {
		mApkItem = null;
		mApkActivityProxyClass = null;

		m_onCreate = null;
		m_onStart = null;
		m_onRestart = null;
		m_onActivityResult = null;
		m_onResume = null;
		m_onPause = null;
		m_onStop = null;
		m_onDestroy = null;
		m_onSaveInstanceState = null;
		m_onNewIntent = null;
		m_onRestoreInstanceState = null;
		m_onTouchEvent = null;
		m_onKeyUp = null;
		m_onWindowAttributesChanged = null;
		m_onWindowFocusChanged = null;
		m_onBackPressed = null;
		m_onCreateOptionsMenu = null;
		m_onOptionsItemSelected = null;
	}
}
