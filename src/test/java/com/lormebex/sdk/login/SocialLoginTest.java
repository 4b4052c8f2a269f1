/*
 * Checks social sign-ins against the server. Covered are Facebook with a current access token, the
 * same path with the server stopped, Facebook through the server's login page in a WebView, and VK
 * through its activity result, including after the activity is recreated. Success must report the
 * matching account type: 5 for the Facebook token, 7 for the web page and 6 for VK.
 */
package com.lormebex.sdk.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.webkit.WebView;

import com.facebook.AccessToken;
import com.lormebex.sdk.ApiConstants;
import com.lormebex.sdk.ContainerActivity;
import com.lormebex.sdk.GumpSDK;
import com.lormebex.sdk.SdkTestBase;
import com.lormebex.sdk.util.ResourceUtil;
import com.lormebex.server.StandInServer;
import com.vk.sdk.VKSdk;

import java.net.URL;
import java.util.Scanner;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

public class SocialLoginTest extends SdkTestBase {
	@Before
	public void init() throws Exception {
		initSdk();
	}

	private FragmentActivity signInWithFacebookToken() {
		FragmentActivity screen = Robolectric.buildActivity(ContainerActivity.class).setup().get();
		// Sets a current Facebook token carrying FB_ID, the id that the server's init reply hands
		// out, before the button is tapped.
		AccessToken.setCurrentAccessToken(new AccessToken("fb-token", StandInServer.FB_ID, "fb-user", null, null, null, null, null, null));
		click(screen, "fb_login");
		return screen;
	}

	@Test
	public void facebookTokenLogsIn() throws Exception {
		assertLoggedIn(signInWithFacebookToken(), 5);
	}

	@Test
	public void facebookFailureLogsOut() throws Exception {
		// With the server stopped every request fails. The test then expects the Facebook token to
		// be cleared and no login reported.
		server.stop();
		signInWithFacebookToken();
		waitFor(() -> AccessToken.getCurrentAccessToken() == null);
		assertTrue(users.isEmpty());
	}

	@Test
	public void facebookWebPageHandsBackTheLogin() throws Exception {
		String page = ApiConstants.getBaseUrl() + "/facebook2/login.do?appId=" + StandInServer.APP_ID;
		// action_type 7 opens the web Facebook login directly, loading the server's login page for
		// this app id.
		FacebookLoginFragment stored = (FacebookLoginFragment) autoLogin(7).getSupportFragmentManager()
				.findFragmentById(ResourceUtil.getId(app, "login_root"));
		assertEquals(page, shadowOf((WebView) stored.getView()).getLastLoadedUrl());

		// Forces the web page for the button too, so both entry points must load the same URL.
		GumpSDK.forceFBWithWeb();
		FragmentActivity screen = Robolectric.buildActivity(ContainerActivity.class).setup().get();
		click(screen, "fb_login");
		FacebookLoginFragment fragment = (FacebookLoginFragment) screen.getSupportFragmentManager()
				.findFragmentById(ResourceUtil.getId(app, "login_root"));
		WebView web = (WebView) fragment.getView();
		assertEquals(page, shadowOf(web).getLastLoadedUrl());
		// what the page's script hands to sdk.onLoginResult
		String html = new Scanner(new URL(page).openStream()).useDelimiter("\\A").next();
		// 15 is the length of "onLoginResult('", so this takes the session JSON that the server
		// put in the script, up to the first "')". The shadow WebView runs no JavaScript, so the
		// test calls the registered sdk interface itself.
		String result = html.substring(html.indexOf("onLoginResult('") + 15, html.indexOf("')"));
		((FacebookLoginFragment) shadowOf(web).getJavascriptInterface("sdk")).onLoginResult(result);
		assertLoggedIn(screen, 7);
	}

	@Test
	public void vkLoginThroughItsActivityResult() throws Exception {
		// The base class turns VK off, so each VK test turns it on.
		GumpSDK.setVKEnable(true);
		FragmentActivity screen = Robolectric.buildActivity(ContainerActivity.class).setup().get();
		click(screen, "vk_login");
		// VKSdk.login asks for ACTION_LOGIN with a result. Robolectric only records that request,
		// so receiveResult delivers the token and user id 777 back to the screen.
		ShadowActivity.IntentForResult signIn = shadowOf(screen).getNextStartedActivityForResult();
		assertEquals(VKSdk.ACTION_LOGIN, signIn.intent.getAction());
		shadowOf(screen).receiveResult(signIn.intent, Activity.RESULT_OK,
				new Intent().putExtra(VKSdk.EXTRA_TOKEN, "vk-token").putExtra(VKSdk.EXTRA_USER_ID, "777"));
		assertLoggedIn(screen, 6);
	}

	@Test
	public void vkResultReachesTheSignInAfterARestore() throws Exception {
		GumpSDK.setVKEnable(true);
		// recreate rebuilds the activity and its fragments from saved state. The VK result is then
		// handed straight to the restored sign_container fragment with VK's request code, and it
		// must still lead to a login.
		FragmentActivity screen = Robolectric.buildActivity(ContainerActivity.class).setup().recreate().get();
		screen.getSupportFragmentManager().findFragmentByTag("sign_container").onActivityResult(VKSdk.REQUEST_CODE, Activity.RESULT_OK,
				new Intent().putExtra(VKSdk.EXTRA_TOKEN, "vk-token").putExtra(VKSdk.EXTRA_USER_ID, "777"));
		assertLoggedIn(screen, 6);
	}
}
