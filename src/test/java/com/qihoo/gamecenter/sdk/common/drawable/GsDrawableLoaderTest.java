/*
 * Checks that GsDrawableLoader turns a packed image id into a drawable read from an asset pack and
 * scaled from the density it was drawn for to the screen's density. The one test runs on an xhdpi
 * screen (320 dpi), so images drawn for 240 dpi grow by 320/240. It checks a plain bitmap by size
 * and pixel, a nine-patch by its padding, and three lookups that must give null.
 */
package com.qihoo.gamecenter.sdk.common.drawable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xhdpi")
public class GsDrawableLoaderTest {

    private static final String PACK = "360sdk_res/res_500_1.dat";

    @Test
    public void packIdsGiveTheirImageScaledFromTheirDensity() {
        Context context = RuntimeEnvironment.getApplication();
        // 0x40000009: image 9, drawn for 240 dpi as 36 px, so 48 px on this 320 dpi screen.
        Drawable icon = GsDrawableLoader.loadDrawable(context, PACK, 0x40000009);
        assertTrue(icon instanceof BitmapDrawable);
        assertEquals(48, ((BitmapDrawable) icon).getBitmap().getWidth());
        // The pixel at (10,10) lies inside the 48 px bitmap and shows the image was decoded, not
        // only sized.
        assertEquals(0xFF2F80ED, ((BitmapDrawable) icon).getBitmap().getPixel(10, 10));

        // 0xC000000B: image 11, a 48 px nine-patch with a 12 px content border at 240 dpi.
        Drawable box = GsDrawableLoader.loadDrawable(context, PACK, 0xC000000B);
        assertTrue(box instanceof NinePatchDrawable);
        Rect padding = new Rect();
        box.getPadding(padding);
        // 12 px at 240 dpi times 320/240 gives 16 px on every side.
        assertEquals(new Rect(16, 16, 16, 16), padding);

        // Id 0, a pack path with no file, and 0x40000005 must each give null rather than throw.
        assertNull(GsDrawableLoader.loadDrawable(context, PACK, 0));
        assertNull(GsDrawableLoader.loadDrawable(context, "360sdk_res/missing.dat", 0x40000009));
        assertNull(GsDrawableLoader.loadDrawable(context, PACK, 0x40000005));
    }
}
