/*
 * Its default toString, the constant's name, is what records store under "ab".
 */
package com.qihoo.sdk.report;

/** The A/B test group a record belongs to. */
public enum AbTestTag {
	A,
	B
}
