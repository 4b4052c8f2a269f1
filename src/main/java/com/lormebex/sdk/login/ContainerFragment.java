/*
 * Hosts the login pages in its child fragment manager, inside a frame with a back button, a title
 * and a logo. Child pages adjust that frame through the public setters. onCreateView binds the
 * frame views. onActivityCreated wires the back button and, on first creation, adds a
 * SignChoiceFragment tagged "sign_choice" to the "container" view; after a restore it looks that
 * fragment up by its tag instead. The setters touch views bound in onCreateView, so they work only
 * once the view exists.
 */
package com.lormebex.sdk.login;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lormebex.sdk.util.ResourceUtil;
import com.lormebex.sdk.tracking.TrackingFragment;

public class ContainerFragment extends TrackingFragment {
    private ImageView backButton;
    private TextView titleText;
    private ImageView logoView;
    private SignChoiceFragment signChoiceFragment;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(ResourceUtil.getLayout(getActivity(), "fragment_container"), container, false);
        backButton = (ImageView) view.findViewById(ResourceUtil.getId(getActivity(), "btn_back"));
        titleText = (TextView) view.findViewById(ResourceUtil.getId(getActivity(), "title"));
        logoView = (ImageView) view.findViewById(ResourceUtil.getId(getActivity(), "log"));
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pops the child back stack, undoing pages pushed with addToBackStack, such as the
                // sign-up and password pages from SignChoiceFragment. With an empty stack nothing
                // changes.
                getChildFragmentManager().popBackStack();
            }
        });
        // A null saved state means first creation. After a restore the child manager re-creates
        // its children, so adding here again would place a second copy.
        if (savedInstanceState == null) {
            signChoiceFragment = new SignChoiceFragment();
            getChildFragmentManager().beginTransaction().add(ResourceUtil.getId(getActivity(), "container"), signChoiceFragment, "sign_choice").commit();
        } else {
            // The tag must match the one used when the fragment was first added.
            signChoiceFragment = (SignChoiceFragment) getChildFragmentManager().findFragmentByTag("sign_choice");
        }
    }

    public void setBackVisibility(int vis) {
        backButton.setVisibility(vis);
    }

    public void setLogoVisibility(int vis) {
        logoView.setVisibility(vis);
    }

    public void setLogoImage(int resId) {
        logoView.setImageResource(resId);
    }

    public void setTitle(String title) {
        titleText.setText(title);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result is forwarded to the SignChoiceFragment added, or found again after a restore,
        // in onActivityCreated.
        signChoiceFragment.onActivityResult(requestCode, resultCode, data);
    }
}
