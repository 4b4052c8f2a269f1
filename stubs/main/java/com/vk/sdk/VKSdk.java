/*
 * Stand-in for the VK Android SDK (no served VK SDK logs in from a support Fragment). It holds
 * only what the SDK's VKLoginBridgeImpl calls. Its sign-in is VK's own screen, a service that is
 * not rebuilt: login() asks for it with an intent for a result, and onActivityResult() turns the
 * result that carries a token and a user id into the current token.
 */
package com.vk.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.vk.sdk.api.VKError;

public class VKSdk {
    public static final String ACTION_LOGIN = "com.vk.sdk.action.LOGIN";
    public static final String EXTRA_TOKEN = "access_token";
    public static final String EXTRA_USER_ID = "user_id";
    public static final int REQUEST_CODE = 0xf228;

    public enum LoginState {
        Unknown, LoggedOut, LoggedIn
    }

    private static int sCurrentAppId;
    private static String sCurrentApiVersion;
    private static LoginState sCurrentLoginState;

    public static boolean wakeUpSession(Context context) {
        sCurrentLoginState = VKAccessToken.currentToken() != null ? LoginState.LoggedIn : LoginState.LoggedOut;
        return sCurrentLoginState == LoginState.LoggedIn;
    }

    public static void login(Fragment fragment, String... scope) {
        Intent intent = new Intent(ACTION_LOGIN);
        intent.putExtra("app_id", sCurrentAppId);
        intent.putExtra("api_version", sCurrentApiVersion);
        intent.putExtra("scope", scope);
        fragment.startActivityForResult(intent, REQUEST_CODE);
    }

    public static boolean onActivityResult(int requestCode, int resultCode, Intent data, VKCallback<VKAccessToken> callback) {
        if (requestCode != REQUEST_CODE) {
            return false;
        }
        String token = data == null ? null : data.getStringExtra(EXTRA_TOKEN);
        String userId = data == null ? null : data.getStringExtra(EXTRA_USER_ID);
        if (resultCode == Activity.RESULT_OK && token != null && userId != null) {
            VKAccessToken.current = new VKAccessToken(token, userId);
            sCurrentLoginState = LoginState.LoggedIn;
            callback.onResult(VKAccessToken.current);
        } else {
            callback.onError(new VKError(resultCode == Activity.RESULT_CANCELED ? "canceled" : "no token"));
        }
        return true;
    }

    public static void logout() {
        VKAccessToken.current = null;
        sCurrentLoginState = LoginState.LoggedOut;
    }
}
