/*
 * Builds one vertical screen from the SDK's common views and keeps a few public fields that
 * callers can read afterwards. The activity hands its own lifecycle steps to a BaseActivityControl
 * built around itself, and the *Control methods below are the hooks that control object can call
 * back. Only three hooks act: onCreateControl builds and sets the whole layout, and
 * onResumeControl and onDestroyControl raise flags. Every other hook does nothing, and those that
 * return a boolean return false. The device line reads the shared DeviceInfo instance, which is
 * given this activity as its context first.
 */
package example;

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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fentenix.DeviceInfo;
import com.qihoo.gamecenter.sdk.common.ActivityLifecycleControl;
import com.qihoo.gamecenter.sdk.common.BaseActivityControl;
import com.qihoo.gamecenter.sdk.common.view.CustButton;
import com.qihoo.gamecenter.sdk.common.view.CustEditText;
import com.qihoo.gamecenter.sdk.common.view.ListLoadingFooterView;
import com.qihoo.gamecenter.sdk.common.view.ProgressView;
import com.qihoo.gamecenter.sdk.common.web.view.WebViewer;

/**
 * A game screen built on the SDK's common library: BaseActivityControl runs its lifecycle and
 * sets its window background from the intent's extras, and it shows the common views and the
 * device info.
 */
public class CommonViewsScreen extends Activity implements ActivityLifecycleControl {

