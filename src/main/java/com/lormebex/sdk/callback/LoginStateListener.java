/*
 * Game-side listener that is told of a login, a canceled login or a logout.
 */
package com.lormebex.sdk.callback;

import com.lormebex.sdk.bean.GumpUser;

public interface LoginStateListener {
	void onLoginSuccess(GumpUser user);
	void onLoginCanceled();
	void onLogout();
}
