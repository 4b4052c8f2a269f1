/*
 * Wraps one private SharedPreferences file behind a lazily created singleton. Getters return fixed
 * defaults for absent keys, and setters write each value synchronously with commit. It holds the
 * app id, the last login type, quick-account credentials, the bind flag, the time the exchange
 * banner was last shown, and a comma-joined list of received push ids.
 */
package com.lormebex.sdk;

import android.content.Context;
import android.content.SharedPreferences;

public class GumpPreference {
	private static final String PREF_NAME = "gump";
	private SharedPreferences prefs = null;
	private static GumpPreference instance = null;
	private GumpPreference(Context context){
		prefs = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
	}
	public static GumpPreference getInstance(Context context){
		// Only the first caller's context opens the file; contexts passed on later calls are not
		// used.
		if (instance==null) {
			instance = new GumpPreference(context);
		}
		return instance;
	}
	
	public String getAppId(){
		return prefs.getString("appId", "No_value");
	}
	//上次登陆的类型
	public int getLoginType() {
		// -1 means no login was recorded, which ContainerActivity treats as "show sign-in".
		return prefs.getInt("login_type", -1);
	}
	
	public String getQuickUname() {
		return prefs.getString("quick_uname", "");
	}
	
	public String getQuickPwd() {
		return prefs.getString("quick_pwd", "");
	}
	
	public void setAppId(String appId){
		prefs.edit().putString("appId", appId).commit();
	}
	
	public void setLoginType(int loginType) {
		prefs.edit().putInt("login_type",loginType ).commit();
	}
	
	public void setQuickUname(String uname) {
		prefs.edit().putString("quick_uname", uname).commit();
	}
	
	public void setQuickPwd(String pwd) {
		prefs.edit().putString("quick_pwd", pwd).commit();
	}

	public void clearAll() {
		prefs.edit().clear().commit();
	}
	
	public static final int ACCOUNT_TYPE_REG = 1;
	public static final int ACCOUNT_TYPE_QUICK_REG = 4;
	public static final int ACCOUNT_TYPE_VK = 6;
	public static final int ACCOUNT_TYPE_FB = 5;
	public static final int ACCOUNT_TYPE_FB_WEB = 7;
	public boolean getShowBind() {
		return prefs.getBoolean("show_bind", true);
	}
	public void setShowBind(boolean showBind) {
		prefs.edit().putBoolean("show_bind", showBind).commit();
	}
	
	public boolean shouldShowExchange() {
		long showTime = prefs.getLong("show_exchange_time", 0);
		// 24*3600*1000 = 86,400,000 ms, which still fits in an int. With nothing stored the saved
		// time is 0, so the first check is true and the banner is tried on the first start.
		if (System.currentTimeMillis()-showTime>24*3600*1000) {
			return true;
		}
		return false;
	}
	public void setShowExchangeTime(long time) {
		prefs.edit().putLong("show_exchange_time", time).commit();
	}
	
	public void addPushId(String pushId){
		String pushIds = getPushIds();
		StringBuilder sBuilder = new StringBuilder(pushIds);
		// Each id gets a leading comma, so adding 12 and then 13 to an empty list gives ",12,13".
		sBuilder.append(","+pushId);
		prefs.edit().putString("push_ids", sBuilder.toString()).commit();
	}
	
	public String getPushIds(){
		return prefs.getString("push_ids", "");
	}
}
