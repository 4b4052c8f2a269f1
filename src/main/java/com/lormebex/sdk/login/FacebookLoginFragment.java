/*
 * Shows the server's Facebook login page in a WebView and waits for the page to call back with a
 * JSON login result. The callback can arrive off the UI thread, so onLoginResult moves to the
 * activity's UI thread, where it parses the result, stores the login type, puts the uid in
 * GumpSDK.payExtra, reports the user to the game's listener and closes the screen.
 */
package com.lormebex.sdk.login;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lormebex.sdk.ApiConstants;
import com.lormebex.sdk.GumpPreference;
import com.lormebex.sdk.GumpSDK;
import com.lormebex.sdk.bean.GumpUser;
import com.lormebex.sdk.bean.LoginResult2;
import com.lormebex.sdk.parser.LoginResponseParser;
import com.lormebex.sdk.util.ResourceUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Facebook login on the server's web page. The page hands the SDK's login result to
 * sdk.onLoginResult, which stores login type 7 and reports the user.
 */
public class FacebookLoginFragment extends Fragment {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        WebView webView = (WebView) inflater.inflate(ResourceUtil.getLayout(getActivity(), "fragment_web"), container, false);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        // Registers this fragment as the page's sdk object; only methods marked
        // @JavascriptInterface, here onLoginResult, can be called from the page.
        webView.addJavascriptInterface(this, "sdk");
        // The page address comes from the url argument, so the fragment must be created with that
        // argument set.
        webView.loadUrl(getArguments().getString(ApiConstants.ApiParams.URL));
        return webView;
    }

    @JavascriptInterface
    public void onLoginResult(final String json) {
        final Activity activity = getActivity();
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                LoginResult2 loginResult;
                try {
                    loginResult = LoginResponseParser.parse(new JSONObject(json));
                } catch (JSONException e) {
                    loginResult = null;
                }
                // Malformed JSON and any response LoginResponseParser rejects both end here
                // silently, leaving the login screen open.
                if (loginResult == null) {
                    return;
                }
                GumpPreference.getInstance(activity).setLoginType(GumpPreference.ACCOUNT_TYPE_FB_WEB);
                GumpSDK.payExtra = loginResult.uid;
                if (GumpSDK.loginStateListener != null) {
                    GumpUser user = new GumpUser();
                    user.setAccountType(GumpPreference.ACCOUNT_TYPE_FB_WEB);
                    user.setSessionKey(loginResult.sessionKey);
                    user.setUid(loginResult.uid);
                    GumpSDK.loginStateListener.onLoginSuccess(user);
                }
                activity.finish();
            }
        });
    }
}
