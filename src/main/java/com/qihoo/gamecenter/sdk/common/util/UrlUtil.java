/*
 * URL-encodes text as UTF-8 for use in query strings, with spaces turned into plus signs and null
 * passed through unchanged; a missing UTF-8 charset becomes an unchecked error.
 */
package com.qihoo.gamecenter.sdk.common.util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class UrlUtil {

    /** The text URL-encoded as UTF-8; null stays null. */
    public static String encode(String text) {
        try {
            return text == null ? null : URLEncoder.encode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
