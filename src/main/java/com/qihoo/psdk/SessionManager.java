/*
 * A single process-wide list shared by reference. ArrayList is not synchronized, so threads must
 * coordinate their own access.
 */
package com.qihoo.psdk;

import com.qihoo.psdk.local.PendingAppInfo;

import java.util.ArrayList;
import java.util.List;

/** Apps downloaded through pushes (PendingAppInfo), kept while their install is pending. */
public class SessionManager {

	public static List<PendingAppInfo> pendingApps = new ArrayList<PendingAppInfo>();
}
