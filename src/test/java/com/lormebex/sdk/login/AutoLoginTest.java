/*
 * Checks the login screen opened with a stored login type. Before each test an email account is
 * registered on the server, and its name, password and type 1 are saved in GumpPreference. The
 * tests cover re-login of email and quick accounts, a wrong stored password falling back to
 * sign-in, and the switch-user and change-password buttons stopping the pending login.
 */
package com.lormebex.sdk.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.support.v4.app.FragmentActivity;

import com.lormebex.sdk.GumpPreference;
import com.lormebex.sdk.SdkTestBase;
import com.lormebex.sdk.net.http.ApiClient;
import com.lormebex.sdk.util.ResourceUtil;

import java.time.Duration;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;

public class AutoLoginTest extends SdkTestBase {
	private GumpPreference prefs;

	@Before
	public void storeAccount() throws Exception {
		initSdk();
		// Registers straight through ApiClient, without the UI, so the server holds this account
		// before any screen opens.
		ApiClient.getInstance(app).newRequest("/gump/reg.do").param("username", "ann@mail.example").param("password", "secret1").execute();
		prefs = GumpPreference.getInstance(app);
		prefs.setLoginType(1);
		prefs.setQuickUname("ann@mail.example");
		prefs.setQuickPwd("secret1");
	}

	@Test
	public void storedEmailAccountLogsInAgain() throws Exception {
		FragmentActivity screen = autoLogin(1);
		// While the login runs, the fragment tagged auto_login is the account-switch screen.
		assertTrue(screen.getSupportFragmentManager().findFragmentByTag("auto_login") instanceof AccountSwitchFragment);
		assertLoggedIn(screen, 1);
	}

	@Test
	public void storedQuickAccountLogsInAgain() throws Exception {
		// Registers a quick account for device-1, the ANDROID_ID set in the base class; the server
		// keys quick accounts by device id. getData here is the whole reply, so the generated
		// password sits under its data object.
		JSONObject quick = (JSONObject) ApiClient.getInstance(app).newRequest("/quick/reg.do").param("deviceId", "device-1").execute().getData();
		prefs.setLoginType(4);
		prefs.setQuickPwd(quick.getJSONObject("data").getString("password"));
		assertLoggedIn(autoLogin(4), 4);
	}

	@Test
	public void failedAutoLoginFallsBackToSignIn() throws Exception {
		// The server answers a wrong password with code 100010, which appears as the
		// illegal_pwd_invalid toast before sign-in returns.
		prefs.setQuickPwd("wrong12");
		FragmentActivity screen = autoLogin(1);
		waitForToast("illegal_pwd_invalid");
		waitFor(() -> screen.getSupportFragmentManager().findFragmentById(ResourceUtil.getId(app, "login_root")) instanceof ContainerFragment);
		assertTrue(users.isEmpty());
	}

	@Test
	public void switchUserStopsTheAutoLogin() throws Exception {
		FragmentActivity screen = autoLogin(1);
		click(screen, "switch_user");
		assertTrue(screen.getSupportFragmentManager().findFragmentById(ResourceUtil.getId(app, "login_root")) instanceof ContainerFragment);
		// A real second of sleep plus four seconds of looper time, so that any login still running
		// would have reported by now; none may arrive.
		Thread.sleep(1000);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
		assertTrue(users.isEmpty());
		// Switching user leaves the stored login type at 1.
		assertEquals(1, prefs.getLoginType());
	}

	@Test
	public void changePasswordStopsTheAutoLoginAndReturnsToSignIn() throws Exception {
		FragmentActivity screen = autoLogin(1);
		click(screen, "change_pwd");
		// The change-password form is opened from the auto-login screen and shows its title bar.
		assertEquals(View.VISIBLE, view(screen, "title_bar").getVisibility());
		type(screen, "username", "ann@mail.example");
		type(screen, "old_pwd", "secret1");
		type(screen, "new_pwd", "secret2");
		click(screen, "submit");
		waitForToast("mod_pwd_success");
		// After a successful change the screen returns to sign-in instead of logging in with the
		// new password.
		waitFor(() -> screen.getSupportFragmentManager().findFragmentById(ResourceUtil.getId(app, "login_root")) instanceof ContainerFragment);
		assertTrue(users.isEmpty());
	}
}
