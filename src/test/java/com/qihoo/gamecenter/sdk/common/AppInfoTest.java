/*
 * Builds a tiny APK whose zip comment carries a DES-encrypted channel string, and points the
 * application's sourceDir at it. It then checks what AppInfo.getChannel returns and what it writes
 * to SharedPreferences.
 */
package com.qihoo.gamecenter.sdk.common;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.qihoo.crypto.ByteTables;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppInfoTest {

    /** An APK whose zip comment ends with the channel block the reader looks for. */
    private static File apkWithChannel(File dir, String channel) throws Exception {
        // Eight bytes, serving as both DES key and IV, and also written into the block itself.
        String key = "ch4nnel!";
        Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE,
                SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(key.getBytes("UTF-8"))),
                new IvParameterSpec(key.getBytes("UTF-8")));
        byte[] secret = cipher.doFinal(channel.getBytes("UTF-8"));
        ByteArrayOutputStream block = new ByteArrayOutputStream();
        block.write(secret);
        block.write(key.getBytes("UTF-8"));
        // The ciphertext length goes in two big-endian bytes, since write keeps only the low 8
        // bits of each int. The 13-byte channel below encrypts to 16 bytes, giving 0x00 then 0x10.
        block.write(secret.length >> 8);
        block.write(secret.length);
        // Read back from the end, the block is: mark, length, key, ciphertext.
        block.write(ByteTables.channelMark);
        File apk = new File(dir, "game.apk");
        // ISO-8859-1 maps each byte to one char and back, so the comment's bytes reach the file
        // unchanged.
        ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk), StandardCharsets.ISO_8859_1);
        zip.putNextEntry(new ZipEntry("classes.dex"));
        // One small entry is enough for a valid zip.
        zip.write(new byte[] {1, 2, 3});
        zip.setComment(new String(block.toByteArray(), "ISO-8859-1"));
        zip.close();
        return apk;
    }

    @Test
    public void theApkChannelIsReadAndAnErrChannelBecomesTheDefault() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File apk = apkWithChannel(app.getFilesDir(), "err12'dd_360x");
        // Where the system installed the game.
        app.getApplicationInfo().sourceDir = apk.getPath();

        // "err12'dd_360x" decrypts, and getChannel returns "default". Its part before the quote,
        // "err12", is stored as "qch_default12".
        assertEquals("default", AppInfo.getChannel(app));
        // The text before the quote, with "err" rewritten; the dd channel is not stored.
        assertEquals("qch_default12", app.getSharedPreferences("sdk_apk_info", 0).getString("sdk_apk_channel", null));
        assertEquals(null, app.getSharedPreferences("sdk_dd_apk_info", 0).getString("sdk_dd_apk_channel", null));
    }
}
