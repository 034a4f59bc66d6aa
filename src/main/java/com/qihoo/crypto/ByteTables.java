/*
 * Holds three fixed four-byte arrays, with each length read from its array when the interface is
 * initialized.
 */
package com.qihoo.crypto;

public interface ByteTables {

    byte channelMark[] = {-10, -101, 97, 19};

    byte tableTwo[] = {20, -52, 59, 117};

    byte tableThree[] = {-112, -52, -59, 11};

    int channelMarkLength = channelMark.length;

    int tableTwoLength = tableTwo.length;

    int tableThreeLength = tableThree.length;
}
