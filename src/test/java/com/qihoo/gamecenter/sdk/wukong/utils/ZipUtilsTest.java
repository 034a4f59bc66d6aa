/*
 * Checks ZipUtils.updateZipResource, which downloads a zip in the background and unpacks it under
 * getPngDir. A local HTTP server serves a good archive, one cut short, and 404 for any other path.
 * The test expects the good archive to be installed, the same URL not to be fetched twice, and a
 * failed or broken download to leave installed files as they were. Because the work runs off the
 * test thread, the test polls or sleeps and then idles the main looper before each check.
 */
package com.qihoo.gamecenter.sdk.wukong.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ZipUtilsTest {

    /**
     * Polls up to 100 times 50 ms, about 5 s, idling the main looper each round so posted
     * completion work can run; it returns even if the file never appears, leaving the next
     * assertion to fail.
     */
    private static void awaitFile(File file) throws Exception {
        for (int i = 0; i < 100 && !file.exists(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void aResourceZipIsDownloadedOnceAndInstalledAndAFailedOneChangesNothing() throws Exception {
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        ZipOutputStream out = new ZipOutputStream(zip);
        out.putNextEntry(new ZipEntry("face/"));
        out.putNextEntry(new ZipEntry("face/01.png"));
        out.write(new byte[] {1, 2, 3});
        // An entry whose name climbs out of the target folder; the check on outside.png requires
        // extraction not to write it there.
        out.putNextEntry(new ZipEntry("../outside.png"));
        out.write(new byte[] {9});
        out.close();
        final byte[] body = zip.toByteArray();
        // A newer archive that arrives cut off halfway.
        ByteArrayOutputStream newer = new ByteArrayOutputStream();
        out = new ZipOutputStream(newer);
        out.putNextEntry(new ZipEntry("face/01.png"));
        byte[] noise = new byte[4000];
        // A fixed seed keeps the data the same on every run, and random bytes barely compress, so
        // the archive is large enough for halving to cut into the entry's data.
        new java.util.Random(7).nextBytes(noise);
        out.write(noise);
        out.close();
        // Only the first half of the archive's bytes is served, so the download succeeds but the
        // zip is incomplete.
        final byte[] broken = java.util.Arrays.copyOf(newer.toByteArray(), newer.size() / 2);
        final AtomicInteger requests = new AtomicInteger();
        // Port 0 lets the system pick a free port; the real port is read back below to build the
        // URL.
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.createContext("/res.zip", exchange -> {
            // Counts hits on the good archive so the repeated update can be shown to skip the
            // download.
            requests.incrementAndGet();
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.createContext("/broken.zip", exchange -> {
            exchange.sendResponseHeaders(200, broken.length);
            exchange.getResponseBody().write(broken);
            exchange.close();
        });
        server.start();
        try {
            Context context = RuntimeEnvironment.getApplication();
            String base = "http://localhost:" + server.getAddress().getPort();
            // The expected install path of the archive's face/01.png entry.
            File face = new File(ZipUtils.getPngDir(context), "face/01.png");

            ZipUtils.updateZipResource(context, base + "/res.zip");
            awaitFile(face);
            assertArrayEquals(new byte[] {1, 2, 3}, Files.readAllBytes(face.toPath()));
            assertFalse(new File(context.getFilesDir(), "outside.png").exists());

            ZipUtils.updateZipResource(context, base + "/res.zip");
            Thread.sleep(300);
            // A second update with the same URL must not reach the server, so the count stays at
            // 1.
            assertEquals(1, requests.get());

            // The server has no context for this path, so it answers 404; the earlier install must
            // survive.
            ZipUtils.updateZipResource(context, base + "/missing.zip");
            Thread.sleep(500);
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(face.exists());

            ZipUtils.updateZipResource(context, base + "/broken.zip");
            Thread.sleep(500);
            shadowOf(Looper.getMainLooper()).idle();
            // The truncated archive also holds face/01.png, yet the old three bytes must still be
            // there.
            assertArrayEquals(new byte[] {1, 2, 3}, Files.readAllBytes(face.toPath()));
        } finally {
            // Stopping in finally frees the port even when an assertion fails.
            server.stop(0);
        }
    }
}
