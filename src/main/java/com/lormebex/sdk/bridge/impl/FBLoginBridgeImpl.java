/*
 * Signs in through Facebook. init configures the Facebook SDK and registers a callback that starts
 * an FBLoginTask with the new access token. login uses a still-valid token directly or opens the
 * Facebook permission screen. The task posts the token to the server, then stores the account type
 * and username, sets GumpSDK.payExtra, notifies the login listener and finishes its activity. A
 * null response or an unparseable result logs out of Facebook. init must run before
 * handleActivityResult, and refreshContext before login, because the direct-token path uses the
 * stored activity.
 */
package com.lormebex.sdk.bridge.impl;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.lormebex.sdk.GumpPreference;
import com.lormebex.sdk.GumpSDK;
import com.lormebex.sdk.bean.GumpUser;
import com.lormebex.sdk.bean.LoginResult2;
import com.lormebex.sdk.bridge.FbLoginBridge;
import com.lormebex.sdk.net.http.ApiClient;
import com.lormebex.sdk.net.http.ApiRequest;
import com.lormebex.sdk.net.http.ApiResponse;
import com.lormebex.sdk.parser.LoginResponseParser;
import com.lormebex.sdk.util.DeviceUtil;
import com.lormebex.sdk.util.GumpLog;
import com.lormebex.sdk.util.ResourceUtil;

import java.util.Arrays;

import org.json.JSONObject;

public class FBLoginBridgeImpl implements FbLoginBridge {

    private static final String TAG = "FBLoginBridgeImpl";
    /**
     * Set only by refreshContext. It is handed to the task on login's direct-token path.
     */
    private Activity currentActivity;

    /**
     * Created in init. handleActivityResult dereferences it, so init must run first.
     */
    private CallbackManager callbackManager;

    /**
     * An AsyncTask runs only once, so the outer class creates a new task for each login attempt.
     */
    public class FBLoginTask extends AsyncTask<Void, Void, ApiResponse> {
        private String token;
        private Activity activity;
        ProgressDialog pd;
        private boolean showProgress;

        public FBLoginTask(Activity activity, String token, boolean showProgress) {
            super();
            this.token = token;
            this.activity = activity;
            this.showProgress = showProgress;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The dialog appears only when showProgress is true and the activity is not finishing.
            // The Facebook callback always passes true.
            if (!activity.isFinishing() && showProgress) {
                pd = ProgressDialog.show(activity, "", ResourceUtil.getString(activity, "loading"));
            }
        }

        @Override
        protected void onPostExecute(ApiResponse result) {
            // pd stays null when no dialog was shown, hence the null check.
            if (pd != null && pd.isShowing()) {
                pd.cancel();
            }

            if (result != null) {
                // the response body carries the session key, so it is not logged
                GumpLog.debug(TAG, "/facebook/loginsdk.do response received");
                LoginResult2 loginResult = LoginResponseParser.parse((JSONObject) result.getData());
                if (loginResult != null) {
                    // An interrupt affects only runs without a dialog. The result is dropped and
                    // the flag is cleared, so one interrupt stops one run. Neither logout nor
                    // finish happens on this path.
                    if (!showProgress && interruptAutoLogin) {
                        interruptAutoLogin = false;
                        return;
                    }
                    GumpPreference.getInstance(activity).setLoginType(GumpPreference.ACCOUNT_TYPE_FB);
                    GumpPreference.getInstance(activity).setQuickUname(loginResult.username);
                    // GumpSDK.payExtra receives the uid returned by the server.
                    GumpSDK.payExtra = loginResult.uid;
                    if (GumpSDK.loginStateListener != null) {
                        GumpUser user = new GumpUser();
                        user.setAccountType(GumpPreference.ACCOUNT_TYPE_FB);
                        user.setSessionKey(loginResult.sessionKey);
                        user.setUid(loginResult.uid);
                        GumpSDK.loginStateListener.onLoginSuccess(user);
                    }

                    if (activity != null)
                        activity.finish();
                    return;
                }

            }
            // Reached when the response is null (including a missing device id) or the parser
            // returns null. Logging out clears the current token, so the next login opens the
            // permission screen instead of reusing it.
            LoginManager.getInstance().logOut();
            super.onPostExecute(result);
        }

        @Override
        protected ApiResponse doInBackground(Void... params) {
            ApiRequest request = ApiClient.newRequest(activity);
            String deviceId = DeviceUtil.getDeviceId(activity);
            // With no device id, no request is sent and null is returned, which sends
            // onPostExecute to the logout branch.
            if (TextUtils.isEmpty(deviceId))
                return null;
            request = request.path("/facebook/loginsdk.do").param("deviceId", deviceId)
                    .param("appId", GumpSDK.appId)
                    .param("appkey", GumpSDK.appKey)
                    .param("token", this.token)
                    .param("isAndroid", 1);
            return request.execute();

        }
    }

    /**
     * Holds the latest task so the callback can skip starting another while one is RUNNING.
     */
    private FBLoginTask thirdLoginTask = null;
    /**
     * Written by interruptAutoLogin and cleared by the task after it drops a silent result. It is
     * read in onPostExecute on the main thread.
     */
    private boolean interruptAutoLogin = false;

    @Override
    public void init(final Activity contextActivity) {
        FacebookSdk.setApplicationId(GumpSDK.fbId);
        FacebookSdk.sdkInitialize(contextActivity.getApplicationContext());
        callbackManager = CallbackManager.Factory.create();
        LoginManager.getInstance().registerCallback(callbackManager,
                new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        // A new task starts only when no task exists or the last one is not
                        // RUNNING.
                        if (thirdLoginTask != null
                                && thirdLoginTask.getStatus() == AsyncTask.Status.RUNNING) {
                            GumpLog.debug(TAG, "thirdLogin is running");
                        } else {
                            thirdLoginTask = new FBLoginTask(contextActivity, loginResult
                                    .getAccessToken().getToken(), true);
                            thirdLoginTask.execute();
                        }
                    }

                    @Override
                    public void onCancel() {
                    }

                    @Override
                    public void onError(FacebookException exception) {
                        GumpLog.error(TAG, "Facebook login error:" + exception.getMessage());
                    }
                });
    }

    @Override
    public void interruptAutoLogin(boolean interrupt) {
        interruptAutoLogin = interrupt;
    }

    @Override
    public void refreshContext(Activity context) {
        this.currentActivity = context;
    }

    @Override
    public void login(Fragment contextFragment, boolean showProgress) {
        final AccessToken accessToken = AccessToken.getCurrentAccessToken();
        // A current, unexpired token skips the Facebook screen and starts a task at once. Unlike
        // the callback, this path does not check for a task already running.
        if (accessToken != null && !accessToken.isExpired()) {
            // Facebook login task
            thirdLoginTask = new FBLoginTask(currentActivity, accessToken.getToken(), showProgress);
            thirdLoginTask.execute();
        } else {
            // Not login
            LoginManager.getInstance().logInWithReadPermissions(
                    contextFragment,
                    Arrays.asList("public_profile"));
        }
    }

    @Override
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Returns whether the CallbackManager handled the result. Handling it is what fires the
        // callback registered in init.
        return callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void logout() {
        LoginManager.getInstance().logOut();
    }

}
