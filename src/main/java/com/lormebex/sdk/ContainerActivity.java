/*
 * Hosts the login screens. It reads the "action_type" extra that GumpSDK puts in the launching
 * intent and shows the account-switch fragment for any value other than -1, or the sign-in
 * container for -1 or a missing extra. Both fragments go into the same "login_root" view, each
 * under its own tag. The back key unwinds nested fragment back stacks first, and only tells the
 * login listener of a cancel when none are left.
 */
package com.lormebex.sdk;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.KeyEvent;

import com.lormebex.sdk.login.AccountSwitchFragment;
import com.lormebex.sdk.login.ContainerFragment;
import com.lormebex.sdk.util.GumpLog;
import com.lormebex.sdk.util.ResourceUtil;

public class ContainerActivity extends FragmentActivity {
	private static final String TAG = "ContainerActivity";
	public static final String USER_ID = "userId";
	public static final String ACCOUNT_TYPE = "accountType";
	public static final String SESSION_KEY = "sessionKey";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		int orientation = GumpSDK.screenLandscape ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
		setRequestedOrientation(orientation);
		Intent intent = getIntent();
		// -1 is both the default for a missing extra and what GumpPreference returns when no login
		// type was saved, so a first-time user lands on the sign-in fragment.
		int actionType = intent.getIntExtra("action_type", -1);
		setContentView(ResourceUtil.getLayout(this, "login_container"));
		GumpLog.log(TAG, "actionType="+actionType);
		if (actionType!=-1) {
			showAutoLoginFragment(actionType);
		}else{
			showSignFragment(actionType);
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		Fragment sign = getSupportFragmentManager().findFragmentByTag("sign_container");
		// The sign container keeps its own child back stack. When that stack has entries, Back
		// pops there; otherwise the activity's stack is used.
		FragmentManager manager = sign!=null && sign.getChildFragmentManager().getBackStackEntryCount()>0 ? sign.getChildFragmentManager() : getSupportFragmentManager();
		if (keyCode==KeyEvent.KEYCODE_BACK && manager.getBackStackEntryCount()>0) {
			manager.popBackStack();
			return true;
		}
		// Reached only when no stack has entries, so the listener hears of the cancel before the
		// default handling closes the screen.
		if(keyCode==KeyEvent.KEYCODE_BACK && GumpSDK.loginStateListener!=null){
			GumpSDK.loginStateListener.onLoginCanceled();
		}
		return super.onKeyDown(keyCode, event);
	}
	
	
	
	private void showSignFragment(int actionType){
		Fragment fragment = getSupportFragmentManager().findFragmentByTag("sign_container");
		// On recreation the fragment manager restores the tagged fragment itself, and this lookup
		// keeps a second copy from being added.
		if (fragment==null) {
			fragment = new ContainerFragment();
			getSupportFragmentManager().beginTransaction().add(ResourceUtil.getId(this, "login_root"), fragment, "sign_container").commit();
		}
	}
	
	private void showAutoLoginFragment(int actionType){
		Fragment fragment = getSupportFragmentManager().findFragmentByTag("auto_login");
		if (fragment==null) {
			fragment = new AccountSwitchFragment();
			Bundle args = new Bundle();
			args.putInt("actionType", actionType);
			fragment.setArguments(args);
			getSupportFragmentManager().beginTransaction().add(ResourceUtil.getId(this, "login_root"), fragment, "auto_login").commit();
		}
	}
	
}
