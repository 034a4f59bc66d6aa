/*
 * Exposes the current user id by delegating to CurrentUser.
 */
package com.qihoo.gamecenter.sdk.common.user;

public final class UserFacade {

	public static String getCurrentUserId() {
		return CurrentUser.getUserId();
	}
}
