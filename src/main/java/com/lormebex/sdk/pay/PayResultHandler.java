/*
 * PayTest shows that once the pay screen is destroyed, dispose has been called and instance is
 * null.
 */
package com.lormebex.sdk.pay;

import android.content.Intent;

//支付渠道通过它接收PaymentActivity的activity result，由游戏的渠道代码设置
public abstract class PayResultHandler {
	public static PayResultHandler instance;

	public abstract void handleActivityResult(int requestCode, int resultCode, Intent data);

	public abstract void dispose();
}
