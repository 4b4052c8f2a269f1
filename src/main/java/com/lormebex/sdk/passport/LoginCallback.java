/*
 * Reports whether a login succeeded, with any further values passed as varargs.
 */
package com.lormebex.sdk.passport;

public interface LoginCallback {
	void onResult(boolean success, Object... args);
}
