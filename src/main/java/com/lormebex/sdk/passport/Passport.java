/*
 * Central entry point for logging in. It keeps one process-wide instance, with optional Facebook
 * and VK bridges loaded by reflection, and starts network tasks for auto, quick, account and
 * social logins and for password change and reset. getInstance must run before anything else,
 * because it stores the activity that the constructor and the main-thread handler read.
 * loginByType stamps the start time that getRemainingDelay measures from, so the delayed auto and
 * quick login callbacks fire no sooner than three seconds after the request. The shared
 * backgroundProcess flag, set by startBackgroundProcess, cancels the next pending delayed login,
 * and the runnable that sees it resets it.
 */
package com.lormebex.sdk.passport;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.widget.Toast;

import com.lormebex.sdk.ApiConstants;
import com.lormebex.sdk.GumpPreference;
import com.lormebex.sdk.GumpSDK;
import com.lormebex.sdk.NetworkAsyncTask;
import com.lormebex.sdk.bean.GumpUser;
import com.lormebex.sdk.bean.LoginResult2;
import com.lormebex.sdk.bridge.FbLoginBridge;
import com.lormebex.sdk.bridge.VkLoginBridge;
import com.lormebex.sdk.net.http.ApiClient;
import com.lormebex.sdk.net.http.ApiResponse;
import com.lormebex.sdk.parser.LoginResponseParser;
import com.lormebex.sdk.login.FacebookLoginFragment;
import com.lormebex.sdk.util.DeviceUtil;
import com.lormebex.sdk.util.GumpLog;
import com.lormebex.sdk.util.ResourceUtil;

import org.json.JSONObject;

public class Passport {

	private static final String TAG = "Passport";

	/**
	 * Created lazily by getInstance and never replaced afterwards.
	 */
	private static Passport instance = null;

	private VkLoginBridge vkBridge;
	private FbLoginBridge fbBridge;
	/** activity instance of current refresh */
	private static Activity activity;

	/**
	 * Evaluated while the instance is being constructed, so Passport.activity must already be set;
	 * getInstance assigns it before calling the constructor. A null activity here throws a
	 * NullPointerException.
	 */
	Handler mainHandler = new Handler(activity.getMainLooper());

	/**
	 * Timestamp in milliseconds of the last loginByType call. It stays 0 until the first call,
	 * which makes getRemainingDelay return 0.
	 */
	private long lastLoginActionTime;

	/**
	 * Read by the delayed login runnables here and in both task classes. The runnable that sees it
	 * true resets it and skips its login, so one background transition cancels at most one pending
	 * login.
	 */
	static boolean backgroundProcess = false;

	/**
	 * Dereferences instance, so getInstance must already have been called. It also tells the VK
	 * bridge to interrupt its own auto login.
	 */
	public static void startBackgroundProcess() {
		backgroundProcess = true;
		if (instance.vkBridge != null) {
			instance.vkBridge.interruptAutoLogin(true);
		}
	}

	/**
	 * Returns the same object on every call. The argument replaces the static activity and is
	 * pushed to any existing bridges, so they use the current context.
	 */
	public static Passport getInstance(Activity activity) {
		Passport.activity = activity;
		GumpLog.log(TAG, "activity=" + activity);
		if (instance == null) {
			instance = new Passport();
		}

		/** 刷新instance的内置对象的activity */
		if (instance.vkBridge != null) {
			instance.vkBridge.refreshContext(Passport.activity);
		}
		if (instance.fbBridge != null) {
			instance.fbBridge.refreshContext(Passport.activity);
		}

		return instance;
	}

	/**
	 * A bridge is created only when its SDK switch is on and its implementation class loads.
	 * Otherwise the field stays null, and every method here that touches it checks for null first.
	 */
	private Passport() {

		/** 如果开启facebook登录 */
		if (GumpSDK.fbEnable) {
			fbBridge = createFbBridge();

			if (fbBridge != null) {
				fbBridge.init(activity);
			}
		}

		/** 如果开启vk登录 */
		if (GumpSDK.vkEnable) {
			vkBridge = createVkBridge();

			if (vkBridge != null) {
				vkBridge.init(activity);
			}
		}

	}

