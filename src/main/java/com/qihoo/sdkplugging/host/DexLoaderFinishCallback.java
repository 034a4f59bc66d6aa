/*
 * Receives the DexClassLoader when a load ends; it may be null.
 */
package com.qihoo.sdkplugging.host;

import dalvik.system.DexClassLoader;

/**
 * Dex 加载完成回调
 */
public interface DexLoaderFinishCallback
{
    public void onfinished(DexClassLoader dexLoader);
}
