/*
 * Static helpers that read device facts: ANDROID_ID as device id, network state, the carrier
 * operator code, whether the Play Store package is installed, and email syntax.
 */
package com.lormebex.sdk.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Patterns;

public class DeviceUtil {
	public static String getDeviceId(Context context) {
		// The example sets ANDROID_ID through Settings.Secure before playing, because requests
		// send this value as deviceId.
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	public static String getOperator(Context context) {
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		// Returns the MCC+MNC string of the registered network; the pay page URL carries it as
		// operator.
		return tm.getNetworkOperator();
	}

	//是否安装了Google Play商店
	public static boolean isGooglePlayAvailable(Context context) {
		try {
			context.getPackageManager().getPackageInfo("com.android.vending", 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	public static int getGooglePlayFlag(Context context) {
		// The pay URL sends this as isgp, which is 0 when the store package is absent.
		return isGooglePlayAvailable(context) ? 1 : 0;
	}

	public static boolean isValidEmail(String email) {
		return Patterns.EMAIL_ADDRESS.matcher(email).matches();
	}
}
