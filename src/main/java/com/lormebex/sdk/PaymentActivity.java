/*
 * Shows the payment page and its result page in a WebView with JavaScript on, and exposes a JSPay
 * bridge to the page as "sdk". A normal launch from GumpSDK.pay builds the pay-page URL from the
 * static app settings and the product bundle. A launch or new intent whose data host is
 * "com.gump.sdk" loads the result page for the order id in its path instead. Links are routed by
 * scheme and host, and activity results go to the current PayResultHandler, which is disposed with
 * the pay resources on destroy.
 */
package com.lormebex.sdk;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lormebex.sdk.ApiConstants.ApiParams;
import com.lormebex.sdk.pay.PayResources;
import com.lormebex.sdk.pay.PayResultHandler;
import com.lormebex.sdk.util.ResourceUtil;
import com.lormebex.sdk.util.DeviceUtil;
import com.lormebex.sdk.web.JSPay;

import java.net.URLEncoder;

public class PaymentActivity extends Activity {
	private static final String TAG = "PaymentActivity";
	private WebView webView;
	private TextView titleView;
	private ProgressBar progressBar;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		int orientation = GumpSDK.screenLandscape ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
		setRequestedOrientation(orientation);
		initWebView();
		// Only a URI with the expected host yields a path; anything else, including a plain launch
		// without data, falls back to the pay page.
		String path = getPathFromIntent(getIntent());
		if (path!=null) {
			loadResultUrl(path);
		}else{
			loadPayPage();
		}
	}
	
	private String getPathFromIntent(Intent intent) {
		Uri uri = intent.getData();
		if (uri!=null) {
			if("com.gump.sdk".equals(uri.getHost())){
				return uri.getPath();
			}
		}
		return null;
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		String path = getPathFromIntent(intent);
		if (path!=null) {
			loadResultUrl(path);
		}
	}
	
	private void loadResultUrl(String path){
		// A path of just "/" has length 1 and is ignored; "/123" loads the result page with
		// oid=123 once the leading slash is dropped.
		if (path.length()>1) {
			webView.addJavascriptInterface(new JSPay(this, webView, null), "sdk");
			webView.loadUrl(ApiConstants.getBaseUrl()+"/v2/p/result.do?oid="+path.substring(1));
		}
	}
	
	private void loadPayPage(){
		StringBuilder builder = new StringBuilder(ApiConstants.getBaseUrl());
		// Landscape adds a "/wide" segment: "/v3/wide/p/index.do" versus "/v3/p/index.do".
		builder.append("/v3"+(GumpSDK.screenLandscape ? "/wide" :"")+"/p/index.do");
		StringBuilder args = new StringBuilder("?");
		args.append(ApiParams.APP_ID+"="+GumpSDK.appId);
		args.append("&"+ApiParams.APP_KEY+"="+GumpSDK.appKey);
		args.append("&"+ApiParams.EXTRA+"="+GumpSDK.payExtra);
		
		// GumpSDK.pay stores the caller's product bundle under PRODUCT_INFO.
		Bundle product = getIntent().getBundleExtra(ApiParams.PRODUCT_INFO);
		String productId = product.getString(ApiParams.PRODUCT_ID);
		product.getString(ApiParams.PRODUCT_FEE);
		String productName = product.getString(ApiParams.PRODUCT_NAME);
		String productDesc = product.getString(ApiParams.PRODUCT_DESC);
		String sessionKey = product.getString(ApiParams.SESSION_KEY);
		float productPrice = product.getFloat(ApiParams.PRODUCT_PRICE);
		args.append("&" + ApiParams.CHANNEL + "=");
		args.append(GumpSDK.payChannel);
		args.append("&" + ApiParams.PRODUCT_ID + "=");
		args.append(productId);
		args.append("&" + ApiParams.PRODUCT_NAME + "=");
		// Only the name and description are URL-encoded; the other values go into the query
		// unchanged.
		args.append(URLEncoder.encode(productName));
		args.append("&" + ApiParams.PRODUCT_DESC + "=");
		args.append(URLEncoder.encode(productDesc));
		
		args.append("&sdk_ver=");
		args.append(GumpSDK.SDK_VERSION);
		args.append("&operator=");
		args.append(DeviceUtil.getOperator(getApplicationContext()));
		// args ends with the price key. The float appended to builder right after args supplies
		// its value, followed by the Play flag and the session key.
		args.append("&" + ApiParams.PRODUCT_PRICE + "=");
		builder.append(args);
		builder.append(productPrice);
		builder.append("&isgp=");
		builder.append(DeviceUtil.getGooglePlayFlag(getApplicationContext()));
		builder.append("&sessionKey=");
		builder.append(sessionKey);
		
		webView.addJavascriptInterface(new JSPay(this, webView, args.toString()), "sdk");
		webView.loadUrl(builder.toString());
	}
	
	public void setTitleText(String text){
		titleView.setText(text);
	}
	
	private void initWebView(){
		setContentView(ResourceUtil.getLayout(getApplicationContext(), "pay_container"));
		webView = (WebView) findViewById(ResourceUtil.getId(this, "mycard_web"));
		progressBar = (ProgressBar) findViewById(ResourceUtil.getId(this, "loading_prog"));
		titleView = (TextView) findViewById(ResourceUtil.getId(this, "title"));
		webView.setWebViewClient(webViewClient);
		webView.setWebChromeClient(webChromeClient);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setDomStorageEnabled(true);
		// LOAD_NO_CACHE makes every page load come from the network rather than from the WebView
		// cache.
		webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results go to whichever PayResultHandler is current; with none set they only reach
		// super.
		if (PayResultHandler.instance!=null) {
			PayResultHandler.instance.handleActivityResult(requestCode, resultCode, data);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public void onBackPressed() {
		// Back steps through the WebView history first. Only on the first page does it report a
		// cancel to the purchase callback and close.
		if (webView.canGoBack()) {
			webView.goBack();
		}else{
			if (GumpSDK.purchaseCallback!=null) {
				GumpSDK.purchaseCallback.onPurchaseCanceled();
			}
			super.onBackPressed();
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (PayResultHandler.instance!=null) {
			PayResultHandler.instance.dispose();
			PayResultHandler.instance = null;
		}
		PayResources.clear();
	}
	
	private WebViewClient webViewClient = new WebViewClient(){
		@Override
		public void onReceivedSslError(WebView view,
				SslErrorHandler handler, SslError error) {
			Log.d("WebFragment", "error:"+error.getPrimaryError());
			// cancel() stops the load on any certificate error instead of proceeding.
			handler.cancel();
		}
		
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			Log.d(TAG, "url:"+url);
			// sms: links go to a messaging app, and http or https links outside the SDK base URL
			// go to an external viewer. Everything else, including base-URL pages and other
			// schemes, loads in this WebView, and returning true marks the URL as handled here.
			if(url.startsWith("sms:")) {
                Intent sendIntent = new Intent(Intent.ACTION_SENDTO);
                sendIntent.setData(Uri.parse(url));
                startActivity(sendIntent);
            }else if(url.startsWith("http") && !url.startsWith(ApiConstants.getBaseUrl()+"/")){
            	startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            }else{
            	view.loadUrl(url);
            }
			return true;
		}
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			progressBar.setVisibility(View.VISIBLE);
		};
		
		public void onPageFinished(WebView view, String url) {
			progressBar.setVisibility(View.GONE);
		};
	};
	
	private WebChromeClient webChromeClient = new WebChromeClient(){
		
		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			// The WebView reports progress as 0–100 in the same bar that onPageStarted shows and
			// onPageFinished hides.
			progressBar.setProgress(newProgress);
			super.onProgressChanged(view, newProgress);
		}
	};


}
