/*
 * Wraps another ActivityLifecycleControl and forwards every callback to it, adding
 * window-background handling at creation and bitmap release at destruction. After the delegate's
 * creation step, the launching Intent decides the background: an image named in assets, else an
 * image file path, else a default bitmap, else a packaged drawable. Asset and file candidates must
 * have an accepted extension, be at most 5242880 bytes and have at most 921600 pixels, and
 * rejected ones are flagged back on the Intent. The chosen path is kept in backgroundPath so
 * onDestroyControl can release it after the delegate is destroyed.
 */
package com.qihoo.gamecenter.sdk.common;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.qihoo.gamecenter.sdk.common.drawable.GsDrawableLoader;
import com.qihoo.gamecenter.sdk.common.util.Logger;
import com.qihoo.gamecenter.sdk.wukong.utils.ToastUtil;
import com.qihoo.gamecenter.sdk.common.utils.BitmapUtil;
import com.qihoo.gamecenter.sdk.protocols.ProtocolConfigs;
import com.qihoo.gamecenter.sdk.protocols.ProtocolKeys;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;

/**
 * Activity生命周期方法的代理处理，并负责设置界面背景图片
 */

public class BaseActivityControl implements ActivityLifecycleControl
{
    private static final String TAG = "BaseActivityControl";

    /**
     * Receives every forwarded call and must not be null, as each forward dereferences it without
     * a check. Background work happens only when it is also an Activity, since the window and
     * launching Intent are taken from it.
     */
    private ActivityLifecycleControl delegate = null;

    /**
     * Either a file path or an "assets:"-prefixed asset name. It is the same string given to
     * BitmapUtil.loadBitmap and later to BitmapUtil.releaseBitmap. It stays null when no custom
     * image was requested or its path failed validation.
     */
    private String backgroundPath = null;

    public BaseActivityControl(ActivityLifecycleControl delegate)
    {
        this.delegate = delegate;
    }

    /**
     * 销毁Activity
     */
    @Override
    public void onDestroyControl()
    {
        // The delegate is torn down first and the bitmap released afterwards, only if a path was
        // recorded, so the default or packaged background is never passed to releaseBitmap here.
        this.delegate.onDestroyControl();

        if (!TextUtils.isEmpty(backgroundPath))
        {
            BitmapUtil.releaseBitmap(backgroundPath);
        }
    }

    /**
     * 创建后根据Intent中的参数设置界面背景图片
     */
    @Override
    public void onCreateControl(Bundle savedInstanceState)
    {
        // The delegate's own creation runs first, so any drawable found below replaces a window
        // background the delegate set during creation.
        this.delegate.onCreateControl(savedInstanceState);

        // A delegate that is not an Activity, or an Activity without an Intent, gets no background
        // handling at all.
        Activity activity = null;
        if (delegate instanceof Activity)
        {
            activity = (Activity) delegate;
        }

        if (activity == null)
        {
            return;
        }

        Intent intent = activity.getIntent();
        if (intent == null)
        {
            return;
        }

        applyBackground(intent);
    }

