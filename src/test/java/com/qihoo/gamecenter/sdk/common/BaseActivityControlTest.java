/*
 * Drives the example CommonViewsScreen activity through Robolectric. It checks the device text,
 * the default nine-patch background, the resume and destroy flags, the footer's retry, and the
 * nickname field's single text watcher. It also checks a window background loaded from a file
 * named in the intent. open builds and sets up an activity, then drains the main looper so posted
 * work has run before any check. A background with an unaccepted name shows a toast, marks the
 * intent and keeps the default.
 */
package com.qihoo.gamecenter.sdk.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import example.CommonViewsScreen;

@RunWith(RobolectricTestRunner.class)
public class BaseActivityControlTest {

    private static ActivityController<CommonViewsScreen> open(String backgroundPath) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CommonViewsScreen.class);
        // With a null path the extra is left out, so the packed default background is used.
        if (backgroundPath != null) {
            intent.putExtra("ui_background_pictrue", backgroundPath);
        }
        // setup runs create, start, post-create, resume and visible, which is why resumed is
        // already true.
        ActivityController<CommonViewsScreen> screen = Robolectric.buildActivity(CommonViewsScreen.class, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return screen;
    }

    private static Drawable background(ActivityController<CommonViewsScreen> screen) {
        return screen.get().getWindow().getDecorView().getBackground();
    }

    /**
     * Each watcher bumps its own slot in changes after every edit, so a nonzero count shows that
     * the field kept that watcher.
     */
    private static TextWatcher counter(final int[] changes, final int index) {
        return new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
            @Override public void onTextChanged(CharSequence s, int start, int before, int count) { }
            @Override public void afterTextChanged(Editable s) { changes[index]++; }
        };
    }

    @Test
    public void theWindowBackgroundComesFromTheFileElseThePackedDefault() throws Exception {
        ActivityController<CommonViewsScreen> plain = open(null);
        assertTrue(plain.get().deviceText.getText().toString().startsWith("model "));
        assertTrue(background(plain) instanceof NinePatchDrawable);
        assertTrue(plain.get().resumed);
        // The footer's "load more" retries once a tap, then shows loading until asked again.
        plain.get().footer.performClick();
        plain.get().footer.performClick();
        assertEquals(1, plain.get().retries);
        // The nickname field takes its first text watcher and drops a second.
        final int[] changes = {0, 0};
        plain.get().nickname.addTextChangedListener(counter(changes, 0));
        plain.get().nickname.addTextChangedListener(counter(changes, 1));
        // setText fires afterTextChanged once on each kept watcher, so the counts are 1 and 0.
        plain.get().nickname.setText("Player1");
        assertEquals(1, changes[0]);
        assertEquals(0, changes[1]);
        plain.destroy();
        assertTrue(plain.get().destroyed);

        Context context = RuntimeEnvironment.getApplication();
        // A 40 by 30 solid green PNG in the app's files folder. Its .png name is accepted.
        File png = new File(context.getFilesDir(), "level_bg.png");
        Bitmap green = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        green.eraseColor(0xFF00AA00);
        FileOutputStream out = new FileOutputStream(png);
        green.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        Drawable fromFile = background(open(png.getPath()));
        // Pixel (5, 5) lies inside the image and is green, so the file was decoded rather than the
        // default used.
        assertEquals(0xFF00AA00, ((BitmapDrawable) fromFile).getBitmap().getPixel(5, 5));

        // No .gif file is written, yet the name alone is rejected.
        ActivityController<CommonViewsScreen> badName = open(new File(context.getFilesDir(), "level_bg.gif").getPath());
        assertEquals("界面背景图片名称不合法", ShadowToast.getTextOfLatestToast());
        // Besides the toast, the screen marks the rejection in its own intent as ui_bg_invalid.
        assertTrue(badName.get().getIntent().getBooleanExtra("ui_bg_invalid", false));
        assertTrue(background(badName) instanceof NinePatchDrawable);
    }
}
