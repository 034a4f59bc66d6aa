/*
 * Receives the pay SDK's result as a code plus two strings.
 */
package com.fentenix.interfaces.callback;

/** The answer of the game's pay SDK: a result code and its message and data. */
public interface IPayResultCallback {

    void onPayResult(int resultCode, String signValue, String resultInfo);
}