    /**
     * 判断是否含有assets中背景，如果没有判断是否含有指定路径 背景图片，如果也没有 背景图片使用默认背景图
     */
    private void applyBackground(Intent intent)
    {
        if (intent == null)
        {
            return;
        }

        Activity activity = null;
        if (this.delegate instanceof Activity)
        {
            activity = (Activity) this.delegate;
        }

        if (activity == null)
        {
            return;
        }

        // An accepted asset image wins outright; the file-path extra and all defaults are skipped.
        if (loadAssetsBackground(activity, intent))
        {
            return;
        }

        // When validation fails the path is cleared and UI_BACKGROUND_PIC_INVALID is set to true
        // on the same Intent, so later readers of that Intent can see the request was rejected.
        backgroundPath = intent.getStringExtra(ProtocolKeys.UI_BACKGROUND_PICTRUE);
        if (!TextUtils.isEmpty(backgroundPath))
        {
            // 校验背景图片路径
            if (!checkFileBackground(activity, backgroundPath))
            {
                backgroundPath = null;
                intent.putExtra(ProtocolKeys.UI_BACKGROUND_PIC_INVALID, true);
            }
        }

        BitmapDrawable bmpDrawable = null;

        if (!TextUtils.isEmpty(backgroundPath))
        {
            // A path that passed validation can still fail to decode; then a toast is shown and
            // the Intent is flagged invalid, while backgroundPath keeps its value.
            Bitmap bmp = BitmapUtil.loadBitmap(backgroundPath);
            if (bmp != null)
            {
                bmpDrawable = new BitmapDrawable(bmp);
            }

            else
            {
                ToastUtil.showToast(activity, "背景图片解码失败");
                intent.putExtra(ProtocolKeys.UI_BACKGROUND_PIC_INVALID, true);
            }
        }

        if (bmpDrawable == null)
        {
            // A missing function code reads as 0, which is neither the login nor the
            // switch-account code, so the default bitmap is tried.
            int functionCode = intent.getIntExtra(ProtocolKeys.FUNCTION_CODE, 0);

            // function_code为257、258时不加载默认背景图片
            if (functionCode != ProtocolConfigs.FUNC_CODE_LOGIN && functionCode != ProtocolConfigs.FUNC_CODE_SWITCH_ACCOUNT)
            {
                // For the login and switch-account codes only this default bitmap is skipped; the
                // packaged drawable below is still tried.
                Bitmap bmp = BitmapUtil.loadBitmap(BitmapUtil.getDefaultBackgroundPath());

                if (bmp != null)
                {
                    bmpDrawable = new BitmapDrawable(bmp);
                }
            }
        }

        Drawable bg = bmpDrawable;

        if (bg == null)
        {
            // The landscape extra, defaulting to true when absent, selects which of two integer
            // arguments is passed to GsDrawableLoader.
            bg = GsDrawableLoader.loadDrawable(activity, "360sdk_res/res_500_1.dat",
                    intent.getBooleanExtra(ProtocolKeys.IS_SCREEN_ORIENTATION_LANDSCAPE, true) ? -1073741817
                            : -1073741816);
        }

        // If every source failed, the window background is left as it was.
        if (bg != null)
        {
            activity.getWindow().setBackgroundDrawable(bg);
        }
    }

    /**
     * 校验并加载Assets中的背景图片
     */
    @SuppressWarnings("deprecation")
    private boolean loadAssetsBackground(Activity activity, Intent intent)
    {
        if (intent == null)
        {
            return false;
        }

        String assetsFileName = intent.getStringExtra(ProtocolKeys.UI_BACKGROUND_PICTURE_IN_ASSERTS);
        // An empty or missing asset name means no asset background was requested; returning false
        // lets applyBackground move on to the file-path extra.
        if (TextUtils.isEmpty(assetsFileName))
        {
            return false;
        }

        // Same rule as for file paths: only .jpg, .jpeg or .png, ignoring case.
        if (!isSupportedImageName(assetsFileName))
        {
            ToastUtil.showToast(activity, "Assets中界面背景图片名称不合法");
            return false;
        }

        AssetManager assetManager = activity.getAssets();

        InputStream is = null;

        BitmapDrawable bmpDrawable = null;

        try
        {
            /*
             * 尝试加载Assets中的背景文件
             */
            try
            {
                is = assetManager.open(assetsFileName);
            }

            catch (FileNotFoundException e)
            {
                // A missing asset gets its own toast; any other failure while opening sets is to
                // null and falls into the generic read-failure toast below.
                ToastUtil.showToast(activity, "Asstes中指定的背景文件不存在");
                return false;
            }

            catch (Throwable e)
            {
                e.printStackTrace();
                is = null;
            }

            if (is == null)
            {
                ToastUtil.showToast(activity, "读取Assets中的背景图片文件失败");
                return false;
            }

            // available() is compared with 5242880 bytes (5 × 1024 × 1024), so a 6 MB asset is
            // refused before any decoding.
            if (is.available() > 5242880L)
            {
                ToastUtil.showToast(activity, "Assets中指定的图片文件过大");
                return false;
            }

            // 大小分辨率校验并加载
            if (checkAssetsResolution(activity, is))
            {
                // The "assets:" prefix forms the key handed to BitmapUtil.loadBitmap along with
                // the open stream; the same key is stored in backgroundPath and written back to
                // the Intent as UI_BACKGROUND_PICTRUE.
                Bitmap bmp = BitmapUtil.loadBitmap("assets:" + assetsFileName, is);
                if (bmp != null)
                {
                    bmpDrawable = new BitmapDrawable(bmp);
                }

                if (bmpDrawable != null)
                {
                    // Set here directly, because a true return makes applyBackground stop without
                    // touching the window.
                    activity.getWindow().setBackgroundDrawable(bmpDrawable);
                }

                backgroundPath = "assets:" + assetsFileName;
                intent.putExtra(ProtocolKeys.UI_BACKGROUND_PICTRUE, backgroundPath);
                return true;
            }

            return false;
        }

        catch (Throwable e)
        {
            // An unexpected error is logged and treated as no asset background, so applyBackground
            // falls back to the other sources.
            Logger.error(TAG, "init from bg error!", e);
            e.printStackTrace();
        }

        finally
        {
            // Closes the stream on every exit, including the early returns above.
            if (is != null)
            {
                try
                {
                    is.close();
                }

                catch (Throwable e1)
                {
                    e1.printStackTrace();
                }
            }
        }

        return false;
    }

