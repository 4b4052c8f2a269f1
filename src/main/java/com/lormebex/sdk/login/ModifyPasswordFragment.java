/*
 * Lets the user change a password (username, old and new) or reset it (username and new password)
 * through Passport, with this fragment as the callback for both. Views are bound in onCreateView.
 * onActivityCreated restores fromSignChoice, pre-fills the username for registered accounts, hides
 * the title bar when opened from the sign choice page and sets both click handlers. On success,
 * onResult uses the same flag to choose between popping back to the sign choice page and replacing
 * login_root with a new ContainerFragment.
 */
package com.lormebex.sdk.login;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.lormebex.sdk.GumpPreference;
import com.lormebex.sdk.passport.LoginCallback;
import com.lormebex.sdk.passport.Passport;
import com.lormebex.sdk.util.DeviceUtil;
import com.lormebex.sdk.util.ResourceUtil;
import com.lormebex.sdk.tracking.TrackingFragment;

public class ModifyPasswordFragment extends TrackingFragment implements LoginCallback {
    private EditText usernameInput;
    private EditText oldPwdInput;
    private EditText newPwdInput;
    private Button submitButton;
    private View titleBar;
    private Button resetButton;
    /**
     * Must be set before the fragment is added. It is read in onActivityCreated and onResult, and
     * kept in the saved state.
     */
    public boolean fromSignChoice = false;

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The key "fromSignChoice" must match the one read back in onActivityCreated.
        outState.putBoolean("fromSignChoice", fromSignChoice);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // After a re-creation the flag comes from the saved state. A fresh instance keeps whatever
        // was assigned to the field before it was added.
        if (savedInstanceState != null) fromSignChoice = savedInstanceState.getBoolean("fromSignChoice");
        // The username is pre-filled with getQuickUname only when the stored login type is
        // ACCOUNT_TYPE_REG. Otherwise the field keeps its layout default.
        if (GumpPreference.getInstance(getActivity()).getLoginType() == GumpPreference.ACCOUNT_TYPE_REG) {
            String username = GumpPreference.getInstance(getActivity()).getQuickUname();
            usernameInput.setText(username);
        }
        // With fromSignChoice true this page sits inside ContainerFragment's container, so its own
        // title bar is hidden. Otherwise the bar is shown.
        titleBar.setVisibility(fromSignChoice ? View.GONE : View.VISIBLE);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String username = usernameInput.getText().toString();
                String oldPwd = oldPwdInput.getText().toString();
                String newPwd = newPwdInput.getText().toString();

                // The username must be non-empty, at least 4 characters long and pass
                // DeviceUtil.isValidEmail. For example, "abc" gets illegal_uname_tip, and "abcd"
                // gets invalid_email because it is not an email. The first failing check shows its
                // toast and stops the click.
                if (!TextUtils.isEmpty(username) && username.length() >= 4) {
                    if (!DeviceUtil.isValidEmail(username)) {
                        Toast.makeText(getActivity(), ResourceUtil.getString(getActivity(), "invalid_email"), Toast.LENGTH_SHORT).show();
                        return;
                    }
                } else {
                    Toast.makeText(getActivity(), ResourceUtil.getString(getActivity(), "illegal_uname_tip"), Toast.LENGTH_SHORT).show();
                    return;
                }
                // Both passwords must be 6 to 20 characters long. If either fails, the same
                // illegal_pwd_tip toast is shown.
                if (!isValidPassword(oldPwd) || !isValidPassword(newPwd)) {
                    Toast.makeText(getActivity(), ResourceUtil.getString(getActivity(), "illegal_pwd_tip"), Toast.LENGTH_SHORT).show();
                    return;
                }
                Passport.getInstance(getActivity()).changePassword(getActivity(), username, oldPwd, newPwd, ModifyPasswordFragment.this);
            }
        });

        resetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String username = usernameInput.getText().toString();
                // A reset sends only the username and the new-password field; the old-password
                // field is not read.
                String password = newPwdInput.getText().toString();
                if (!TextUtils.isEmpty(username) && username.length() >= 4) {
                    if (!DeviceUtil.isValidEmail(username)) {
                        Toast.makeText(getActivity(), ResourceUtil.getString(getActivity(), "invalid_email"), Toast.LENGTH_SHORT).show();
                        return;
                    }
                } else {
                    Toast.makeText(getActivity(), ResourceUtil.getString(getActivity(), "illegal_uname_tip"), Toast.LENGTH_SHORT).show();
                    return;
                }
                if (!isValidPassword(password)) {
                    Toast.makeText(getActivity(), ResourceUtil.getString(getActivity(), "illegal_pwd_tip"), Toast.LENGTH_SHORT).show();
                    return;
                }
                // Like changePassword, this passes the fragment as the callback, so both actions
                // end in onResult.
                Passport.getInstance(getActivity()).resetPassword(getActivity(), username, password, ModifyPasswordFragment.this);
            }
        });
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(ResourceUtil.getLayout(getActivity(), "fragment_mod_password"), container, false);
        usernameInput = (EditText) view.findViewById(ResourceUtil.getId(getActivity(), "username"));
        oldPwdInput = (EditText) view.findViewById(ResourceUtil.getId(getActivity(), "old_pwd"));
        newPwdInput = (EditText) view.findViewById(ResourceUtil.getId(getActivity(), "new_pwd"));
        submitButton = (Button) view.findViewById(ResourceUtil.getId(getActivity(), "submit"));
        resetButton = (Button) view.findViewById(ResourceUtil.getId(getActivity(), "reset"));
        titleBar = view.findViewById(ResourceUtil.getId(getActivity(), "title_bar"));
        // The back button inside this page's title bar is always hidden.
        titleBar.findViewById(ResourceUtil.getId(getActivity(), "btn_back")).setVisibility(View.GONE);
        return view;
    }

    private boolean isValidPassword(String password) {
        // Both length bounds are inclusive: 6 and 20 characters pass, 5 and 21 fail.
        return !TextUtils.isEmpty(password) && password.length() >= 6 && password.length() <= 20;
    }

    @Override
    public void onResult(boolean success, Object... args) {
        // A failure leaves the page as it is, so the user can correct the input.
        if (success) {
            if (fromSignChoice) {
                // Pops the "login" back-stack entry that SignChoiceFragment added, which returns
                // to that page.
                getFragmentManager().popBackStack();
            } else {
                // A new ContainerFragment replaces the whole login_root, with no back-stack entry,
                // so the user starts again at the sign choice page.
                getFragmentManager().beginTransaction().replace(ResourceUtil.getId(getActivity(), "login_root"),
                        new ContainerFragment()).commit();
            }
        }
    }
}
