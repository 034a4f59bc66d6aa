package com.qihoo.psdk;

import java.util.ArrayList;
import java.util.List;

/** Apps downloaded through pushes (PendingAppInfo), kept while their install is pending. */
public class SessionManager {

	public static List pendingEvents = new ArrayList();
}
