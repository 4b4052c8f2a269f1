/*
 * Signs in through VK, following the same flow as the Facebook bridge. init sets VKSdk's app id,
 * API version and login state by reflection and then wakes the stored session. login reuses a
 * current, unexpired VK token or opens the VK login screen with a fixed scope list.
 * handleActivityResult turns a VK result into a VKLoginTask, which sends the token and VK user id
 * to the server, stores the account, sets GumpSDK.payExtra and notifies the listener. A null or
 * unparseable response logs out of VK. refreshContext must be called before login and before
 * results arrive, because every task uses the stored activity.
 */
package com.lormebex.sdk.bridge.impl;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;

import com.lormebex.sdk.GumpPreference;
import com.lormebex.sdk.GumpSDK;
import com.lormebex.sdk.bean.GumpUser;
import com.lormebex.sdk.bean.LoginResult2;
import com.lormebex.sdk.bridge.VkLoginBridge;
import com.lormebex.sdk.net.http.ApiClient;
import com.lormebex.sdk.net.http.ApiRequest;
import com.lormebex.sdk.net.http.ApiResponse;
import com.lormebex.sdk.parser.LoginResponseParser;
import com.lormebex.sdk.util.DeviceUtil;
import com.lormebex.sdk.util.GumpLog;
import com.lormebex.sdk.util.ResourceUtil;
import com.vk.sdk.VKAccessToken;
import com.vk.sdk.VKCallback;
import com.vk.sdk.VKSdk;
import com.vk.sdk.api.VKError;

import java.lang.reflect.Field;

import org.json.JSONObject;

public class VKLoginBridgeImpl implements VkLoginBridge {

    private static final String TAG = "VKLoginBridgeImpl";

    /**
     * Same flow as FBLoginTask, but it also sends the VK user id and logs out through VKSdk on
     * failure.
     */
    class VKLoginTask extends AsyncTask<Void, Void, ApiResponse> {
        private String token;
        private String uid;
        private Activity activity;
        ProgressDialog pd;
        private boolean showProgress;

        public VKLoginTask(Activity activity, String token, String uid, boolean showProgress) {
            super();
            this.token = token;
            this.uid = uid;
            this.activity = activity;
            this.showProgress = showProgress;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The dialog depends on showProgress alone. handleActivityResult always passes true.
            if (showProgress) {
                pd = ProgressDialog.show(activity, "", ResourceUtil.getString(activity, "loading"));
            }
        }

        @Override
        protected void onPostExecute(ApiResponse result) {
            if (pd != null && pd.isShowing()) {
                pd.cancel();
            }

            if (result != null) {
                // the response body carries the session key, so it is not logged
                GumpLog.debug(TAG, "/v1/sdk/vk_login.do response received");
                LoginResult2 loginResult = LoginResponseParser.parse((JSONObject) result.getData());
                if (loginResult != null) {
                    // A run without a dialog that is interrupted drops its result and clears the
                    // flag. It skips both logout and finish.
                    if (!showProgress && interruptAutoLogin) {
                        Log.d(TAG, "vk task interrupt");
                        interruptAutoLogin = false;
                        return;
                    }
                    GumpPreference.getInstance(activity).setLoginType(GumpPreference.ACCOUNT_TYPE_VK);
                    GumpPreference.getInstance(activity).setQuickUname(loginResult.username);
                    GumpSDK.payExtra = loginResult.uid;
                    if (GumpSDK.loginStateListener != null) {
                        GumpUser user = new GumpUser();
                        user.setAccountType(GumpPreference.ACCOUNT_TYPE_VK);
                        user.setSessionKey(loginResult.sessionKey);
                        user.setUid(loginResult.uid);
                        GumpSDK.loginStateListener.onLoginSuccess(user);
                    }

                    if (activity != null)
                        activity.finish();
                    return;
                }

            }
            // Reached on a null response or a null parse result, including a missing device id.
            // The VK session is cleared.
            VKSdk.logout();
            super.onPostExecute(result);
        }

