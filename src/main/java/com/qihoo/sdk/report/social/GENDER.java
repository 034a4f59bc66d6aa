/*
 * Three gender values, with UNKNOWN for when neither other applies.
 */
package com.qihoo.sdk.report.social;

public enum GENDER {
	MALE,
	FEMALE,
	UNKNOWN
}
