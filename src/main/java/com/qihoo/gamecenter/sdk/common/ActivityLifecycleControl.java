/*
 * Declares methods mirroring Android Activity callbacks, each named after a callback with a
 * Control suffix, so an object can receive an Activity's lifecycle, menu, key, touch and window
 * events through a plain interface. BaseActivityControl implements it by wrapping another
 * implementation, forwarding calls to it and adding background handling around creation and
 * destruction. The interface sets no call order of its own; calls arrive in whatever order the
 * caller forwards the Activity's callbacks.
 */
package com.qihoo.gamecenter.sdk.common;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

/**
 * Activity生命周期方法的代理接口
 */
public interface ActivityLifecycleControl
{

    /**
     * 销毁Activity
     */
    void onDestroyControl();

    /**
     * Run when BackKey Pressed
     */
    void onBackPressedControl();

    /**
     * The lifecycle methods return nothing, so an implementation cannot report a result back to
     * the caller for these transitions.
     */
    void onRestartControl();

    void onStartControl();

    void onStopControl();

    void onResumeControl();

    void onPostResumeControl();

    void onPauseControl();

    void onLowMemoryControl();

    void onConfigurationChangedControl(Configuration newConfig);

    void onCreateControl(Bundle savedInstanceState);

    /**
     * Boolean results follow the Activity convention for the matching callback: for menu creation
     * and preparation, true lets the menu show; for key, touch and trackball events, true means
     * the event was consumed.
     */
    boolean onCreatePanelMenuControl(int featureId, Menu menu);

    boolean onCreateOptionsMenuControl(Menu menu);

    boolean onPreparePanelControl(int featureId, View v, Menu menu);

    boolean onPrepareOptionsMenuControl(Menu menu);

    void onOptionsMenuClosedControl(Menu menu);

    boolean onOptionsItemSelectedControl(MenuItem item);

    boolean onMenuOpenedControl(int featureId, Menu menu);

    boolean onMenuItemSelectedControl(int featureId, MenuItem item);

    void onTitleChangedControl(CharSequence title, int color);

    boolean onTrackballEventControl(MotionEvent event);

    boolean onKeyUpControl(int keyCode, KeyEvent event);

    boolean onKeyLongPressControl(int keyCode, KeyEvent event);

    boolean onKeyDownControl(int keyCode, KeyEvent event);

    boolean onKeyMultipleControl(int keyCode, int repeatCount, KeyEvent event);

    void onCreateContextMenuControl(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo);

    boolean onCreateThumbnailControl(Bitmap outBitmap, Canvas canvas);

    boolean onContextItemSelectedControl(MenuItem item);

    void onContextMenuClosedControl(Menu menu);

    boolean onTouchEventControl(MotionEvent event);

    void onUserInteractionControl();

    void onUserLeaveHintControl();

    void onWindowFocusChangedControl(boolean hasFocus);

    void onWindowAttributesChangedControl(WindowManager.LayoutParams params);

    void onPostCreateControl(Bundle savedInstanceState);

    void onNewIntentControl(Intent intent);

    void onSaveInstanceStateControl(Bundle outState);

    void onRestoreInstanceStateControl(Bundle savedInstanceState);

    void onPanelClosedControl(int featureId, Menu menu);

    void onContentChangedControl();

    void onAttachedToWindowControl();

    void onDetachedFromWindowControl();

    /**
     * first is true the first time the theme is applied, as in Activity.onApplyThemeResource.
     */
    void onApplyThemeResourceControl(Resources.Theme theme, int resid, boolean first);

    boolean onSearchRequestedControl();

    void onChildTitleChangedControl(Activity childActivity, CharSequence title);

    /**
     * requestCode, resultCode and data arrive exactly as the Activity received them.
     */
    void onActivityResultControl(int requestCode, int resultCode, Intent data);

    void onPrepareDialogControl(int id, Dialog dialog);

}
