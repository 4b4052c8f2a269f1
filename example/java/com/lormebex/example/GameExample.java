package com.lormebex.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;
import android.webkit.WebView;

import com.lormebex.sdk.ApiConstants.ApiParams;
import com.lormebex.sdk.GumpSDK;
import com.lormebex.sdk.bean.GumpUser;
import com.lormebex.sdk.callback.LoginStateListener;
import com.lormebex.sdk.util.ResourceUtil;
import com.lormebex.server.StandInServer;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Example, not a test: a game that uses the SDK, run under Robolectric (the host here) against the
 * stand-in server. The game's part is GameActivity; play() acts as the user on the SDK's screens.
 */
@RunWith(RobolectricTestRunner.class)
public class GameExample {
	public static class GameActivity extends Activity implements LoginStateListener {
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			GumpSDK.setUserStateListener(this);
			GumpSDK.init(this, StandInServer.APP_ID, StandInServer.APP_KEY, code -> {
				System.out.println("init: " + (code == GumpSDK.CODE.OK ? "OK" : "failed, code " + code));
				GumpSDK.start(this);
			});
		}

		public void onLoginSuccess(GumpUser user) {
			System.out.println("login: uid=" + user.getUid() + " sessionKey=" + user.getSessionKey() + " accountType=" + user.getAccountType());
			Bundle product = new Bundle();
			product.putString(ApiParams.PRODUCT_ID, "gem100");
			product.putString(ApiParams.PRODUCT_NAME, "100 gems");
			product.putString(ApiParams.PRODUCT_DESC, "A chest of gems");
			product.putString(ApiParams.SESSION_KEY, user.getSessionKey());
			product.putFloat(ApiParams.PRODUCT_PRICE, 4.99f);
			GumpSDK.pay(this, product, () -> System.out.println("purchase canceled"));
		}

		public void onLoginCanceled() {
			System.out.println("login canceled");
		}

		public void onLogout() {
			System.out.println("logout");
		}
	}

	/** Opens the next screen that the game or an SDK screen started, once it has started one. */
	@SuppressWarnings("unchecked")
	private static ActivityController<Activity> next(Activity from) throws Exception {
		while (shadowOf(from).peekNextStartedActivity() == null) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(20);
		}
		Intent intent = shadowOf(from).getNextStartedActivity();
		Class<Activity> screen = (Class<Activity>) Class.forName(intent.getComponent().getClassName());
		return Robolectric.buildActivity(screen, intent).setup();
	}

	@Test
	public void play() throws Exception {
		StandInServer server = StandInServer.start();
		Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "example-device");
		Activity game = Robolectric.buildActivity(GameActivity.class).setup().get();

		// the daily exchange ad: the user closes it and the sign-in screen follows
		ActivityController<Activity> ad = next(game);
		ad.get().findViewById(ResourceUtil.getId(game, "close")).performClick();
		ad.pause().stop().destroy();

		// sign-in screen: the user presses "Play now"
		Activity signIn = next(game).get();
		signIn.findViewById(ResourceUtil.getId(signIn, "play")).performClick();

		Activity payment = next(game).get();
		WebView page = payment.findViewById(ResourceUtil.getId(payment, "mycard_web"));
		System.out.println("pay page: " + shadowOf(page).getLastLoadedUrl());
		server.stop();
	}
}
