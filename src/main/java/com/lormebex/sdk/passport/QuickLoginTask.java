/*
 * Logs in with the device id and the password stored by quick registration, then reports success
 * on the main thread no sooner than three seconds after the login began. Passport.quickLogin
 * creates and starts it. The response handler records the uid and posts the listener call through
 * Passport's handler. On failure it shows a toast and, unless the task is silent, calls the
 * callback.
 */
package com.lormebex.sdk.passport;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

import com.lormebex.sdk.ApiConstants;
import com.lormebex.sdk.GumpPreference;
import com.lormebex.sdk.GumpSDK;
import com.lormebex.sdk.NetworkAsyncTask;
import com.lormebex.sdk.bean.GumpUser;
import com.lormebex.sdk.bean.LoginResult2;
import com.lormebex.sdk.net.http.ApiClient;
import com.lormebex.sdk.net.http.ApiResponse;
import com.lormebex.sdk.parser.LoginResponseParser;
import com.lormebex.sdk.util.DeviceUtil;
import com.lormebex.sdk.util.GumpLog;
import com.lormebex.sdk.util.ResourceUtil;

import org.json.JSONObject;

class QuickLoginTask extends NetworkAsyncTask {
	final Passport passport;

	private final Activity activity;
	/**
	 * True when quickRegister started the login. A silent task skips the failure callback, and its
	 * delayed success ignores the background flag.
	 */
	private final boolean silent;
	private final LoginCallback callback;

	QuickLoginTask(final Passport passport, Context context, boolean showProgressDialog,
			final Activity activity, final boolean silent, final LoginCallback callback) {
		super(context, showProgressDialog);
		this.passport = passport;
		this.activity = activity;
		this.silent = silent;
		this.callback = callback;
	}

	protected ApiResponse buildQuickLoginRequest(Void... params) {
		ApiClient client = ApiClient.getInstance(activity);
		String password = GumpPreference.getInstance(activity).getQuickPwd();

		// No username is sent; the device id and the stored password identify the account.
		return client.newRequest("/quick/login.do")
				.param(ApiConstants.ApiParams.deviceId,
						DeviceUtil.getDeviceId(activity))
				.param(ApiConstants.ApiParams.APP_ID, GumpSDK.appId)
				.param(ApiConstants.ApiParams.password, password).execute();
	}

	protected void handleQuickLoginResponse(ApiResponse response) {
		super.onPostExecute(response);

		if (response != null) {

			GumpLog.log("Passport", "response received");

			final LoginResult2 loginResult = LoginResponseParser
					.parse((JSONObject) response.getData());

			// A null parse result is treated as a failed quick login.
			if (loginResult != null) {

				GumpSDK.payExtra = loginResult.uid;

				/** 登录回调，凑足距登录操作开始的3秒延时 */
				long delay = passport.getRemainingDelay();
				passport.mainHandler.postDelayed(new Runnable() {

					@Override
					public void run() {

						// A silent login notifies the listener even after a background transition
						// and leaves the flag set for another runnable. A non-silent login with
						// the flag set skips the callback and consumes the flag.
						if (silent || Passport.backgroundProcess == false) {
							if (GumpSDK.loginStateListener != null) {
								GumpUser gumpUser = new GumpUser();
								gumpUser.setAccountType(GumpPreference.ACCOUNT_TYPE_QUICK_REG);
								gumpUser.setSessionKey(loginResult.sessionKey);
								gumpUser.setUid(loginResult.uid);
								GumpSDK.loginStateListener
										.onLoginSuccess(gumpUser);
							}

							if (activity != null) {
								activity.finish();
							}
						} else {
							// Consuming the flag here also leaves the activity open.
							Passport.backgroundProcess = false;
						}

					}
				}, delay);

			} else {
				Toast.makeText(activity, ResourceUtil.getString(activity, "quick_login_err"), Toast.LENGTH_SHORT)
						.show();

				if (!silent && callback != null) {
					callback.onResult(true);
				}
			}

		} else {
			Toast.makeText(activity, ResourceUtil.getString(activity, "quick_login_err"), Toast.LENGTH_SHORT)
					.show();

			if (!silent && callback != null) {
				// The two-argument overload, with 1, marks the case where no response arrived at
				// all. A response that failed to parse calls onResult(true) above instead.
				callback.onResult(true, 1);
			}
		}
	}

	@Override
	protected void onPostExecute(Object result) {
		handleQuickLoginResponse((ApiResponse) result);
	}

	@Override
	protected Object doInBackground(Object... params) {
		return buildQuickLoginRequest((Void[]) params);
	}
}
