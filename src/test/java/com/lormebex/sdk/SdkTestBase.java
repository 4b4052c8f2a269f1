/*
 * Sets up each SDK test under Robolectric. It starts a new server and fixes ANDROID_ID, clears
 * singleton fields held in statics and sets the GumpSDK switches. It then installs a login
 * listener whose callbacks fill users and calls. Most subclasses call initSdk first, drive screens
 * with autoLogin, type and click, and check the outcome with waitFor, assertLoggedIn and
 * waitForToast, which keep the main looper running while replies come in.
 */
package com.lormebex.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.app.FragmentActivity;
import android.widget.TextView;

import com.lormebex.sdk.bean.GumpUser;
import com.lormebex.sdk.callback.LoginStateListener;
import com.lormebex.sdk.passport.Passport;
import com.lormebex.sdk.util.ResourceUtil;
import com.lormebex.server.StandInServer;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Starts the stand-in server, resets the SDK's static state and records what the game sees. */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestBase {
	/**
	 * A new server per test, stopped in stopServer, so accounts, pushes and events never carry
	 * over between tests.
	 */
	protected StandInServer server;
	protected Application app;
	/**
	 * Boxed so that null means init has not called back yet; initSdk waits for it to become
	 * non-null.
	 */
	protected Integer initCode;
	/**
	 * Copy-on-write lists, so the test thread can iterate while a callback adds, without a
	 * ConcurrentModificationException.
	 */
	protected final List<GumpUser> users = new CopyOnWriteArrayList<>();
	protected final List<String> calls = new CopyOnWriteArrayList<>();

	@Before
	public void startServer() throws Exception {
		server = StandInServer.start();
		app = RuntimeEnvironment.getApplication();
		// A fixed ANDROID_ID. AutoLoginTest registers a quick account under it, and
		// PayFragmentTest expects it as device_id in every event.
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "device-1");
		// Static fields outlive the Application that Robolectric gives each test, so the
		// singletons are nulled by reflection before the test builds new ones.
		setStatic(GumpPreference.class, "instance", null);
		setStatic(Passport.class, "instance", null);
		setStatic(Passport.class, "backgroundProcess", false);
		// Global switches: Facebook on, VK off, no forced web Facebook login, no logo, landscape.
		// Tests that need otherwise, such as SocialLoginTest, change them after this setup.
		GumpSDK.fbEnable = true;
		GumpSDK.vkEnable = false;
		GumpSDK.forceFBWithWeb = false;
		GumpSDK.logoShow = false;
		GumpSDK.screenLandscape = true;
		// Records what the game would receive: each successful login as a user, and cancel and
		// logout as strings.
		GumpSDK.setUserStateListener(new LoginStateListener() {
			public void onLoginSuccess(GumpUser user) {
				users.add(user);
			}

			public void onLoginCanceled() {
				calls.add("canceled");
			}

			public void onLogout() {
				calls.add("logout");
			}
		});
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/**
	 * Writes a static field even when it is private; passing null as the receiver is what targets
	 * the static. A renamed field makes every test fail in setup with NoSuchFieldException.
	 */
	protected static void setStatic(Class<?> c, String name, Object value) throws Exception {
		Field f = c.getDeclaredField(name);
		f.setAccessible(true);
		f.set(null, value);
	}

	/** Runs the main looper (and its delayed posts) until the condition holds. */
	protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
		// At most 300 rounds of 50 ms of looper time plus 20 ms of real sleep, so about 15 s of
		// looper time and at least 6 s of wall time. The sleep gives the server thread time to
		// answer.
		for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			Thread.sleep(20);
		}
		// Checked once more after the loop, so a condition met in the last round still passes.
		assertTrue("timed out", condition.getAsBoolean());
	}

	protected void initSdk() throws InterruptedException {
		// The callback stores whatever code init reports. Success or failure alike ends the wait.
		GumpSDK.init(app, StandInServer.APP_ID, StandInServer.APP_KEY, code -> initCode = code);
		waitFor(() -> initCode != null);
	}

	/** Opens the login screen for a stored login type, answering its request once the window is up. */
	protected FragmentActivity autoLogin(int type) {
		// The server's handle answers inside synchronized (this) on the same object. Holding this
		// lock keeps the login request's reply waiting until the screen is fully set up, and the
		// reply is sent once the lock is released on return.
		synchronized (server) {
			// action_type selects the stored login type, for example 1 for email or 4 for quick
			// play in AutoLoginTest.
			Intent intent = new Intent().putExtra("action_type", type);
			FragmentActivity screen = Robolectric.buildActivity(ContainerActivity.class, intent).setup().get();
			// Runs 20 ms of looper time to settle posted UI work. The server's reply cannot arrive
			// yet, because the lock is still held.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			return screen;
		}
	}

	protected static <T extends android.view.View> T view(Activity activity, String id) {
		// Ids are looked up by resource name at runtime, so tests name views as strings. The
		// generic return type lets callers assign the result to any View subtype without a cast.
		return activity.findViewById(ResourceUtil.getId(activity, id));
	}

	protected static void type(Activity activity, String id, String text) {
		((TextView) view(activity, id)).setText(text);
	}

	protected static void click(Activity activity, String id) {
		view(activity, id).performClick();
		// idle runs only tasks already due, not delayed ones. Use waitFor when the result depends
		// on the server or a delay.
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected String string(String name) {
		return ResourceUtil.getString(app, name);
	}

	protected void assertLoggedIn(Activity screen, int type) throws InterruptedException {
		// Exactly one login must arrive; a second login callback makes this size check never hold,
		// so it times out.
		waitFor(() -> users.size() == 1);
		assertEquals(type, users.get(0).getAccountType());
		assertFalse(users.get(0).getUid().isEmpty());
		assertFalse(users.get(0).getSessionKey().isEmpty());
		assertEquals(type, GumpPreference.getInstance(app).getLoginType());
		// The login screen must have closed itself after reporting the user.
		assertTrue(screen.isFinishing());
	}

	protected void waitForToast(String name) throws InterruptedException {
		waitFor(() -> string(name).equals(ShadowToast.getTextOfLatestToast()));
	}
}
