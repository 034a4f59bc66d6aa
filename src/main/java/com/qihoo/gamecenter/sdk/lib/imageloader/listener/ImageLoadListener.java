/*
 * Callback interface for loading a network image into a view. It has one method each for the
 * start, success with the bitmap, failure with a LoadFailReason, and cancellation, and each method
 * gets the image URI and the target view.
 */
package com.qihoo.gamecenter.sdk.lib.imageloader.listener;

import android.graphics.Bitmap;
import android.view.View;

import com.qihoo.gamecenter.sdk.lib.imageloader.assist.LoadFailReason;

/** Told, on the main thread, how the loading of a network image into a view goes. */
public interface ImageLoadListener {

    void onLoadStarted(String imageUri, View view);

    void onLoadComplete(String imageUri, View view, Bitmap loadedImage);

    void onLoadFailed(String imageUri, View view, LoadFailReason failReason);

    void onLoadCancelled(String imageUri, View view);
}
