package com.qihoo.gamecenter.sdk.lib.imageloader.assist;

/** Why a network image did not load. */
public enum LoadFailReason {
    /** The image could not be fetched. */
    IO_ERROR,
    /** The bytes fetched are not an image. */
    DECODING_ERROR
}