	/**
	 * Loading by name means the implementation need not be on the classpath. A missing class, or
	 * one that cannot be instantiated, is logged and yields null.
	 */
	private VkLoginBridge createVkBridge() {
		VkLoginBridge vkLoginBridge = null;
		try {
			Class<?> c = Class
					.forName("com.lormebex.sdk.bridge.impl.VKLoginBridgeImpl");
			if (c != null) {
				vkLoginBridge = (VkLoginBridge) c.newInstance();
			}
		} catch (InstantiationException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}

		return vkLoginBridge;
	}

	/**
	 * Same reflective lookup for the Facebook implementation, returning null on the same failures.
	 */
	private FbLoginBridge createFbBridge() {
		FbLoginBridge fbLoginBridge = null;
		try {
			Class<?> c = Class
					.forName("com.lormebex.sdk.bridge.impl.FBLoginBridgeImpl");
			if (c != null) {
				fbLoginBridge = (FbLoginBridge) c.newInstance();
			}
		} catch (InstantiationException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
		return fbLoginBridge;
	}

	/**
	 * type selects the login route. A value other than the five handled constants starts nothing,
	 * although the timestamp and flag resets still happen.
	 */
	public void loginByType(final Fragment fragment, int type,
			LoginCallback callback) {

		// These resets come before the dispatch. The three-second window starts now, and a flag
		// left over from an earlier background transition cannot cancel this login.
		lastLoginActionTime = System.currentTimeMillis();

		backgroundProcess = false;
		if (vkBridge != null) {
			vkBridge.interruptAutoLogin(false);
		}

		switch (type) {

		/** 自动登录 */
		case GumpPreference.ACCOUNT_TYPE_REG:
			// fragment.getActivity() becomes the activity that the task shows toasts on and
			// finishes.
			autoLogin(fragment.getActivity(), callback);
			break;

		/** 快速登录 */
		case GumpPreference.ACCOUNT_TYPE_QUICK_REG:
			quickLogin(fragment.getActivity(), false, callback);
			break;

		/** facebook登录 */
		case GumpPreference.ACCOUNT_TYPE_FB:

			// Social logins wait a fixed 3000 ms rather than the remaining delay. They pass false
			// as the bridge's second argument, where loginFacebook passes true.
			mainHandler.postDelayed(new Runnable() {

				@Override
				public void run() {
					// Checked when the runnable fires, so a background transition during the 3000
					// ms wait cancels this login.
					if (backgroundProcess) {
						backgroundProcess = false;
						return;
					}
					if (fbBridge != null) {
						fbBridge.login(fragment, false);
					}
				}
			}, 3000);
			break;

		/** VK登录 */
		case GumpPreference.ACCOUNT_TYPE_VK:
			mainHandler.postDelayed(new Runnable() {

				@Override
				public void run() {
					if (backgroundProcess) {
						Log.d(TAG, "autologin interrupt");
						backgroundProcess = false;
						return;
					}

					if (vkBridge != null) {
						vkBridge.login(fragment, false);
					}

				}
			}, 3000);
			break;

		/** facebook网页登录 */
		case GumpPreference.ACCOUNT_TYPE_FB_WEB:
			// The URL is the API base, the path, and then a single query pair made of the APP_ID
			// parameter name and GumpSDK.appId.
			Bundle bundle = new Bundle();

			bundle.putString(ApiConstants.ApiParams.URL, ApiConstants
					.getBaseUrl()
					+ "/facebook2/login.do"
					+ "?"
					+ ApiConstants.ApiParams.APP_ID + "=" + GumpSDK.appId);
			FacebookLoginFragment webLoginFragment = new FacebookLoginFragment();
			webLoginFragment.setArguments(bundle);
			// The "login_root" container id is resolved through the static activity, while the
			// transaction runs on the given fragment's manager.
			fragment.getFragmentManager()
					.beginTransaction()
					.replace(ResourceUtil.getId(activity, "login_root"),
							webLoginFragment).commit();

			break;
		default:
			break;
		}
	}

	/**
	 * Asks the server to create an account tied to the device id and stores the returned
	 * credentials as the quick-login account. It then logs in with them silently, with no
	 * callback. If the response body fails to parse, it only shows a toast.
	 */
	public void quickRegister(final Activity activity) {
		NetworkAsyncTask task = new NetworkAsyncTask(activity) {
			protected ApiResponse buildRegisterRequest(Void... params) {
				ApiClient client = ApiClient.getInstance(activity);
				return client
						.newRequest("/quick/reg.do")
						.param(ApiConstants.ApiParams.deviceId,
								DeviceUtil.getDeviceId(activity))
						.param(ApiConstants.ApiParams.APP_ID, GumpSDK.appId)
						.param(ApiConstants.ApiParams.APP_KEY, GumpSDK.appKey)
						.execute();
			}

			protected void handleRegisterResponse(ApiResponse response) {
				super.onPostExecute(response);

				GumpLog.log(TAG, "response received");

				LoginResult2 result = LoginResponseParser
						.parse((JSONObject) response.getData());

				if (result != null) {

					// The type and credentials must be saved before quickLogin, because
					// QuickLoginTask reads the password back from preferences instead of taking it
					// as an argument.
					GumpPreference.getInstance(activity).setLoginType(GumpPreference.ACCOUNT_TYPE_QUICK_REG);

					GumpPreference.getInstance(activity).setQuickUname(
							result.username);
					GumpPreference.getInstance(activity).setQuickPwd(
							result.password);

					quickLogin(activity, true, null);
				} else {

					Toast.makeText(activity,
							ResourceUtil.getString(activity, "gen_quick_acc_err"),
							Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			protected void onPostExecute(Object result) {
				handleRegisterResponse((ApiResponse) result);
			}

			@Override
			protected Object doInBackground(Object... params) {
				return buildRegisterRequest((Void[]) params);
			}
		};

		task.executeIfNetOk();

	}

	/**
	 * The activity also serves as the task's context, and silent is also passed as its
	 * showProgressDialog argument.
	 */
	private AsyncTask quickLogin(final Activity activity,
			final boolean silent, LoginCallback callback) {
		NetworkAsyncTask task = new QuickLoginTask(this, activity, silent,
				activity, silent, callback);
		task.executeIfNetOk();
		return task;
	}

	private AsyncTask autoLogin(final Activity activity,
			LoginCallback callback) {
		AsyncTask task = new AutoLoginTask(this, activity, callback);
		// Runs directly on the shared NetworkAsyncTask pool through executeOnExecutor, not through
		// executeIfNetOk.
		task.executeOnExecutor(NetworkAsyncTask.threadPool, new Void[] {});
		return task;
	}

	/**
	 * Logs in with a typed username and password, sending loginType as platformId. On success the
	 * type and credentials are saved, so a later auto login replays them. Unlike auto and quick
	 * login, success notifies the listener at once, with no three-second padding and no background
	 * check. Failures only show a toast, since there is no callback parameter.
	 */
	public AsyncTask accountLogin(final Activity activity,
			final int loginType, final String username, final String password) {

		final NetworkAsyncTask task = new NetworkAsyncTask(activity) {

			protected ApiResponse buildLoginRequest(Void... params) {
				ApiClient client = ApiClient.getInstance(activity);
				return client
						.newRequest("/gump/login.do")
						.param(ApiConstants.ApiParams.deviceId,
								DeviceUtil.getDeviceId(activity))
						.param(ApiConstants.ApiParams.APP_ID, GumpSDK.appId)
						.param(ApiConstants.ApiParams.APP_KEY, GumpSDK.appKey)
						.param(ApiConstants.ApiParams.username, username)
						.param(ApiConstants.ApiParams.password, password)
						.param("platformId", loginType).execute();
			}

			protected void handleLoginResponse(ApiResponse response) {
				super.onPostExecute(response);

				Log.d(TAG, "response received");

				// A missing "code" in a non-null body reads as 0 and shows the generic login_fail
				// toast.
				JSONObject resJson = (JSONObject) response.getData();

				if (resJson != null) {

					int code = resJson.optInt("code");

					/** 登录成功 */
					if (code == 100000) {

						LoginResult2 loginResult = LoginResponseParser
								.parse(resJson);

						if (loginResult != null) {

							/** 保存登录信息 */
							GumpPreference.getInstance(activity).setLoginType(
									loginType);

							GumpPreference.getInstance(activity).setQuickUname(
									username);
							GumpPreference.getInstance(activity).setQuickPwd(
									password);

							if (fbBridge != null) {
								fbBridge.logout();
							}

							GumpSDK.payExtra = loginResult.uid;

							if (GumpSDK.loginStateListener != null) {
								GumpUser gumpUser = new GumpUser();
								gumpUser.setUid(loginResult.uid);
								gumpUser.setSessionKey(loginResult.sessionKey);
								gumpUser.setAccountType(GumpPreference.ACCOUNT_TYPE_REG);
								GumpSDK.loginStateListener
										.onLoginSuccess(gumpUser);
							}

							// Finishing the activity ends the login screen right after the
							// listener has been notified.
							activity.finish();
						}
					} else {
						if (code == 100010) {
							/** 密码错误 */
							Toast.makeText(activity, ResourceUtil.getString(activity, "illegal_pwd_invalid"),
									Toast.LENGTH_SHORT).show();
						} else if (code == 100012) {
							
							/** 账号不存在 */
							Toast.makeText(activity, ResourceUtil.getString(activity, "illegal_user_not_exist"),
									Toast.LENGTH_SHORT).show();
						} else {
							/** 登录失败 */
							Toast.makeText(activity, ResourceUtil.getString(activity, "login_fail"),
									Toast.LENGTH_SHORT).show();
						}
					}

				}

			}

			@Override
			protected void onPostExecute(Object result) {
				handleLoginResponse((ApiResponse) result);
			}

			@Override
			protected Object doInBackground(Object... params) {
				return buildLoginRequest((Void[]) params);
			}
		};

		task.executeIfNetOk();

		return task;
	}

	/**
	 * Sends the old and new passwords. Only code 100000 reaches the callback, with true; every
	 * other code, including a missing one read as 0, only shows a toast.
	 */
	public AsyncTask changePassword(final Activity activity,
			final String username, final String oldPassword,
			final String newPassword, final LoginCallback callback) {
		NetworkAsyncTask task = new NetworkAsyncTask(activity, true) {

			protected ApiResponse buildChangePasswordRequest(Void... params) {
				ApiClient client = ApiClient.getInstance(activity);

				return client
						.newRequest("/v1/user/mod_passwd.do")
						.param(ApiConstants.ApiParams.APP_ID, GumpSDK.appId)
						.param(ApiConstants.ApiParams.APP_KEY, GumpSDK.appKey)
						.param(ApiConstants.ApiParams.username, username)
						.param(ApiConstants.ApiParams.oldPassword, oldPassword)
						.param(ApiConstants.ApiParams.newPwdOrEmail,
								newPassword).execute();
			}

			protected void handleChangePasswordResponse(ApiResponse response) {

				JSONObject resJson = (JSONObject) response.getData();

				int code = -1;
				if (resJson != null) {
					code = resJson.optInt("code");

					switch (code) {
					case 100000:
						Toast.makeText(activity, ResourceUtil.getString(activity, "mod_pwd_success"),
								Toast.LENGTH_SHORT).show();
						if (callback != null) {
							callback.onResult(true);
						}
						break;
					case 100012:
						Toast.makeText(activity, ResourceUtil.getString(activity, "illegal_user_not_exist"),
								Toast.LENGTH_SHORT).show();
						break;
					case 100010:
						Toast.makeText(activity, ResourceUtil.getString(activity, "illegal_pwd_invalid"),
								Toast.LENGTH_SHORT).show();
						break;
					default:
						Toast.makeText(activity, ResourceUtil.getString(activity, "cant_change"),
								Toast.LENGTH_SHORT).show();
						break;
					}
				}

				// Here the base onPostExecute runs after the toasts, whereas the login handlers
				// call it first.
				super.onPostExecute(response);
			}

			@Override
			protected void onPostExecute(Object result) {
				handleChangePasswordResponse((ApiResponse) result);
			}

			@Override
			protected Object doInBackground(Object... params) {
				return buildChangePasswordRequest((Void[]) params);
			}
		};

		task.executeOnExecutor(NetworkAsyncTask.threadPool,
				new Void[] {});

		return task;
	}

	/**
	 * Sends the email in the same newPwdOrEmail parameter that changePassword uses for the new
	 * password, and omits the app key. Code 100000 shows a toast and calls back with true; any
	 * other code only shows a toast.
	 */
	public AsyncTask resetPassword(final Activity activity,
			final String username, final String email,
			final LoginCallback callback) {
		NetworkAsyncTask task = new NetworkAsyncTask(activity, true) {

			protected ApiResponse buildResetPasswordRequest(Void... params) {
				ApiClient client = ApiClient.getInstance(activity);

				return client
						.newRequest("/v1/user/reset_passwd.do")
						.param(ApiConstants.ApiParams.APP_ID, GumpSDK.appId)
						.param(ApiConstants.ApiParams.username, username)
						.param(ApiConstants.ApiParams.newPwdOrEmail, email)
						.execute();
			}

			protected void handleResetPasswordResponse(ApiResponse response) {

				JSONObject resJson = (JSONObject) response.getData();

				int code = -1;
				if (resJson != null) {
					code = resJson.optInt("code");

					if (code == 100000) {
						Toast.makeText(activity, ResourceUtil.getString(activity, "mail_sent_success"),
								Toast.LENGTH_SHORT).show();
						if (callback != null) {
							callback.onResult(true);
						}
					} else if (code == 100012) {
						Toast.makeText(activity, ResourceUtil.getString(activity, "illegal_user_not_exist"),
								Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(activity, ResourceUtil.getString(activity, "cant_change"),
								Toast.LENGTH_SHORT).show();
					}

				}
				super.onPostExecute(response);
			}

			@Override
			protected void onPostExecute(Object result) {
				handleResetPasswordResponse((ApiResponse) result);
			}

			@Override
			protected Object doInBackground(Object... params) {
				return buildResetPasswordRequest((Void[]) params);
			}
		};

		task.executeOnExecutor(NetworkAsyncTask.threadPool,
				new Void[] {});

		return task;
	}

	/**
	 * 登录facebook
	 * 
	 * @param fragment
	 */
	public void loginFacebook(Fragment fragment) {
		// Does nothing when the Facebook bridge is absent. It passes true where the delayed path
		// in loginByType passes false.
		if (fbBridge != null) {
			fbBridge.login(fragment, true);
		}
	}

	/**
	 * 登录vk
	 * 
	 * @param fragment
	 */
	public void loginVk(Fragment fragment) {
		// Does nothing when the VK bridge is absent. It passes true where the delayed path in
		// loginByType passes false.
		if (vkBridge != null) {
			vkBridge.login(fragment, true);
		}
	}

	/**
	 * Offers the result to both bridges and returns true when either one handled it.
	 */
	public boolean handleActivityResult(int requestCode, int resultCode,
			Intent data) {
		boolean ret = false;

		if (fbBridge != null) {
			ret = fbBridge.handleActivityResult(requestCode, resultCode, data);
		}

		if (vkBridge != null) {
			// The VK call comes before "|| ret", so it still runs when the Facebook bridge has
			// already handled the result.
			ret = vkBridge.handleActivityResult(requestCode, resultCode,
					data) || ret;
		}

		return ret;
	}

	/**
	 * For example, with a login started at t=10000 and now 11200, 1200 ms have been spent and 1800
	 * remain. At 13500 the result is -500, which is clamped to 0.
	 */
	final long getRemainingDelay() {
		long loginSpendTime = System.currentTimeMillis() - lastLoginActionTime;
		long remainingDelay = 3000 - loginSpendTime;
		remainingDelay = remainingDelay < 0 ? 0 : remainingDelay;
		return remainingDelay;
	}
}
