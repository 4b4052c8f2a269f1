/*
 * Tests PayFragment and TrackingFragment through empty subclasses added to a plain
 * FragmentActivity, without calling initSdk. One test feeds handlePayResponse a series of replies
 * and checks the activity result, result page or toast each one produces. The other sends five
 * tracking events and checks what the server recorded for each.
 */
package com.lormebex.sdk.tracking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.lormebex.sdk.ApiConstants.ApiParams;
import com.lormebex.sdk.SdkTestBase;
import com.lormebex.sdk.net.http.ApiResponse;
import com.lormebex.sdk.ui.pay.PayResultFragment;
import com.lormebex.sdk.util.ResourceUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class PayFragmentTest extends SdkTestBase {
	/**
	 * Empty public static subclasses give the fragment manager concrete classes that can be
	 * constructed by name.
	 */
	public static class PayScreen extends PayFragment {
	}

	public static class SignScreen extends TrackingFragment {
	}

	private PayScreen payScreen(FragmentActivity host) {
		// The host gets a view with the container id, where the result page is expected. The pay
		// fragment itself is added without a view.
		FrameLayout container = new FrameLayout(host);
		container.setId(ResourceUtil.getId(host, "container"));
		host.setContentView(container);
		PayScreen screen = new PayScreen();
		// commitNow attaches the fragment before returning, so it can be used at once.
		host.getSupportFragmentManager().beginTransaction().add(screen, "pay").commitNow();
		return screen;
	}

	private static ApiResponse response(String json) throws Exception {
		// Status 200 with both the raw text and the parsed object. Android's org.json parser
		// accepts the unquoted keys and single quotes used below.
		return new ApiResponse(200, json, new JSONObject(json));
	}

	@Test
	public void payResponseSetsTheResultShowsItsPageOrToasts() throws Exception {
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		// Code 100000 with resultData and no url: the result is set to RESULT_OK carrying the
		// code, data, order id and channel, and the host finishes.
		payScreen(host).handlePayResponse(host, response("{code:100000,orderId:'O1',resultData:'paid'}"), "mol", false);
		Intent result = shadowOf(host).getResultIntent();
		assertEquals(Activity.RESULT_OK, shadowOf(host).getResultCode());
		assertEquals(100000, result.getIntExtra(ApiParams.RESULT_CODE, 0));
		assertEquals("paid", result.getStringExtra(ApiParams.RESULT_DATA));
		assertEquals("O1", result.getStringExtra(ApiParams.RESULT_ORDER_ID));
		assertEquals("mol", result.getStringExtra(ApiParams.PAY_CHANNEL));
		assertTrue(host.isFinishing());

		host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		PayScreen screen = payScreen(host);
		// Same code but with a url: the result page loads that url in the container, the stored
		// result code is -3 and the host stays open.
		screen.handlePayResponse(host, response("{code:100000,orderId:'O2',url:'http://pay.example/o2'}"), "mol", false);
		// Runs pending main-looper work so the result page is in place before it is looked up.
		shadowOf(Looper.getMainLooper()).idle();
		PayResultFragment page = (PayResultFragment) host.getSupportFragmentManager().findFragmentById(ResourceUtil.getId(host, "container"));
		assertEquals("http://pay.example/o2", shadowOf((WebView) page.getView()).getLastLoadedUrl());
		assertEquals(-3, shadowOf(host).getResultIntent().getIntExtra(ApiParams.RESULT_CODE, 0));
		assertFalse(host.isFinishing());

		// With the last argument true and neither url nor resultData, the outcome is only a
		// pay_success toast, and the host stays open.
		screen.handlePayResponse(host, response("{code:100000,orderId:'O3'}"), "mol", true);
		assertFalse(host.isFinishing());
		assertEquals(string("pay_success"), ShadowToast.getTextOfLatestToast());
		// Clears the recorded toasts so the next check cannot pass on the earlier toast.
		ShadowToast.reset();
		// A code other than 100000 and a null response both give pay_error and leave the host
		// open.
		screen.handlePayResponse(host, response("{code:100020}"), "mol", false);
		assertEquals(string("pay_error"), ShadowToast.getTextOfLatestToast());
		ShadowToast.reset();
		screen.handlePayResponse(host, null, "mol", false);
		assertEquals(string("pay_error"), ShadowToast.getTextOfLatestToast());
		assertFalse(host.isFinishing());
	}

	@Test
	public void eventsReachTheEventsHost() throws Exception {
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		SignScreen sign = new SignScreen();
		host.getSupportFragmentManager().beginTransaction().add(sign, "sign").commitNow();
		PayScreen pay = payScreen(host);
		// Three events from the sign fragment and two from the pay fragment, five in all, which
		// waitFor counts on the server.
		sign.reportPageView("sign_choice");
		sign.reportSubmit("login");
		sign.reportSubmitSuccess("login");
		pay.reportPayPageView("pay_main");
		pay.submitPay("gate-7");
		waitFor(() -> server.events.size() == 5);
		Map<String, String> payloads = new HashMap<>();
		for (Map<String, String> event : server.events) {
			// Every event must arrive at /ping with stream sce and the device id set in the base
			// class.
			assertEquals("/ping", event.get("path"));
			assertEquals("sce", event.get("stream"));
			assertEquals("device-1", event.get("device_id"));
			// The key is the event name plus sdk_ver, which separates the two page_view events.
			// The sign fragment's events carry 3.3.12, while the pay fragment's have no sdk_ver,
			// so their keys end in "null".
			payloads.put(event.get("event") + " " + event.get("sdk_ver"), event.get("payload"));
		}
		assertEquals("{\"pageId\":\"sign_choice\",\"module\":\"passport\"}", payloads.get("page_view 3.3.12"));
		assertEquals("{\"module\":\"login\"}", payloads.get("submit 3.3.12"));
		assertEquals("{\"module\":\"login\"}", payloads.get("submit_success 3.3.12"));
		assertEquals("{\"pageId\":\"pay_main\",\"module\":\"pay\"}", payloads.get("page_view null"));
		assertEquals("{\"paygateId\":\"gate-7\"}", payloads.get("submit_pay null"));
	}
}
