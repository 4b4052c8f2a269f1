/*
 * Robolectric tests of the pay screen: the order page URL built from a product bundle, the page's
 * title call, back-press cancellation, the portrait page path, opening from a result deep link,
 * URL handling inside the WebView and forwarding of activity results.
 */
package com.lormebex.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.TextView;

import com.lormebex.sdk.ApiConstants.ApiParams;
import com.lormebex.sdk.pay.PayResultHandler;
import com.lormebex.sdk.util.DeviceUtil;
import com.lormebex.sdk.web.JSPay;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class PayTest extends SdkTestBase {
	@Before
	public void init() throws Exception {
		initSdk();
	}

	/**
	 * Starts a payment from a throwaway game activity with extra-1 as the extra value, and builds
	 * the PaymentActivity from the intent it started.
	 */
	private PaymentActivity pay() {
		Bundle product = new Bundle();
		product.putString(ApiParams.PRODUCT_ID, "gem10");
		product.putString(ApiParams.PRODUCT_NAME, "10 gems");
		product.putString(ApiParams.PRODUCT_DESC, "A bag of gems");
		product.putString(ApiParams.SESSION_KEY, "sk-1");
		product.putFloat(ApiParams.PRODUCT_PRICE, 0.99f);
		Activity game = Robolectric.buildActivity(Activity.class).setup().get();
		GumpSDK.pay(game, product, "extra-1", () -> calls.add("purchaseCanceled"));
		return Robolectric.buildActivity(PaymentActivity.class, shadowOf(game).getNextStartedActivity()).setup().get();
	}

	@Test
	public void payPageCarriesTheOrderAndBackCancels() throws Exception {
		PaymentActivity screen = pay();
		WebView web = view(screen, "mycard_web");
		// The expected URL shows the form order and encoding: spaces become plus signs, the price
		// stays 0.99, isgp is 0 with no Play Store, and operator comes from the device.
		assertEquals(ApiConstants.getBaseUrl() + "/v3/wide/p/index.do?appId=1001&appKey=demo-key&extra=extra-1&channel=1000"
				+ "&productId=gem10&productName=10+gems&productDesc=A+bag+of+gems&sdk_ver=3.3.12&operator="
				+ DeviceUtil.getOperator(app) + "&productPrice=0.99&isgp=0&sessionKey=sk-1", shadowOf(web).getLastLoadedUrl());
		((JSPay) shadowOf(web).getJavascriptInterface("sdk")).setTitle("Gem shop");
		// setTitle posts to the UI thread, so the main looper must run before the title changes.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Gem shop", ((TextView) view(screen, "title")).getText().toString());
		screen.onBackPressed();
		assertEquals("[purchaseCanceled]", calls.toString());

		GumpSDK.setScreenLandscape(false);
		String portrait = shadowOf((WebView) view(pay(), "mycard_web")).getLastLoadedUrl();
		// In portrait the page path drops the wide segment and becomes /v3/p/index.do.
		assertEquals(ApiConstants.getBaseUrl() + "/v3/p/index.do?", portrait.substring(0, portrait.indexOf('?') + 1));
	}

	@Test
	public void resultLinkSmsAndActivityResults() throws Exception {
		Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("gump://com.gump.sdk/ORDER7"));
		// The manifest routes gump links to PaymentActivity, which loads the result page with the
		// link's path as the order id.
		assertEquals(PaymentActivity.class.getName(), app.getPackageManager().resolveActivity(link, 0).activityInfo.name);
		ActivityController<PaymentActivity> controller = Robolectric.buildActivity(PaymentActivity.class, link).setup();
		PaymentActivity screen = controller.get();
		WebView web = view(screen, "mycard_web");
		assertEquals(ApiConstants.getBaseUrl() + "/v2/p/result.do?oid=ORDER7", shadowOf(web).getLastLoadedUrl());

		// sms links become an ACTION_SENDTO intent, other hosts open in another app, and links
		// under the API base URL load inside the WebView.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "sms:12345");
		Intent sms = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		assertEquals("sms:12345", sms.getDataString());
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://pay.example/card");
		assertEquals("http://pay.example/card", shadowOf(screen).getNextStartedActivity().getDataString());
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, ApiConstants.getBaseUrl() + "/v2/p/next.do");
		assertEquals(ApiConstants.getBaseUrl() + "/v2/p/next.do", shadowOf(web).getLastLoadedUrl());

		PayResultHandler.instance = new PayResultHandler() {
			public void handleActivityResult(int requestCode, int resultCode, Intent data) {
				calls.add("result " + requestCode + " " + resultCode);
			}

			public void dispose() {
				calls.add("dispose");
			}
		};
		Intent channel = new Intent("channel.PAY");
		screen.startActivityForResult(channel, 5);
		// A result for request code 5 reaches the registered handler with RESULT_OK, which is -1;
		// destroying the screen then calls dispose and clears the slot.
		shadowOf(screen).receiveResult(channel, Activity.RESULT_OK, null);
		controller.destroy();
		assertEquals("[result 5 -1, dispose]", calls.toString());
		assertNull(PayResultHandler.instance);
	}
}
