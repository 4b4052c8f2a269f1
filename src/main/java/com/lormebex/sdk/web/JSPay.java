/*
 * Object the pay page's script calls as sdk; setTitle may run off the UI thread, so it hands the
 * text to the activity's UI thread.
 */
package com.lormebex.sdk.web;

import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.lormebex.sdk.PaymentActivity;

//支付页面中的sdk对象
public class JSPay {
	private final PaymentActivity activity;

	public JSPay(PaymentActivity activity, WebView webView, String payArgs) {
		this.activity = activity;
	}

	@JavascriptInterface
	public void setTitle(final String text) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				activity.setTitleText(text);
			}
		});
	}
}
