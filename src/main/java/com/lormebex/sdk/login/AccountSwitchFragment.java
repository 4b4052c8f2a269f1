/*
 * Shows a login screen that starts a login of the type given in its arguments through the shared
 * Passport, then reacts to the result. The Passport is fetched in onCreate and the views are bound
 * in onCreateView. onActivityCreated uses both, so it depends on that lifecycle order. Leaving the
 * screen by the switch button, the change-password button or a successful login replaces this
 * fragment in the login_root view with ContainerFragment or ModifyPasswordFragment. Activity
 * results are offered to the Passport first.
 */
package com.lormebex.sdk.login;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lormebex.sdk.passport.LoginCallback;
import com.lormebex.sdk.passport.Passport;
import com.lormebex.sdk.util.ResourceUtil;
import com.lormebex.sdk.tracking.TrackingFragment;

public class AccountSwitchFragment extends TrackingFragment implements LoginCallback {
    private Passport loginManager;
    private TextView changePwdButton;

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The arguments must be set and should hold an int under "actionType". Bundle.getInt
        // returns 0 when the key is absent.
        int type = getArguments().getInt("actionType");
        changePwdButton.setVisibility(View.VISIBLE);
        // This fragment is passed both as the caller and as the LoginCallback, so the outcome of
        // the login arrives in onResult.
        loginManager.loginByType(this, type, this);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loginManager = Passport.getInstance(getActivity());
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(ResourceUtil.getLayout(getActivity(), "fragment_loging"), container, false);
        TextView switchButton = (TextView) view.findViewById(ResourceUtil.getId(getActivity(), "switch_user"));
        changePwdButton = (TextView) view.findViewById(ResourceUtil.getId(getActivity(), "change_pwd"));

        switchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Passport.startBackgroundProcess();
                // The replace is not added to the back stack, so pressing back does not return to
                // this screen.
                getFragmentManager().beginTransaction().replace(ResourceUtil.getId(getActivity(), "login_root"),
                        Fragment.instantiate(getActivity(), ContainerFragment.class.getName())).commit();
            }
        });

        changePwdButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Passport.startBackgroundProcess();
                getFragmentManager().beginTransaction().replace(ResourceUtil.getId(getActivity(), "login_root"),
                        Fragment.instantiate(getActivity(), ModifyPasswordFragment.class.getName())).commit();
            }
        });
        return view;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The Passport gets the first chance at the result. Only results it reports as not handled
        // (false) fall through to the default handling.
        if (!loginManager.handleActivityResult(requestCode, resultCode, data))
            super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onResult(boolean success, Object... args) {
        // A failed login does nothing. A successful one only swaps the page while the fragment is
        // visible.
        if (success && isVisible()) {
            getFragmentManager().beginTransaction().replace(ResourceUtil.getId(getActivity(), "login_root"),
                    Fragment.instantiate(getActivity(), ContainerFragment.class.getName())).commit();
        }
    }
}
