/*
 * Boxed Doubles let an unknown coordinate be null rather than 0.
 */
package com.qihoo.sdk.report.location;

/** A place, or nulls where none is known. */
public class LocationInfo {

	public Double latitude;
	public Double longitude;
}
