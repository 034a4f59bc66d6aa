/*
 * A plain holder. EventQueue turns params into a JSON object, and null params become an empty one.
 */
package com.qihoo.psdk;

import java.util.Map;

/** One push statistics event: its name and parameters. */
public class StatEvent {

	final String name;
	final Map params;

	public StatEvent(String name, Map params) {
		this.name = name;
		this.params = params;
	}
}
