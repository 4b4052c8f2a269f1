package com.lormebex.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import com.lormebex.sdk.util.GumpLog;
import com.lormebex.server.StandInServer;

import java.io.File;
import java.util.stream.Collectors;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

public class GumpSDKTest extends SdkTestBase {
	@Test
	public void initReadsParamsStartsPushAndReportsActive() throws Exception {
		initSdk();
		assertEquals(GumpSDK.CODE.OK, (int) initCode);
		assertEquals(StandInServer.FB_ID, GumpSDK.fbId);
		assertEquals(StandInServer.VK_ID, GumpSDK.vkId);
		// A successful init starts PushService and sends one active event carrying the app and
		// device ids, which arrives asynchronously and so is awaited.
		assertEquals(PushService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
		waitFor(() -> server.events.size() == 1);
		assertEquals("active", server.events.get(0).get("event"));
		assertEquals(StandInServer.APP_ID, server.events.get(0).get("sdk_app_id"));
		assertEquals("device-1", server.events.get(0).get("device_id"));
	}

	@Test
	public void initFailsForUnknownAppAndWhenServerIsDown() throws Exception {
		// A wrong app key and a stopped server both end in ERR_FETCH_INIT_PARAMS, so the game sees
		// one code for either failure.
		GumpSDK.init(app, StandInServer.APP_ID, "wrong-key", code -> initCode = code);
		waitFor(() -> initCode != null);
		assertEquals(GumpSDK.CODE.ERR_FETCH_INIT_PARAMS, (int) initCode);
		server.stop();
		initCode = null;
		initSdk();
		assertEquals(GumpSDK.CODE.ERR_FETCH_INIT_PARAMS, (int) initCode);
	}

	@Test
	public void settingsShapeLogAndSignInScreen() throws Exception {
		GumpSDK.setDebugState(true);
		assertEquals(GumpLog.DEBUG_LEVEL, GumpLog.level);
		GumpLog.log("GumpSDKTest", "shown");
		GumpSDK.setDebugState(false);
		assertEquals(GumpLog.RELEASE_LEVEL, GumpLog.level);
		GumpLog.log("GumpSDKTest", "hidden");
		GumpLog.error("GumpSDKTest", "error");
		// Only "shown" and "error" reach the log: "hidden" is an INFO message sent while the level
		// is RELEASE_LEVEL, which lets only ERROR through.
		assertEquals("[shown, error]", ShadowLog.getLogsForTag("GumpSDKTest").stream().map(l -> l.msg).collect(Collectors.toList()).toString());
		assertEquals("3.3.12", GumpSDK.getVersion());
		initSdk();
		GumpSDK.setFBEnable(false);
		GumpSDK.setLogoShow(true);
		GumpSDK.setScreenLandscape(false);
		Activity screen = Robolectric.buildActivity(ContainerActivity.class).setup().get();
		// With Facebook off and VK not enabled, both buttons are gone, and the or_line view goes
		// with them.
		assertEquals(View.GONE, view(screen, "fb_login").getVisibility());
		assertEquals(View.GONE, view(screen, "vk_login").getVisibility());
		assertEquals(View.GONE, view(screen, "or_line").getVisibility());
		assertEquals(View.VISIBLE, view(screen, "log").getVisibility());
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, screen.getRequestedOrientation());
		GumpSDK.setVKEnable(true);
		screen = Robolectric.buildActivity(ContainerActivity.class).setup().get();
		// Settings are read when a screen is created, so turning VK on shows only on a screen
		// built afterwards.
		assertEquals(View.VISIBLE, view(screen, "vk_login").getVisibility());
		assertEquals(View.VISIBLE, view(screen, "or_line").getVisibility());
	}

	@Test
	public void startShowsTheExchangeAdOnceADay() throws Exception {
		GumpSDK.appId = StandInServer.APP_ID;
		Activity game = Robolectric.buildActivity(Activity.class).setup().get();
		ShadowActivity shadowGame = shadowOf(game);
		// With the server stopped, start skips the ad and opens the sign-in container directly.
		server.stop();
		GumpSDK.start(game);
		waitFor(() -> shadowGame.peekNextStartedActivity() != null);
		assertEquals(ContainerActivity.class.getName(), shadowGame.getNextStartedActivity().getComponent().getClassName());

		server = StandInServer.start();
		GumpSDK.start(game);
		waitFor(() -> shadowGame.peekNextStartedActivity() != null);
		Intent ad = shadowGame.getNextStartedActivity();
		assertEquals(ExchangeWindow.class.getName(), ad.getComponent().getClassName());
		// The ad image reaches the window as a file path in the bitmap extra, and that file must
		// not be empty.
		assertTrue(new File(ad.getStringExtra("bitmap")).length() > 0);
		ExchangeWindow window = Robolectric.buildActivity(ExchangeWindow.class, ad).setup().get();
		assertNotNull(((ImageView) view(window, "web")).getDrawable());
		click(window, "web");
		// Clicking the ad opens the download URL with this device's id appended as a query
		// parameter.
		assertEquals(StandInServer.DOWNLOAD_URL + "&deviceId=device-1", shadowOf(window).getNextStartedActivity().getDataString());
		window.onDestroy();
		// Closing the ad window is what opens the sign-in container for the game.
		assertEquals(ContainerActivity.class.getName(), shadowGame.getNextStartedActivity().getComponent().getClassName());

		// A further start now opens sign-in at once, with no wait and no second ad.
		GumpSDK.start(game);
		assertEquals(ContainerActivity.class.getName(), shadowGame.getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void backKeyCancelsLoginAndLogoutReports() throws Exception {
		initSdk();
		Activity screen = Robolectric.buildActivity(ContainerActivity.class).setup().get();
		click(screen, "gump_reg");
		assertEquals(View.VISIBLE, view(screen, "btn_back").getVisibility());
		// Volume-up and then back on the signup page record no listener call and return to the
		// sign-in page with the back arrow hidden.
		screen.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
		screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(calls.isEmpty());
		assertNotNull(view(screen, "gump_login"));
		assertEquals(View.INVISIBLE, view(screen, "btn_back").getVisibility());
		// A back press on the sign-in page itself cancels the login, reported before the logout
		// call's own event.
		screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		GumpSDK.logout(screen);
		assertEquals("[canceled, logout]", calls.toString());
	}
}
