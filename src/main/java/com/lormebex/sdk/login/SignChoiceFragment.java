/*
 * The first login page inside ContainerFragment. It offers account login, sign-up, quick play, vk
 * and fb login, and the change-password page. onCreate fetches the shared Passport. onCreateView
 * binds the views and hides the login buttons that GumpSDK switches off. onActivityCreated sets up
 * the parent frame and every click handler. Sign-up and password pages replace this page in the
 * "container" view with a back-stack entry named "login". The web fb login replaces the whole
 * login_root instead. Activity results reach this page through ContainerFragment and go to the
 * Passport first.
 */
package com.lormebex.sdk.login;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lormebex.sdk.ApiConstants;
import com.lormebex.sdk.GumpPreference;
import com.lormebex.sdk.GumpSDK;
import com.lormebex.sdk.util.DeviceUtil;
import com.lormebex.sdk.util.GumpLog;
import com.lormebex.sdk.util.ResourceUtil;
import com.lormebex.sdk.passport.Passport;
import com.lormebex.sdk.tracking.TrackingFragment;

public class SignChoiceFragment extends TrackingFragment {
    private EditText usernameInput;
    private EditText passwordInput;
    private Button loginButton;
    private Button signUpButton;
    private Button playButton;
    private Passport loginManager;
    private ImageView vkLoginButton;
    private TextView modPwdText;
    private ImageView fbLoginButton;
    private static final String TAG = "SignChoiceFragment";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        GumpLog.error(TAG, "fbId:" + GumpSDK.fbId);
        loginManager = Passport.getInstance(getActivity());
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The parent must be a ContainerFragment, or the cast throws. Its frame views exist by
        // now, because the parent adds this child only in its own onActivityCreated, after its
        // onCreateView.
        ContainerFragment fragment = (ContainerFragment) getParentFragment();
        // INVISIBLE hides the back button but keeps its space in the layout. The title is cleared,
        // and the logo is set only when GumpSDK.logoShow is true.
        fragment.setBackVisibility(View.INVISIBLE);
        fragment.setTitle("");
        if (GumpSDK.logoShow) {
            fragment.setLogoVisibility(View.VISIBLE);
            fragment.setLogoImage(ResourceUtil.getDrawable(getActivity(), "logo"));
        }
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String username = usernameInput.getText().toString();
                String password = passwordInput.getText().toString();

                // The username rules match ModifyPasswordFragment's: non-empty, at least 4
                // characters, and a valid email. Each failure shows its own toast.
                if (!TextUtils.isEmpty(username) && username.length() >= 4) {
                    if (!DeviceUtil.isValidEmail(username)) {
                        Toast.makeText(getActivity(), ResourceUtil.getString(getActivity(), "invalid_email"), Toast.LENGTH_SHORT).show();
                        return;
                    }
                } else {
                    Toast.makeText(getActivity(), ResourceUtil.getString(getActivity(), "illegal_uname_tip"), Toast.LENGTH_SHORT).show();
                    return;
                }

                // The password must be 6 to 20 characters long, bounds included.
                if (TextUtils.isEmpty(password) || password.length() < 6 || password.length() > 20) {
                    Toast.makeText(getActivity(), ResourceUtil.getString(getActivity(), "illegal_pwd_tip"), Toast.LENGTH_SHORT).show();
                    return;
                }

                // Unlike the vk and fb logins, no fragment is passed here, so this class receives
                // no result for an account login.
                loginManager.accountLogin(getActivity(), GumpPreference.ACCOUNT_TYPE_REG, username,
                        password);
            }
        });

        signUpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The "login" back-stack entry lets ContainerFragment's back button return to this
                // page.
                getFragmentManager().beginTransaction().addToBackStack("login")
                        .replace(ResourceUtil.getId(getActivity(), "container"), new SignUpFragment()).commit();
            }
        });

        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Quick play needs no input and does no checks before calling the Passport.
                loginManager.quickRegister(getActivity());
            }
        });

        vkLoginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loginManager.loginVk(SignChoiceFragment.this);
            }
        });

        fbLoginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // GumpSDK.forceFBWithWeb chooses between a page that loads a login URL and the
                // Passport's own fb login.
                if (GumpSDK.forceFBWithWeb) {
                    Bundle bundle = new Bundle();
                    // The URL is the base URL, then "/facebook2/login.do?", the APP_ID parameter
                    // name, "=" and the app id. For example, base "B" and app id 7 give
                    // "B/facebook2/login.do?<APP_ID>=7".
                    bundle.putString(ApiConstants.ApiParams.URL, ApiConstants.getBaseUrl()
                            + "/facebook2/login.do" + "?" + ApiConstants.ApiParams.APP_ID +
                            "=" + GumpSDK.appId);
                    FacebookLoginFragment fragment = new FacebookLoginFragment();
                    fragment.setArguments(bundle);
                    // Uses the parent's fragment manager because login_root lies outside
                    // ContainerFragment. No back-stack entry is added.
                    getParentFragment().getFragmentManager().beginTransaction().replace(ResourceUtil.getId(getActivity(), "login_root"),
                            fragment).commit();
                } else {
                    loginManager.loginFacebook(SignChoiceFragment.this);
                }
            }
        });

        modPwdText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ModifyPasswordFragment fragment = new ModifyPasswordFragment();
                // The flag is set before the commit, so the new page hides its title bar and pops
                // back here on success.
                fragment.fromSignChoice = true;
                getFragmentManager().beginTransaction().addToBackStack("login")
                        .replace(ResourceUtil.getId(getActivity(), "container"), fragment).commit();
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstance) {
        View view = inflater.inflate(ResourceUtil.getLayout(getActivity(), "fragment_sign_choice"), container, false);
        usernameInput = (EditText) view.findViewById(ResourceUtil.getId(getActivity(), "username"));
        passwordInput = (EditText) view.findViewById(ResourceUtil.getId(getActivity(), "pwd"));
        loginButton = (Button) view.findViewById(ResourceUtil.getId(getActivity(), "gump_login"));
        signUpButton = (Button) view.findViewById(ResourceUtil.getId(getActivity(), "gump_reg"));
        playButton = (Button) view.findViewById(ResourceUtil.getId(getActivity(), "play"));
        vkLoginButton = (ImageView) view.findViewById(ResourceUtil.getId(getActivity(), "vk_login"));
        fbLoginButton = (ImageView) view.findViewById(ResourceUtil.getId(getActivity(), "fb_login"));
        modPwdText = (TextView) view.findViewById(ResourceUtil.getId(getActivity(), "mod_pwd"));
        ImageView orLine = (ImageView) view.findViewById(ResourceUtil.getId(getActivity(), "or_line"));
        // Each login button is hidden on its own flag. The or_line divider is hidden only when
        // both are off.
        if (!GumpSDK.fbEnable) {
            fbLoginButton.setVisibility(View.GONE);
        }

        if (!GumpSDK.vkEnable) {
            vkLoginButton.setVisibility(View.GONE);
        }

        if (!GumpSDK.fbEnable && !GumpSDK.vkEnable) {
            orLine.setVisibility(View.GONE);
        }
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results the Passport does not handle (false) go to the default handling.
        if (!loginManager.handleActivityResult(requestCode, resultCode, data))
            super.onActivityResult(requestCode, resultCode, data);
    }
}
