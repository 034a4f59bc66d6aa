/*
 * Finds the zip end-of-directory record at the tail of the APK and takes its comment. The channel
 * block is then read from that comment's end backwards: mark, length, key, and the ciphertext
 * before them. Every failed check and every exception gives "".
 */
package com.qihoo.apk;

import com.qihoo.crypto.ByteTables;
import com.qihoo.crypto.DesDecryptor;

import java.io.RandomAccessFile;
import java.util.Arrays;

/**
 * Reads the channel an APK was published under. It is kept in the comment of the APK's zip
 * directory end, as a block that ends the comment: the channel text DES-encrypted (DesDecryptor),
 * its 8-character key, the encrypted length as 2 big-endian bytes, and ByteTables.channelMark as the
 * block's mark. The text may hold a second, "dd", channel after a quote.
 */
public class ApkChannelReader {

    /**
     * The end-of-central-directory signature of the zip format, read as a little-endian int.
     */
    private static final int END_OF_DIRECTORY = 0x06054b50;
    /**
     * Fixed part of that record; its last two bytes hold the comment length.
     */
    private static final int END_RECORD_SIZE = 22;

    /** The channel text, or "" when the file carries none or cannot be read. */
    public static String readChannel(String apkPath) {
        try {
            RandomAccessFile apk = new RandomAccessFile(apkPath, "r");
            try {
                byte[] comment = zipComment(apk);
                int mark = ByteTables.channelMarkLength;
                // The block needs at least the mark, the two length bytes and the eight key bytes.
                if (comment == null || comment.length < mark + 10) {
                    return "";
                }
                int end = comment.length;
                if (!Arrays.equals(ByteTables.channelMark, Arrays.copyOfRange(comment, end - mark, end))) {
                    return "";
                }
                // Example: with a comment of n bytes and a mark of m bytes, length bytes 0x00 0x18
                // at n-m-2 and n-m-1 mean 24 bytes of ciphertext. Those bytes run from n-m-34 up
                // to the key at n-m-10.
                int length = (comment[end - mark - 2] & 0xff) << 8 | (comment[end - mark - 1] & 0xff);
                int keyStart = end - mark - 2 - 8;
                // Rejects a length that would reach past the comment's start.
                if (keyStart - length < 0) {
                    return "";
                }
                String key = new String(comment, keyStart, 8, "UTF-8");
                String channel = DesDecryptor.decrypt(Arrays.copyOfRange(comment, keyStart - length, keyStart), key);
                return channel == null ? "" : channel;
            } finally {
                apk.close();
            }
        } catch (Exception e) {
            return "";
        }
    }

    /** The comment of the zip's end-of-directory record, found by searching back from the end. */
    private static byte[] zipComment(RandomAccessFile zip) throws java.io.IOException {
        long size = zip.length();
        // A comment is at most 0xffff bytes, so the record starts within the last 22 + 65535
        // bytes; smaller files are read whole.
        int scan = (int) Math.min(size, END_RECORD_SIZE + 0xffff);
        byte[] tail = new byte[scan];
        zip.seek(size - scan);
        zip.readFully(tail);
        // Searching backwards from the end, a record counts only if its comment runs exactly to
        // the file's end, which screens out most chance matches of the signature bytes inside a
        // comment. Example: a 30-byte comment puts the record at scan - 52. A file under 22 bytes
        // never enters the loop and gives null.
        for (int i = scan - END_RECORD_SIZE; i >= 0; i--) {
            int signature = (tail[i] & 0xff) | (tail[i + 1] & 0xff) << 8 | (tail[i + 2] & 0xff) << 16
                    | (tail[i + 3] & 0xff) << 24;
            int commentLength = (tail[i + 20] & 0xff) | (tail[i + 21] & 0xff) << 8;
            if (signature == END_OF_DIRECTORY && i + END_RECORD_SIZE + commentLength == scan) {
                return Arrays.copyOfRange(tail, i + END_RECORD_SIZE, scan);
            }
        }
        return null;
    }
}
