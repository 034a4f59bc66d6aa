/*
 * Each setter sends one statistics event with a single parameter through StatsReporter. Nothing is
 * sent before StatsReporter.init has been called.
 */
package com.qihoo.psdk;

import java.util.HashMap;

/** The alias and tags an app gives its user, reported to the push server to target pushes. */
public class AliasTagManager {

	public static void setAlias(String alias) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("alias", alias);
		StatsReporter.report("set_alias", params);
	}

	public static void setTags(String tags) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("tags", tags);
		StatsReporter.report("set_tags", params);
	}
}
