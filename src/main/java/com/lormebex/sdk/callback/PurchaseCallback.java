/*
 * Called when the user backs out of the pay screen without buying.
 */
package com.lormebex.sdk.callback;

public interface PurchaseCallback {
	void onPurchaseCanceled();
}
