/*
 * Holds constants for the SDK's numeric version code, version name and type label.
 */
package com.qihoo.gamecenter.sdk.common;

/**
 * 版本信息
 *
 */
public class SDKVersion
{
    public static final int     SDK_VERSION_CODE = 500;
    public static final String SDK_VERSION_NAME = "1.3.8";
    public static final String SDK_TYPE         = "SOCIAL_PAY";
}