        @Override
        protected ApiResponse doInBackground(Void... params) {
            ApiRequest request = ApiClient.newRequest(activity);
            String deviceId = DeviceUtil.getDeviceId(activity);
            // With no device id, the request is skipped and the null result leads to the logout
            // branch.
            if (TextUtils.isEmpty(deviceId))
                return null;
            // vkId carries the user id taken from the VK token. Unlike the Facebook request, no
            // isAndroid parameter is sent.
            request = request.path("/v1/sdk/vk_login.do").param("deviceId", deviceId)
                    .param("appId", GumpSDK.appId)
                    .param("appkey", GumpSDK.appKey)
                    .param("token", this.token)
                    .param("vkId", this.uid);
            return request.execute();

        }
    }

    /**
     * Set only through refreshContext. Both login paths and the result callback pass it to
     * VKLoginTask, so it must be set before them.
     */
    private Activity context;
    /**
     * Holds the latest task so a returned result does not start a second one while it is RUNNING.
     */
    private VKLoginTask vkLoginTask;
    private boolean interruptAutoLogin = false;

    @Override
    public void init(Activity context) {
        // These values live in private static fields of VKSdk, so they are written by reflection;
        // the object argument is ignored for static fields. The app id comes from GumpSDK.vkId,
        // the API version string is fixed, and the login state is reset to Unknown before
        // wakeUpSession runs.
        try {
            Field sCurrentAppId = VKSdk.class.getDeclaredField("sCurrentAppId");
            sCurrentAppId.setAccessible(true);
            sCurrentAppId.set(VKSdk.class, GumpSDK.vkId);

            Field sCurrentApiVersion = VKSdk.class.getDeclaredField("sCurrentApiVersion");
            sCurrentApiVersion.setAccessible(true);
            sCurrentApiVersion.set(VKSdk.class, "5.21");

            Field sCurrentLoginState = VKSdk.class.getDeclaredField("sCurrentLoginState");
            sCurrentLoginState.setAccessible(true);
            sCurrentLoginState.set(VKSdk.class, VKSdk.LoginState.Unknown);

            VKSdk.wakeUpSession(context.getApplicationContext());
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void refreshContext(Activity context) {
        this.context = context;
    }

    @Override
    public void login(Fragment contextFragment, boolean showProgress) {
        // The scope list is used only when no valid token exists and the VK login screen opens.
        String[] scope = new String[]{"nohttps", "friends", "wall", "photos", "messages", "docs"};
        VKAccessToken token = VKAccessToken.currentToken();
        // A current, unexpired token starts the server login directly with its token and user id.
        if (token != null && !token.isExpired()) {
            // VK login task
            vkLoginTask = new VKLoginTask(context, token.accessToken, token.userId, showProgress);
            vkLoginTask.execute();
        } else {
            VKSdk.login(contextFragment, scope);
        }

    }

    @Override
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Returns whether VKSdk handled the result. On success, a task starts with the dialog
        // shown, unless one is already RUNNING.
        return VKSdk.onActivityResult(requestCode, resultCode, data, new VKCallback<VKAccessToken>() {

            @Override
            public void onResult(VKAccessToken success) {
                final String token = success.accessToken;
                final String uid = success.userId;
                if (vkLoginTask != null
                        && vkLoginTask.getStatus() == AsyncTask.Status.RUNNING) {
                    GumpLog.debug(TAG, "thirdLogin is running");
                } else {
                    vkLoginTask = new VKLoginTask(context, token, uid, true);
                    vkLoginTask.execute();
                }

            }

            @Override
            public void onError(VKError error) {
                // A VK error is only logged. No logout or listener call follows.
                GumpLog.error(TAG, "Vk login error:" + error.errorMessage);
            }
        });
    }

    /**
     * Only runs started with showProgress false read this flag. It is cleared after it drops one
     * result.
     */
    @Override
    public void interruptAutoLogin(boolean interrupt) {
        interruptAutoLogin = interrupt;
    }

}
