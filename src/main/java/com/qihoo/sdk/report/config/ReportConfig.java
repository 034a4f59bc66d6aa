/*
 * Holds 64 switches in one long, so isEnabled(3) tests the value 8.
 */
package com.qihoo.sdk.report.config;

/** A set of switches, one bit each. */
public class ReportConfig {

	private final long bits;

	public ReportConfig(long bits) {
		this.bits = bits;
	}

	public boolean isEnabled(int bit) {
		return (bits & (1L << bit)) != 0;
	}
}
