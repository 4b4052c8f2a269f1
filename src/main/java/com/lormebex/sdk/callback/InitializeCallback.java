/*
 * Receives the result code when SDK initialisation ends, such as GumpSDK.CODE.OK.
 */
package com.lormebex.sdk.callback;

public interface InitializeCallback {
	void initComplete(int code);
}
