package com.qihoo.gamecenter.sdk.common;

/** A callback that hands a result back to whoever started an SDK action. */
public interface IDispatcherCallback {
}
