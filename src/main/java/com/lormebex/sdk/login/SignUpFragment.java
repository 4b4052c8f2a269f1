/*
 * Signup screen inside the SDK's container: it checks an email and password locally, posts them
 * with the device id and app credentials to the registration path on a network task, and on
 * success hands the same credentials to Passport for a normal account login. Any failure shows a
 * toast and leaves the form as it was.
 */
package com.lormebex.sdk.login;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import com.lormebex.sdk.ApiConstants;
import com.lormebex.sdk.GumpPreference;
import com.lormebex.sdk.GumpSDK;
import com.lormebex.sdk.NetworkAsyncTask;
import com.lormebex.sdk.net.http.ApiClient;
import com.lormebex.sdk.net.http.ApiResponse;
import com.lormebex.sdk.passport.Passport;
import com.lormebex.sdk.tracking.TrackingFragment;
import com.lormebex.sdk.util.DeviceUtil;
import com.lormebex.sdk.util.ResourceUtil;

import org.json.JSONObject;

/**
 * Registers an email account on the server, then logs it in as the sign-in form does.
 */
public class SignUpFragment extends TrackingFragment {
    private EditText usernameInput;
    private EditText passwordInput;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(ResourceUtil.getLayout(getActivity(), "fragment_sign_up"), container, false);
        // The parent's back arrow, hidden by SignChoiceFragment, leads back to sign-in.
        ((ContainerFragment) getParentFragment()).setBackVisibility(View.VISIBLE);
        usernameInput = (EditText) view.findViewById(ResourceUtil.getId(getActivity(), "username"));
        passwordInput = (EditText) view.findViewById(ResourceUtil.getId(getActivity(), "pwd"));
        view.findViewById(ResourceUtil.getId(getActivity(), "submit")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String username = usernameInput.getText().toString();
                String password = passwordInput.getText().toString();
                // The same name, email and password rules as the sign-in form.
                String tip = null;
                // Example: "abc" fails here at 3 characters; "abcd" passes this test but then
                // fails the email pattern, so a valid name is in effect an email address of at
                // least 4 characters.
                if (TextUtils.isEmpty(username) || username.length() < 4) {
                    tip = "illegal_uname_tip";
                } else if (!DeviceUtil.isValidEmail(username)) {
                    tip = "invalid_email";
                } else if (TextUtils.isEmpty(password) || password.length() < 6 || password.length() > 20) {
                    // Passwords must be 6 to 20 characters inclusive; "12345" and a 21-character
                    // string are both rejected.
                    tip = "illegal_pwd_tip";
                }
                // Only the first failing rule is reported, and its tip text is looked up by
                // resource name.
                if (tip != null) {
                    Toast.makeText(getActivity(), ResourceUtil.getString(getActivity(), tip), Toast.LENGTH_SHORT).show();
                    return;
                }
                register(getActivity(), username, password);
            }
        });
        return view;
    }

    private void register(final Activity activity, final String username, final String password) {
        new NetworkAsyncTask<Void, Void, ApiResponse>(activity) {
            @Override
            protected ApiResponse doInBackground(Void... params) {
                // The form carries device id, app id and key plus the typed username and password;
                // ApiRequest.execute never returns null, so onPostExecute can call getData
                // directly.
                return ApiClient.getInstance(activity).newRequest("/gump/reg.do")
                        .param(ApiConstants.ApiParams.deviceId, DeviceUtil.getDeviceId(activity))
                        .param(ApiConstants.ApiParams.APP_ID, GumpSDK.appId)
                        .param(ApiConstants.ApiParams.APP_KEY, GumpSDK.appKey)
                        .param(ApiConstants.ApiParams.username, username)
                        .param(ApiConstants.ApiParams.password, password).execute();
            }

            @Override
            protected void onPostExecute(ApiResponse response) {
                super.onPostExecute(response);
                // getData is null when the request failed or the body was not a JSON object, and
                // the null check below sends that case to the failure toast.
                JSONObject resJson = (JSONObject) response.getData();
                if (resJson != null && resJson.optInt("code") == 100000) {
                    // A successful registration logs straight in as a registered account with the
                    // credentials just typed, so the user does not sign in a second time.
                    Passport.getInstance(activity).accountLogin(activity, GumpPreference.ACCOUNT_TYPE_REG, username, password);
                } else {
                    Toast.makeText(activity, ResourceUtil.getString(activity, "reg_fail"), Toast.LENGTH_SHORT).show();
                }
            }
        }.executeIfNetOk();
    }
}
