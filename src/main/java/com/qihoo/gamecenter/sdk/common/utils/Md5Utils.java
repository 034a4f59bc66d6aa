/*
 * Hashes text (as its UTF-8 bytes) or raw bytes with MD5 and writes the 16-byte digest out as hex.
 * Missing UTF-8 or MD5 support becomes an unchecked error.
 */
package com.qihoo.gamecenter.sdk.common.utils;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/** MD5 digests as 32 lower-case hex digits. */
public class Md5Utils {

    public static String md5(String text) {
        try {
            return md5(text.getBytes("UTF-8"));
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    public static String md5(byte[] data) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
                // Each byte gives exactly two digits, so 0x0a becomes "0a" and the result is
                // always 32 characters.
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