    /**
     * Decodes only the image bounds, not the pixels, and rejects images whose width times height
     * exceeds 921600: 1280 × 720 gives exactly 921600 and passes, 1920 × 1080 gives 2073600 and is
     * refused. Any exception shows a toast and counts as a rejection.
     */
    private boolean checkAssetsResolution(Activity activity, InputStream is)
    {
        try
        {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;

            BitmapFactory.decodeStream(is, null, options);

            if (options.outHeight * options.outWidth > 921600L)
            {
                ToastUtil.showToast(activity, "Assest中指定的背景图片尺寸过大 width = " + options.outWidth + " height = "
                        + options.outHeight);
                return false;
            }

            return true;
        }

        catch (Throwable e)
        {
            ToastUtil.showToast(activity, "解析Assest中指定的背景图片宽高失败");
            Logger.error(TAG, "checkPicResolution error!", e);
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Checks run in order: extension, existence as a non-directory file, size of at most 5242880
     * bytes, then pixel count. The first failing check shows its own toast and returns false, and
     * an exception in any step is logged and also gives false.
     */
    private boolean checkFileBackground(Activity activity, String filePath)
    {
        boolean ret = false;

        /*
         * 检查pic是否存在并是否为图片文件
         */
        try
        {
            if (!isSupportedImageName(filePath))
            {
                ToastUtil.showToast(activity, "界面背景图片名称不合法");
                return false;
            }

            File picFile = new File(filePath);

            if (!picFile.exists() || picFile.isDirectory())
            {
                ToastUtil.showToast(activity, "界面背景图片不存在");
                return false;
            }

            if (picFile.length() > 5242880L)
            {
                ToastUtil.showToast(activity, "界面背景图片文件太大");
                return false;
            }
            // 校验背景图片分辨率
            if (checkFileResolution(activity, filePath))
            {
                ret = true;
            }
        }

        catch (Throwable e)
        {
            Logger.error(TAG, "checkPicPath Error!", e);
        }

        return ret;
    }

    /**
     * Takes the text from the last dot onward and compares it ignoring case: "bg.PNG" gives ".PNG"
     * and passes, "bg.png.bak" gives ".bak" and fails, and a name with no dot fails. The argument
     * must be non-null; both callers check for emptiness first.
     */
    private boolean isSupportedImageName(String fileName)
    {
        int index = fileName.lastIndexOf(".");

        if (index >= 0)
        {
            String extendName = fileName.substring(index);

            return ".jpeg".equalsIgnoreCase(extendName)
                    || ".jpg".equalsIgnoreCase(extendName)
                    || ".png".equalsIgnoreCase(extendName);
        }

        return false;
    }

    /**
     * Same bounds-only decode and 921600-pixel limit as checkAssetsResolution, reading the file by
     * path instead of from a stream.
     */
    private boolean checkFileResolution(Activity activity, String filePath)
    {
        try
        {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(filePath, options);
            int widthPic = options.outWidth;
            int heightPic = options.outHeight;

            if (heightPic * widthPic > 921600L)
            {
                ToastUtil.showToast(activity, "背景图片尺寸过大 width = " + options.outWidth + " height = " + options.outHeight);
                return false;
            }

            return true;
        }

        catch (Throwable e)
        {
            ToastUtil.showToast(activity, "解析背景图片宽高失败");
            Logger.error(TAG, "checkPicResolution error!", e);
        }

        return false;
    }

    /**
     * Run when BackKey Pressed
     */
    @Override
    public void onBackPressedControl()
    {
        // Unlike the other forwards, a failure in the delegate's back handling is caught and
        // logged at debug level, so it does not propagate to the caller.
        try
        {
            this.delegate.onBackPressedControl();
        }

        catch (Throwable e)
        {
            Logger.debug(TAG, "onBackPressedControl error! ", e.getLocalizedMessage());
            e.printStackTrace();
        }

    }

    /**
     * The remaining methods pass their arguments to the delegate unchanged and, where they return
     * a boolean, return the delegate's result as is.
     */
    @Override
    public void onStopControl()
    {
        this.delegate.onStopControl();
    }

    @Override
    public void onResumeControl()
    {
        this.delegate.onResumeControl();
    }

    @Override
    public void onApplyThemeResourceControl(Resources.Theme theme, int resid, boolean first)
    {
        this.delegate.onApplyThemeResourceControl(theme, resid, first);
    }

    @Override
    public void onAttachedToWindowControl()
    {
        this.delegate.onAttachedToWindowControl();
    }

    @Override
    public void onChildTitleChangedControl(Activity childActivity, CharSequence title)
    {
        this.delegate.onChildTitleChangedControl(childActivity, title);
    }

    @Override
    public void onConfigurationChangedControl(Configuration newConfig)
    {
        // Configuration changes are only forwarded; the background is not reloaded, even though
        // the packaged fallback drawable was chosen using the orientation extra.
        this.delegate.onConfigurationChangedControl(newConfig);
    }

    @Override
    public void onContentChangedControl()
    {
        this.delegate.onContentChangedControl();
    }

    @Override
    public boolean onContextItemSelectedControl(MenuItem item)
    {
        return this.delegate.onContextItemSelectedControl(item);
    }

    @Override
    public void onContextMenuClosedControl(Menu menu)
    {
        this.delegate.onContextMenuClosedControl(menu);
    }

    @Override
    public void onCreateContextMenuControl(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo)
    {
        this.delegate.onCreateContextMenuControl(menu, view, menuInfo);
    }

    @Override
    public boolean onCreateOptionsMenuControl(Menu menu)
    {
        return this.delegate.onCreateOptionsMenuControl(menu);
    }

    @Override
    public boolean onCreatePanelMenuControl(int featureId, Menu menu)
    {
        return this.delegate.onCreatePanelMenuControl(featureId, menu);
    }

    @Override
    public boolean onCreateThumbnailControl(Bitmap outBitmap, Canvas canvas)
    {
        return this.delegate.onCreateThumbnailControl(outBitmap, canvas);
    }

    @Override
    public void onDetachedFromWindowControl()
    {
        this.delegate.onDetachedFromWindowControl();
    }

    @Override
    public boolean onKeyDownControl(int keyCode, KeyEvent event)
    {
        return this.delegate.onKeyDownControl(keyCode, event);
    }

    @Override
    public boolean onKeyLongPressControl(int keyCode, KeyEvent event)
    {
        return this.delegate.onKeyLongPressControl(keyCode, event);
    }

    @Override
    public boolean onKeyMultipleControl(int keyCode, int repeatCount, KeyEvent event)
    {
        return this.delegate.onKeyMultipleControl(keyCode, repeatCount, event);
    }

    @Override
    public boolean onKeyUpControl(int keyCode, KeyEvent event)
    {
        return this.delegate.onKeyUpControl(keyCode, event);
    }

    @Override
    public void onLowMemoryControl()
    {
        this.delegate.onLowMemoryControl();
    }

    @Override
    public boolean onMenuItemSelectedControl(int featureId, MenuItem item)
    {
        return this.delegate.onMenuItemSelectedControl(featureId, item);
    }

    @Override
    public boolean onMenuOpenedControl(int featureId, Menu menu)
    {
        return this.delegate.onMenuOpenedControl(featureId, menu);
    }

    @Override
    public void onNewIntentControl(Intent intent)
    {
        // A new Intent is only forwarded; the background chosen at creation is not recomputed from
        // it.
        this.delegate.onNewIntentControl(intent);
    }

    @Override
    public boolean onOptionsItemSelectedControl(MenuItem item)
    {
        return this.delegate.onOptionsItemSelectedControl(item);
    }

    @Override
    public void onOptionsMenuClosedControl(Menu menu)
    {
        this.delegate.onOptionsMenuClosedControl(menu);
    }

    @Override
    public void onPanelClosedControl(int featureId, Menu menu)
    {
        this.delegate.onPanelClosedControl(featureId, menu);
    }

    @Override
    public void onPauseControl()
    {
        this.delegate.onPauseControl();
    }

    @Override
    public void onPostCreateControl(Bundle savedInstanceState)
    {
        this.delegate.onPostCreateControl(savedInstanceState);
    }

    @Override
    public void onPostResumeControl()
    {
        this.delegate.onPostResumeControl();
    }

    @Override
    public void onPrepareDialogControl(int id, Dialog dialog)
    {
        this.delegate.onPrepareDialogControl(id, dialog);
    }

    @Override
    public boolean onPrepareOptionsMenuControl(Menu menu)
    {
        return this.delegate.onPrepareOptionsMenuControl(menu);
    }

    @Override
    public boolean onPreparePanelControl(int featureId, View view, Menu menu)
    {
        return this.delegate.onPreparePanelControl(featureId, view, menu);
    }

    @Override
    public void onRestartControl()
    {
        this.delegate.onRestartControl();
    }

    @Override
    public void onRestoreInstanceStateControl(Bundle savedInstanceState)
    {
        this.delegate.onRestoreInstanceStateControl(savedInstanceState);
    }

    @Override
    public void onSaveInstanceStateControl(Bundle outState)
    {
        this.delegate.onSaveInstanceStateControl(outState);
    }

    @Override
    public boolean onSearchRequestedControl()
    {
        return this.delegate.onSearchRequestedControl();
    }

    @Override
    public void onStartControl()
    {
        this.delegate.onStartControl();
    }

    @Override
    public void onTitleChangedControl(CharSequence title, int color)
    {
        this.delegate.onTitleChangedControl(title, color);
    }

    @Override
    public boolean onTouchEventControl(MotionEvent event)
    {
        return this.delegate.onTouchEventControl(event);
    }

    @Override
    public boolean onTrackballEventControl(MotionEvent event)
    {
        return this.delegate.onTrackballEventControl(event);
    }

    @Override
    public void onUserInteractionControl()
    {
        this.delegate.onUserInteractionControl();
    }

    @Override
    public void onUserLeaveHintControl()
    {
        this.delegate.onUserLeaveHintControl();
    }

    @Override
    public void onWindowAttributesChangedControl(WindowManager.LayoutParams params)
    {
        this.delegate.onWindowAttributesChangedControl(params);
    }

    @Override
    public void onActivityResultControl(int requestCode, int resultCode, Intent data)
    {
        // Nothing here inspects the request or result codes.
        this.delegate.onActivityResultControl(requestCode, resultCode, data);
    }

    @Override
    public void onWindowFocusChangedControl(boolean hasFocus)
    {
        this.delegate.onWindowFocusChangedControl(hasFocus);
    }

}
