/*
 * Drives the sign-in screen of ContainerActivity after init: email login, refused logins and form
 * rules shown as toasts, sign-up, quick play, and changing and resetting a password. Accounts are
 * registered directly on the server through ApiClient. Checks wait on toasts or on the login
 * listener, because server replies arrive later.
 */
package com.lormebex.sdk.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.FragmentActivity;

import com.lormebex.sdk.ContainerActivity;
import com.lormebex.sdk.GumpPreference;
import com.lormebex.sdk.SdkTestBase;
import com.lormebex.sdk.net.http.ApiClient;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

public class LoginTest extends SdkTestBase {
	private FragmentActivity screen;

	@Before
	public void openSignIn() throws Exception {
		initSdk();
		// Built without an action_type extra, unlike autoLogin, so the sign-in choice opens
		// instead of an automatic login.
		screen = Robolectric.buildActivity(ContainerActivity.class).setup().get();
	}

	private void register(String name, String password) {
		ApiClient.getInstance(app).newRequest("/gump/reg.do").param("username", name).param("password", password).execute();
	}

	/**
	 * The fields keep their text between calls, so each call overwrites both before tapping login.
	 */
	private void login(String name, String password) {
		type(screen, "username", name);
		type(screen, "pwd", password);
		click(screen, "gump_login");
	}

	@Test
	public void emailLoginFromTheSignInScreen() throws Exception {
		ContainerFragment container = (ContainerFragment) screen.getSupportFragmentManager().findFragmentByTag("sign_container");
		// The sign-in container's first child is the sign-choice page.
		assertTrue(container.getChildFragmentManager().getFragments().get(0) instanceof SignChoiceFragment);
		register("ann@mail.example", "secret1");
		login("ann@mail.example", "secret1");
		assertLoggedIn(screen, 1);
		// A successful email login saves the name and password in preferences for a later login of
		// type 1.
		assertEquals("ann@mail.example", GumpPreference.getInstance(app).getQuickUname());
		assertEquals("secret1", GumpPreference.getInstance(app).getQuickPwd());
	}

	@Test
	public void refusedLoginsAndFormRulesToast() throws Exception {
		register("ann@mail.example", "secret1");
		login("ann@mail.example", "wrong12");
		waitForToast("illegal_pwd_invalid");
		// An unknown name gets code 100012 from the server, shown as illegal_user_not_exist.
		login("bob@mail.example", "secret1");
		waitForToast("illegal_user_not_exist");
		// Form rules: "ab" breaks the name rule and "abcd" the email rule. Passwords of 5 and 21
		// characters are refused, while the 6- and 7-character passwords above reach the server.
		login("ab", "secret1");
		waitForToast("illegal_uname_tip");
		login("abcd", "secret1");
		waitForToast("invalid_email");
		login("ann@mail.example", "12345");
		waitForToast("illegal_pwd_tip");
		login("ann@mail.example", "123456789012345678901");
		waitForToast("illegal_pwd_tip");
		assertTrue(users.isEmpty());
	}

	@Test
	public void signUpRegistersThenLogsIn() throws Exception {
		register("taken@mail.example", "secret1");
		// The sign-up form reuses the username and pwd ids of the sign-in form.
		click(screen, "gump_reg");
		type(screen, "username", "taken@mail.example");
		type(screen, "pwd", "secret2");
		click(screen, "submit");
		// The server refuses an existing name with 100011, shown as reg_fail. Only the name
		// changes next; the pwd field still holds secret2.
		waitForToast("reg_fail");
		type(screen, "username", "new@mail.example");
		click(screen, "submit");
		assertLoggedIn(screen, 1);
		assertEquals("new@mail.example", GumpPreference.getInstance(app).getQuickUname());
	}

	@Test
	public void quickPlayRegistersAndLogsIn() throws Exception {
		// Quick play registers a device account and logs in as type 4. The server names such
		// accounts "quick" followed by a number.
		click(screen, "play");
		assertLoggedIn(screen, 4);
		assertTrue(GumpPreference.getInstance(app).getQuickUname().startsWith("quick"));
		assertFalse(GumpPreference.getInstance(app).getQuickPwd().isEmpty());
	}

	@Test
	public void changeAndResetPassword() throws Exception {
		register("ann@mail.example", "secret1");
		click(screen, "mod_pwd");
		type(screen, "username", "ann@mail.example");
		type(screen, "old_pwd", "wrong12");
		type(screen, "new_pwd", "secret2");
		click(screen, "submit");
		waitForToast("illegal_pwd_invalid");
		type(screen, "old_pwd", "secret1");
		click(screen, "submit");
		waitForToast("mod_pwd_success");
		// After a successful change the screen is back on sign-in, where the gump_login button
		// exists.
		assertTrue(view(screen, "gump_login") != null);
		click(screen, "mod_pwd");
		type(screen, "username", "bob@mail.example");
		// For a reset, the new_pwd field holds an email address rather than a password. The
		// server's reset only checks that the username exists.
		type(screen, "new_pwd", "bob@mail.example");
		click(screen, "reset");
		waitForToast("illegal_user_not_exist");
		type(screen, "username", "ann@mail.example");
		click(screen, "reset");
		waitForToast("mail_sent_success");
		// The server's reset leaves the password alone, so secret2 from the earlier change still
		// logs in.
		login("ann@mail.example", "secret2");
		assertLoggedIn(screen, 1);
	}
}
