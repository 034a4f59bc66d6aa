/*
 * Two helpers: recursive deletion of files and folders, and a toast that joins a title and a
 * message.
 */
package com.qihoo.gamecenter.sdk.common.util;

import android.app.Activity;

import com.qihoo.gamecenter.sdk.wukong.utils.ToastUtil;

import java.io.File;

public class CommonUtil {

    /** Deletes a file, or a folder with all it holds. */
    public static void delete(File file) {
        // listFiles returns null for a plain file or an unreadable folder, so those are deleted
        // directly; children go first because a folder must be empty to delete.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }

    /** A toast of the title and the message, each shown when not empty. */
    public static void showToast(Activity activity, String title, String message) {
        // Both must be non-null; when one is empty the other is shown alone, so "A" and "" give
        // "A", and two empty strings show nothing.
        String text = title.length() == 0 || message.length() == 0 ? title + message : title + "\n" + message;
        if (text.length() > 0) {
            ToastUtil.show(activity, text);
        }
    }
}
