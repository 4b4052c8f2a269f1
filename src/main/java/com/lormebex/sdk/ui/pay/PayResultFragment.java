/*
 * Fragment whose whole view is a JavaScript-enabled WebView showing the page named by the url
 * argument. Unlike the Facebook login fragment, it sets no WebViewClient and exposes no JavaScript
 * object, so the page has no way to call back into the SDK.
 */
package com.lormebex.sdk.ui.pay;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.lormebex.sdk.ApiConstants;
import com.lormebex.sdk.util.ResourceUtil;

/**
 * Shows the pay result page given in the URL argument.
 */
public class PayResultFragment extends Fragment {
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        WebView webView = (WebView) inflater.inflate(ResourceUtil.getLayout(getActivity(), "fragment_web"), container, false);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.loadUrl(getArguments().getString(ApiConstants.ApiParams.URL));
        return webView;
    }
}
