/*
 * Every build method calls one private helper, frame, with its op number and body text (or null
 * for none). The helper returns the finished bytes ready to write. opName maps an op number back
 * to a readable name using the same numbering the build methods use.
 */
package com.qihoo.psdk.remote;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * The frames the client writes: a 2-byte magic, a 2-byte op, then for ops with a body a 2-byte
 * length and the body text, all big-endian. Register (op 2) carries "key:", "pack:" and "cid:"
 * lines, unregister (op 5) "pack:" and "id:", ack (op 4) the server's ack text; heartbeat (op 0)
 * has no body.
 */
public class PacketBuilder {

	public static final int MAGIC = 0x5150;

	private static final String[] NAMES = {"heartbeat", "heartbeat_ack", "register", "push", "ack", "unregister",
			"register_ack", "unregister_ack"};

	public static String opName(int op) {
		// Ops outside the table come back as "op" plus the number, so 9 gives "op9".
		return op >= 0 && op < NAMES.length ? NAMES[op] : "op" + op;
	}

	public static byte[] buildHeartbeat() {
		return frame(0, null);
	}

	public static byte[] buildRegister(String appKey, String packName, String cid) {
		return frame(2, "key:" + appKey + "\npack:" + packName + "\ncid:" + cid);
	}

	public static byte[] buildAck(String ack) {
		return frame(4, ack);
	}

	public static byte[] buildUnregister(String packName, String appId) {
		return frame(5, "pack:" + packName + "\nid:" + appId);
	}

	private static byte[] frame(int op, String body) {
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(bytes);
			out.writeShort(MAGIC);
			out.writeShort(op);
			if (body != null) {
				byte[] text = body.getBytes("UTF-8");
				// The length written is the body's UTF-8 byte count, which exceeds its character
				// count for non-ASCII text.
				out.writeShort(text.length);
				out.write(text);
			}
			return bytes.toByteArray();
		} catch (IOException e) {
			// A ByteArrayOutputStream does not fail on write, and UTF-8 is always supported. The
			// checked exception is rethrown unchecked so callers need not declare it.
			throw new IllegalStateException(e);
		}
	}
}
