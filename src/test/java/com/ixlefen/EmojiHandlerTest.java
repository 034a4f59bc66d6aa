/*
 * Checks that EmojiHandler.addEmojis turns each #$name$# token in a SpannableString into an
 * EmojiconSpan of the requested size. It also checks which image source wins for a name. Each
 * source image is one solid colour, so colourOf can tell which file a span was drawn from by
 * sampling a single pixel.
 */
package com.ixlefen;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.text.SpannableString;

import com.qihoo.gamecenter.sdk.wukong.utils.ZipUtils;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class EmojiHandlerTest {

    private static int colourOf(EmojiconSpan span) {
        // The cast assumes the span holds a BitmapDrawable, and pixel (2, 2) lies inside even a
        // small image.
        return ((BitmapDrawable) span.getDrawable()).getBitmap().getPixel(2, 2);
    }

    @Test
    public void facesComeFromTheResourceZipThenTheAssetsThenThePackedDefault() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Three tokens, face_01, face_77 and gift_02, each with its own colour. The first starts
        // at index 3, after "hi ".
        SpannableString text = new SpannableString("hi #$face_01$# #$face_77$# #$gift_02$#");
        EmojiHandler.addEmojis(context, text, 30);
        EmojiconSpan[] spans = text.getSpans(0, text.length(), EmojiconSpan.class);
        assertEquals(3, spans.length);
        assertEquals(3, text.getSpanStart(spans[0]));
        assertEquals(0xFFFFC001, colourOf(spans[0]));
        // The bounds take the size passed to addEmojis, 30, whatever the image's own size.
        assertEquals(30, spans[0].getDrawable().getBounds().width());
        assertEquals(0xFFFFC107, colourOf(spans[1]));
        assertEquals(0xFFE90263, colourOf(spans[2]));

        // A face from an installed resource zip wins over the asset.
        File face = new File(ZipUtils.getPngDir(context), "face/face_01.png");
        face.getParentFile().mkdirs();
        Bitmap blue = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
        blue.eraseColor(0xFF0000FF);
        // A 20 by 20 solid blue PNG under ZipUtils.getPngDir, at face/face_01.png.
        FileOutputStream out = new FileOutputStream(face);
        blue.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        // A fresh string is used because the earlier one already carries spans.
        text = new SpannableString("#$face_01$#");
        EmojiHandler.addEmojis(context, text, 30);
        assertEquals(0xFF0000FF, colourOf(text.getSpans(0, text.length(), EmojiconSpan.class)[0]));
    }
}
