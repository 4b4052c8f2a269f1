/*
 * Shows a cross-promotion banner. The image file path and the download link arrive as intent
 * extras from GumpSDK.showExchange. Tapping the banner opens the link in another app with the
 * device id added, and either control closes the window. Opening records the time, and closing
 * reruns GumpSDK.start with the saved source activity, which then goes to login.
 */
package com.lormebex.sdk;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.lormebex.sdk.util.ResourceUtil;
import com.lormebex.sdk.util.DeviceUtil;

public class ExchangeWindow extends Activity {
	private ImageView bannerImage;
	private ImageView closeButton;
	/**
	 * Set by GumpSDK just before it launches this window, and cleared in onDestroy so the login
	 * flow restarts only once.
	 */
	public static Activity sourceActivity = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		int orientation = GumpSDK.screenLandscape?ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE:ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
		setRequestedOrientation(orientation);
		setContentView(ResourceUtil.getLayout(getApplicationContext(), "ex_win"));
		bannerImage = (ImageView) findViewById(ResourceUtil.getId(getApplicationContext(), "web"));
		closeButton = (ImageView) findViewById(ResourceUtil.getId(getApplicationContext(), "close"));
		
		Intent intent = getIntent();
		String filename = intent.getStringExtra("bitmap");
		final String downUrl = intent.getStringExtra("downUrl");
		bannerImage.setImageBitmap(BitmapFactory.decodeFile(filename));
		bannerImage.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent it = new Intent(Intent.ACTION_VIEW);
				// Joined with "&", so the device id becomes one more query parameter after any
				// already in downUrl.
				it.setData(Uri.parse(downUrl+"&deviceId="+DeviceUtil.getDeviceId(ExchangeWindow.this)));  
				it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(it);
				finish();
			}
		});
		
		closeButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		// Written before the window can close, so the start call in onDestroy finds
		// shouldShowExchange false and opens the login container instead of coming back here.
		GumpPreference.getInstance(this).setShowExchangeTime(System.currentTimeMillis());
	}
	
	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (sourceActivity!=null) {
			GumpSDK.start(sourceActivity);
			sourceActivity = null;
		}
	}
}