    /**
     * Created in the field initialiser, so it already holds this activity when onCreate forwards
     * the saved state to it.
     */
    private final BaseActivityControl control = new BaseActivityControl(this);
    /**
     * Set only in onCreateControl, so it is null until the layout is built; GameRun reads its text
     * after setup.
     */
    public TextView deviceText;
    public ListLoadingFooterView footer;
    public CustEditText nickname;
    /**
     * Counts the footer's retry callbacks; nothing else changes it.
     */
    public int retries;
    /**
     * These two flags are only ever set to true, by onResumeControl and onDestroyControl, and are
     * never reset.
     */
    public boolean resumed;
    public boolean destroyed;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The framework's own onCreate runs first; the saved state, null on a first start, is
        // passed through unchanged.
        control.onCreateControl(savedInstanceState);
    }

    @Override protected void onResume() {
        super.onResume();
        control.onResumeControl();
    }

    @Override protected void onDestroy() {
        // Teardown mirrors onCreate and onResume: the control's step runs first, while the
        // activity is not yet destroyed, and the framework's step runs last.
        control.onDestroyControl();
        super.onDestroy();
    }

    @Override public void onCreateControl(Bundle savedInstanceState) {
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        // DeviceInfo is one shared instance, and its context is set before any getter below reads
        // it.
        DeviceInfo info = DeviceInfo.getInstance();
        info.setContext(this);
        deviceText = new TextView(this);
        // Mixes instance getters with the static ones for the app key and channel, giving one line
        // of text.
        deviceText.setText("model " + info.getModel() + ", Android " + info.getOsVersion() + ", IP "
                + info.getIpAddress() + ", key " + DeviceInfo.getAppKey() + ", channel " + DeviceInfo.getAppChannel());
        layout.addView(deviceText);
        ProgressView progress = new ProgressView(this);
        progress.setViewTips("Loading level 9");
        layout.addView(progress);
        // Match-parent width and a fixed height of 120, passed straight to the footer's
        // constructor.
        footer = new ListLoadingFooterView(this, LinearLayout.LayoutParams.MATCH_PARENT, 120);
        footer.setCallback(new ListLoadingFooterView.RetryCallback() {
            // Runs whenever the footer reports a retry; it only counts, and nothing reloads.
            @Override public void onRetry() { retries++; }
        });
        // The footer is switched to its load-more state before it is added to the layout.
        footer.showLoadMore();
        layout.addView(footer);
        CustButton button = new CustButton(this);
        button.setText("OK");
        layout.addView(button);
        nickname = new CustEditText(this);
        nickname.setHint("Nickname");
        layout.addView(nickname);
        WebViewer web = new WebViewer(this);
        // The fixed 200-pixel height stops the web view from taking the rest of the screen below
        // the other views.
        layout.addView(web, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 200));
        web.loadUrl("http://localhost/help.html");
        // Called only once every child is added, so the whole tree becomes the activity's content
        // in one step.
        setContentView(layout);
    }

    @Override public void onDestroyControl() { destroyed = true; }
    /**
     * The remaining hooks are empty. The boolean ones return false, which in the matching Activity
     * methods means not handled or no menu.
     */
    @Override public void onBackPressedControl() { }
    @Override public void onRestartControl() { }
    @Override public void onResumeControl() { resumed = true; }
    @Override public void onStartControl() { }
    @Override public void onStopControl() { }
    @Override public void onPostResumeControl() { }
    @Override public void onPauseControl() { }
    @Override public void onLowMemoryControl() { }
    @Override public void onConfigurationChangedControl(Configuration newConfig) { }
    @Override public boolean onCreatePanelMenuControl(int featureId, Menu menu) { return false; }
    @Override public boolean onCreateOptionsMenuControl(Menu menu) { return false; }
    @Override public boolean onPreparePanelControl(int featureId, View v, Menu menu) { return false; }
    @Override public boolean onPrepareOptionsMenuControl(Menu menu) { return false; }
    @Override public void onOptionsMenuClosedControl(Menu menu) { }
    @Override public boolean onOptionsItemSelectedControl(MenuItem item) { return false; }
    @Override public boolean onMenuOpenedControl(int featureId, Menu menu) { return false; }
    @Override public boolean onMenuItemSelectedControl(int featureId, MenuItem item) { return false; }
    @Override public void onTitleChangedControl(CharSequence title, int color) { }
    @Override public boolean onTrackballEventControl(MotionEvent event) { return false; }
    @Override public boolean onKeyUpControl(int keyCode, KeyEvent event) { return false; }
    @Override public boolean onKeyLongPressControl(int keyCode, KeyEvent event) { return false; }
    @Override public boolean onKeyDownControl(int keyCode, KeyEvent event) { return false; }
    @Override public boolean onKeyMultipleControl(int keyCode, int repeatCount, KeyEvent event) { return false; }
    @Override public void onCreateContextMenuControl(ContextMenu menu, View v, ContextMenu.ContextMenuInfo info) { }
    @Override public boolean onCreateThumbnailControl(Bitmap outBitmap, Canvas canvas) { return false; }
    @Override public boolean onContextItemSelectedControl(MenuItem item) { return false; }
    @Override public void onContextMenuClosedControl(Menu menu) { }
    @Override public boolean onTouchEventControl(MotionEvent event) { return false; }
    @Override public void onUserInteractionControl() { }
    @Override public void onUserLeaveHintControl() { }
    @Override public void onWindowFocusChangedControl(boolean hasFocus) { }
    @Override public void onWindowAttributesChangedControl(WindowManager.LayoutParams params) { }
    @Override public void onPostCreateControl(Bundle savedInstanceState) { }
    @Override public void onNewIntentControl(Intent intent) { }
    @Override public void onSaveInstanceStateControl(Bundle outState) { }
    @Override public void onRestoreInstanceStateControl(Bundle savedInstanceState) { }
    @Override public void onPanelClosedControl(int featureId, Menu menu) { }
    @Override public void onContentChangedControl() { }
    @Override public void onAttachedToWindowControl() { }
    @Override public void onDetachedFromWindowControl() { }
    @Override public void onApplyThemeResourceControl(Resources.Theme theme, int resid, boolean first) { }
    @Override public boolean onSearchRequestedControl() { return false; }
    @Override public void onChildTitleChangedControl(Activity childActivity, CharSequence title) { }
    @Override public void onActivityResultControl(int requestCode, int resultCode, Intent data) { }
    @Override public void onPrepareDialogControl(int id, Dialog dialog) { }
}
