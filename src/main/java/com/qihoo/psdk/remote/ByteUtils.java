/*
 * Reads two or four bytes at an offset, most significant first, masking each with 0xff so that a
 * negative byte's sign does not spread.
 */
package com.qihoo.psdk.remote;

/** Big-endian numbers of the push frames. */
public class ByteUtils {

	public static short toShort(byte[] bytes, int offset) {
		// For example, bytes 0x12 and 0x34 give 0x1234.
		return (short) ((bytes[offset] & 0xff) << 8 | (bytes[offset + 1] & 0xff));
	}

	public static int toInt(byte[] bytes, int offset) {
		return (bytes[offset] & 0xff) << 24 | (bytes[offset + 1] & 0xff) << 16 | (bytes[offset + 2] & 0xff) << 8
				| (bytes[offset + 3] & 0xff);
	}
}
