/*
 * Runs DownloadUtils against Robolectric's emulated external storage. It checks where the APK for
 * a URL is placed, and that the MD5 check accepts the right digest in either letter case but
 * rejects a wrong digest or a missing file. It also checks that existence and deletion work from
 * the URL alone.
 */
package com.belsanex.sdk.wukong.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DownloadUtilsTest {

    @Test
    public void namesApksByTheUrlsMd5AndChecksTheirMd5() throws Exception {
        // md5 values computed outside the SDK (md5sum)
        String path = DownloadUtils.getApkPath("http://p0.cdn.example/live.apk", null);
        assertEquals(Environment.getExternalStorageDirectory().getAbsolutePath()
                + "/360gamecentersdk/download/492a9641f1586dd7393eb92f7702eeba.apk", path);

        // Writes the 8-byte body "apk body" at the computed path, so the digests below are of
        // those bytes.
        FileOutputStream out = new FileOutputStream(path);
        out.write("apk body".getBytes("UTF-8"));
        out.close();
        // The upper-case digest matches, so case is ignored. A digest differing only in its last
        // digit fails.
        assertTrue(DownloadUtils.checkApkMd5(path, "D997F34BDFD4EA4F14CBE0CD1C586644"));
        assertFalse(DownloadUtils.checkApkMd5(path, "d997f34bdfd4ea4f14cbe0cd1c586645"));
        // A missing file gives false rather than an exception.
        assertFalse(DownloadUtils.checkApkMd5(path + ".missing", "d997f34bdfd4ea4f14cbe0cd1c586644"));

        // An APK named by its URL is found, and removed, with no file name; an empty URL finds none.
        assertTrue(DownloadUtils.isApkExists("http://p0.cdn.example/live.apk", ""));
        assertFalse(DownloadUtils.isApkExists("", ""));
        assertTrue(DownloadUtils.deleteApk("http://p0.cdn.example/live.apk", ""));
        // deleteApk removed the very file whose path getApkPath returned.
        assertFalse(new java.io.File(path).exists());
        assertFalse(DownloadUtils.isApkExists("http://p0.cdn.example/live.apk", ""));
    }
}
