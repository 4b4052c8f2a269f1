/*
 * Replays a stored account login in the background and reports the outcome on the UI thread.
 * doInBackground posts the username and password saved in preferences to the login endpoint, and
 * onPostExecute reads the server's code. On success it waits until three seconds have passed since
 * Passport began the login, then hands a user to the SDK's login listener and closes the activity.
 * A null response and any non-success code show a toast and call the callback with true.
 */
package com.lormebex.sdk.passport;

import android.app.Activity;
import android.os.AsyncTask;
import android.widget.Toast;

import com.lormebex.sdk.ApiConstants;
import com.lormebex.sdk.GumpPreference;
import com.lormebex.sdk.GumpSDK;
import com.lormebex.sdk.bean.GumpUser;
import com.lormebex.sdk.bean.LoginResult2;
import com.lormebex.sdk.net.http.ApiClient;
import com.lormebex.sdk.net.http.ApiResponse;
import com.lormebex.sdk.parser.LoginResponseParser;
import com.lormebex.sdk.util.DeviceUtil;
import com.lormebex.sdk.util.GumpLog;
import com.lormebex.sdk.util.ResourceUtil;

import org.json.JSONObject;

class AutoLoginTask extends AsyncTask {
	final Passport passport;

	private final Activity activity;
	private final LoginCallback callback;

	AutoLoginTask(Passport passport, final Activity activity,
			final LoginCallback callback) {
		this.passport = passport;
		this.activity = activity;
		this.callback = callback;
	}

	/**
	 * Called from doInBackground, so the request runs synchronously on the worker thread. The
	 * credentials are the ones that Passport.accountLogin or Passport.quickRegister last saved in
	 * preferences.
	 */
	protected ApiResponse buildAutoLoginRequest(Void... params) {
		ApiClient client = ApiClient.getInstance(activity);

		String username = GumpPreference.getInstance(activity).getQuickUname();
		String password = GumpPreference.getInstance(activity).getQuickPwd();

		return client
				.newRequest("/gump/login.do")
				.param(ApiConstants.ApiParams.deviceId,
						DeviceUtil.getDeviceId(activity))
				.param(ApiConstants.ApiParams.APP_ID, GumpSDK.appId)
				.param(ApiConstants.ApiParams.APP_KEY, GumpSDK.appKey)
				.param(ApiConstants.ApiParams.username, username)
				.param(ApiConstants.ApiParams.password, password).execute();
	}

	/**
	 * There are two silent outcomes, with no toast and no callback: a response whose data is null,
	 * and a success code whose body LoginResponseParser fails to parse.
	 */
	protected void handleAutoLoginResponse(ApiResponse response) {
		super.onPostExecute(response);

		if (response != null) {

			GumpLog.log("Passport", "response received");

			JSONObject resJson = (JSONObject) response.getData();

			if (resJson != null) {

				// optInt yields 0 when "code" is missing, and 0 falls through to the generic
				// failure branch.
				int code = resJson.optInt("code");

				/** 登录成功 */
				if (code == 100000) {

					final LoginResult2 loginResult = LoginResponseParser
							.parse(resJson);

					if (loginResult != null) {

						// The uid is recorded as soon as the server accepts the login, so payExtra
						// is set even if the delayed callback below is later skipped.
						GumpSDK.payExtra = loginResult.uid;

						/** 登录回调，凑足距登录操作开始的3秒延时 */
						long delay = passport.getRemainingDelay();
						passport.mainHandler.postDelayed(new Runnable() {
							@Override
							public void run() {

								/** 如果游戏切换后台，则不进行登录回调 */
								if (Passport.backgroundProcess) {
									Passport.backgroundProcess = false;
									return;
								}

								if (GumpSDK.loginStateListener != null) {
									GumpUser gumpUser = new GumpUser();
									gumpUser.setUid(loginResult.uid);
									gumpUser.setSessionKey(loginResult.sessionKey);
									gumpUser.setAccountType(GumpPreference.ACCOUNT_TYPE_REG);
									GumpSDK.loginStateListener
											.onLoginSuccess(gumpUser);
								}
								if (activity != null) {
									activity.finish();
								}
							}
						}, delay);

					}
				} else {
					if (code == 100010) {
						/** 密码错误 */
						Toast.makeText(activity, ResourceUtil.getString(activity, "illegal_pwd_invalid"),
								Toast.LENGTH_SHORT).show();
						if (callback != null) {
							callback.onResult(true);
						}
					} else if (code == 100012) {
						/** 账号不存在 */
						Toast.makeText(activity, ResourceUtil.getString(activity, "illegal_user_not_exist"),
								Toast.LENGTH_SHORT).show();
						if (callback != null) {
							callback.onResult(true);
						}
					} else {
						/** 登录失败 */
						Toast.makeText(activity, ResourceUtil.getString(activity, "login_fail"),
								Toast.LENGTH_SHORT).show();
						if (callback != null) {
							callback.onResult(true);
						}
					}
				}

			}

		} else {
			Toast.makeText(activity, ResourceUtil.getString(activity, "login_fail"), Toast.LENGTH_SHORT)
					.show();
			if (callback != null) {
				callback.onResult(true);
			}
		}
	}

	@Override
	protected void onPostExecute(Object result) {
		handleAutoLoginResponse((ApiResponse) result);
	}

	@Override
	protected Object doInBackground(Object... params) {
		// The cast holds because Passport.autoLogin passes a Void[] as the varargs array itself.
		return buildAutoLoginRequest((Void[]) params);
	}
}
