/*
 * Static entry point of the SDK: game code calls init, then start to open login and pay to open
 * the payment page. init stores the app id, key and pay channel in static fields that the
 * activities read later, so it must run before start or pay. It also starts the push service,
 * reports activation on a background thread and fetches the social-login ids asynchronously. The
 * listener and callback fields set here carry results back from the activities.
 */
package com.lormebex.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;

import com.gump.lib.client.image.ImageFetcher;
import com.lormebex.sdk.ApiConstants.ApiParams;
import com.lormebex.sdk.callback.InitializeCallback;
import com.lormebex.sdk.callback.LoginStateListener;
import com.lormebex.sdk.callback.PurchaseCallback;
import com.lormebex.sdk.net.http.ApiClient;
import com.lormebex.sdk.net.http.JsonResponseParser;
import com.lormebex.sdk.net.http.ApiResponse;
import com.lormebex.sdk.util.GumpLog;
import com.lormebex.sdk.util.DeviceUtil;

import java.io.File;

import org.json.JSONObject;

public class GumpSDK {
	private static final String TAG = "GumpSDK";
	/**
	 * Result codes handed to InitializeCallback.initComplete; init itself reports only OK or
	 * ERR_FETCH_INIT_PARAMS.
	 */
	public static final class CODE{
		public static final int OK = 0;
		public static final int ERR_FETCH_INIT_PARAMS = 130;
		public static final int ERR_LOGIN_FAILED = 100;
		public static final int ERR_LOGIN_CANCELED = 110;
	}
	public static final String SDK_VERSION = "3.3.12";
	public static final int SDK_VERSION_CODE = 23;
	public static boolean logoShow = false;
	/**
	 * Each SDK activity reads this in onCreate, so it must be set before start or pay to take
	 * effect; the default is landscape.
	 */
	public static boolean screenLandscape = true;
	public static boolean debugState = false;
	public static boolean fbEnable = true;
	public static boolean vkEnable = false;
	public static boolean forceFBWithWeb = false;
	//保存app的id和key
	public static String appId;
	public static String appKey;
	public static String payExtra;
	public static String payChannel = "1000";
	public static String fbId;
	public static int vkId;
	public static LoginStateListener loginStateListener = null;
	public static PurchaseCallback purchaseCallback = null;
	/**
	 * 函数名称：init()
	 * 功能描述 :初始化SDK，保存appId、appKey和支付渠道，启动推送服务并获取FB/VK参数
	 * 		   
	 * 输入参数		:appid 游戏ID、appKey 游戏密钥、payChannel 支付渠道、callback 初始化结果回调
	 * 返回值：无
	 */
	public static void init(final Context ctx,final String appid,final String appKey,String payChannel,final InitializeCallback callback){
		GumpLog.log(TAG, "GumpSDK "+SDK_VERSION+" initializing...");
		GumpLog.log(TAG, "appId="+appid);
		GumpSDK.appId = appid;
		GumpSDK.appKey = appKey;
		GumpSDK.payChannel = payChannel;
		GumpPreference.getInstance(ctx).setAppId(appid);
		ctx.startService(new Intent(ctx,PushService.class));
		reportActive(ctx);
		// The request runs on a worker thread and onPostExecute runs on the main thread, so the
		// callback fires on the UI thread after init has already returned.
		new AsyncTask<Void, Void, ApiResponse>(){
			protected ApiResponse doInBackground(Void... ps) {
				return ApiClient.getInstance(ctx).newRequest("/v1/facebookparam.do")
						.param(ApiParams.APP_ID, appid)
						.param(ApiParams.APP_KEY, appKey)
						.param("isAndroid", 1)
						.execute();
			};
			
			protected void onPostExecute(ApiResponse result) {
				JSONObject data = (JSONObject) result.getData();
				GumpLog.log(TAG, "init result:"+result.getBody());
				if (data!=null) {
					// Only code 100000 reads fbId and vkId from the nested "data" object and
					// reports OK. Any other code, or a body that did not parse, reports
					// ERR_FETCH_INIT_PARAMS.
					if (data.optInt(ApiParams.CODE)==100000) {
						data = data.optJSONObject("data");
						GumpSDK.fbId = data.optString("fbId");
						GumpSDK.vkId = data.optInt("vkId");
						if (callback!=null) {
							callback.initComplete(GumpSDK.CODE.OK);
						}
					}else {
						//请求sdk配置失败
						if (callback!=null) {
							callback.initComplete(GumpSDK.CODE.ERR_FETCH_INIT_PARAMS);
						}
					}
				}else {
					//请求sdk配置失败
					if (callback!=null) {
						callback.initComplete(GumpSDK.CODE.ERR_FETCH_INIT_PARAMS);
					}
				}
				super.onPostExecute(result);
			};
		}.execute();
	}
	public static void init(final Context ctx,final String appid,final String appKey,final InitializeCallback callback){
		// Same as the full init, with the pay channel fixed at "1000", the field's default.
		init(ctx, appid, appKey, "1000", callback);
	}
	
	/**
	 * Fire-and-forget: it runs on a plain thread, logs only the HTTP status and reports nothing
	 * back. It reads the static appId, which init sets just before calling it.
	 */
	private static void reportActive(final Context ctx){
		new Thread(){
			public void run() {
				ApiClient apiClient = ApiClient.getInstance(ctx,"http://ad.sdk.example");
				apiClient.setParser(new JsonResponseParser());
				ApiResponse response = apiClient.newRequest("/v1/record_active.do")
						.param("timestamp", System.currentTimeMillis())
						.param("sdk_app_id", appId)
						.param("event", "active")
						.param("device_id", DeviceUtil.getDeviceId(ctx))
						.param("sdk_ver", SDK_VERSION)
						.execute();
				GumpLog.log("basepay", "/v1/record_active.do,"+response.getStatusCode());
			};
		}.start();
	}
	
	/**
	 * 函数名称：setDebugState()
	 * 功能描述 :设置是否打开调试模式
	 * 输入参数		: true为打开调试模式；false为整体关闭调试模式
	 * 返回值：无
	 */
	public static void setDebugState(boolean debug){
		debugState = debug;
		GumpLog.level = debug?GumpLog.DEBUG_LEVEL:GumpLog.RELEASE_LEVEL;
	}
		
	/**
	 * 函数名称：setLogoShow()
	 * 功能描述 :设置是否显示游戏logo
	 * 输入参数		:flag 是否显示游戏logo，ture为展示，false还是不展示
	 * 返回值：无
	 */
	public static void setLogoShow(boolean flag){
		logoShow = flag;
	}
	
	/**
	 * 函数名称：setFBEnable()
	 * 功能描述 :设置是否使用FB登陆
	 * 输入参数		:flag true为使用，false为不使用
	 * 返回值：无
	 */
	public static void setFBEnable(boolean flag){
		fbEnable = flag; 
	}
	
	/**
	 * 函数名称：setVKEnable()
	 * 功能描述 :设置是否使用VK登陆
	 * 输入参数		:flag true为使用，false为不使用
	 * 返回值：无
	 */
	public static void setVKEnable(boolean flag){
		vkEnable = flag; 
	}
	
	/**
	 * 函数名称：forceFBWithWeb()
	 * 功能描述 :FB登陆强制调用Web认证而非默认的Native
	 * 输入参数		:无
	 * 返回值：无
	 */
	public static void forceFBWithWeb(){
		forceFBWithWeb = true; 
	}
	
	/**
	 * 函数名称：getVersion()
	 * 功能描述 :获取SDK版本号
	 * 输入参数		:无
	 * 返回值：SDK版本号
	 */
	public static String getVersion(){
		return SDK_VERSION; 
	}
	
	
	
	/**
	 * 函数名称：setScreenLandscape()
	 * 功能描述 :设置游戏是否横屏,如无此设置，默认游戏为横屏显示
	 * 输入参数		:flag 是否横屏显示，ture为横屏显示，false为竖屏显示
	 * 返回值：无
	 */
	public static void setScreenLandscape(boolean flag){
		screenLandscape = flag;
	}
	
	public static void setUserStateListener(LoginStateListener listener){
		loginStateListener = listener;
	}
	
	private static void openLoginContainer(Activity ctx,int actionType){
		Intent intent = new Intent(ctx, ContainerActivity.class);
		intent.putExtra("action_type", actionType);
		ctx.startActivity(intent);
	}
	
	
	/**
	 * 函数名称：start()
	 * 功能描述 :启动登录流程。距上次展示互换广告超过一天时，先尝试展示互换广告，
	 * 			否则直接以上次登陆的类型打开登陆界面
	 * 输入参数		:activity 开发者传入的Activity对象
	 * 返回值：无
	 */
	public static void start(Activity activity){
		// Within a day of the last banner, the saved login type goes straight to the login
		// container.
		if (GumpPreference.getInstance(activity).shouldShowExchange()) {
			showExchange(activity);
		}else{
			int loginType = GumpPreference.getInstance(activity).getLoginType();
			openLoginContainer(activity,loginType);
		}
	}
	
	private static void showExchange(final Activity act){
		// NetworkAsyncTask shows a progress dialog and runs only when the network is available.
		// Without network only a toast appears, and neither the banner nor the login screen opens.
		new NetworkAsyncTask<Void, Void,String[]>(act){
			protected String[] doInBackground(Void... params) {
				String[] res = null; 
				ApiResponse response = ApiClient.getInstance(act,"http://ad.sdk.example").newRequest("/v1/pay/appExchange.do")
						.param("appId", appId)
						.execute();
				try {
					GumpLog.log("Exchange", response.getBody()+"");
					JSONObject obj = (JSONObject) response.getData();
					// Every early exit returns null, and onPostExecute turns null into opening the
					// login container. A missing nested object or a failed download throws inside
					// the try and also leaves res null.
					if (obj == null || obj.optInt("code")!=100000) return res;
					String downUrl = obj.optJSONObject("data").optJSONObject("app").optString("downloadUrl");
					String banner = obj.optJSONObject("data").optJSONObject("app").optString("picUrl");
					if (TextUtils.isEmpty(banner) || TextUtils.isEmpty(downUrl)) return res;
					File file = ImageFetcher.downloadBitmap(act, banner);
					// Index 0 is the downloaded banner's file path and index 1 the download link;
					// onPostExecute passes them on under the extras ExchangeWindow reads.
					res = new String[]{file.getAbsolutePath(),downUrl};
				} catch (Exception e) {
					e.printStackTrace();
				}
				return res;
			}
			
			@Override
			protected void onPostExecute(String[] result) {
				if (result != null) {
					// Stored so ExchangeWindow can rerun start with this activity once it closes.
					ExchangeWindow.sourceActivity = act;
					Intent intent = new Intent(act, ExchangeWindow.class);
					intent.putExtra("bitmap", result[0]);
					intent.putExtra("downUrl", result[1]);
					act.startActivity(intent);
				}else {
					int loginType = GumpPreference.getInstance(act).getLoginType();
					GumpSDK.openLoginContainer(act, loginType);
				}
				super.onPostExecute(result);
			}
		}.executeIfNetOk();
	}
	
	public static void logout(Activity activity){
		if (loginStateListener!=null) {
			loginStateListener.onLogout();
		}
	}
	

	/**
	 * 函数名称：pay()
	 * 功能描述 :付费接口，保存回调并打开支付页面
	 * 输入参数		:activity 开发者传入的Activity对象
	 *          productInfo 物品购买数据结构体
	 *          extra 透传参数
	 *          callback 回调函数
	 * 返回值：无
	 */
	
	public static void pay(Activity activity, Bundle productInfo, String extra, PurchaseCallback callback){
		// Kept in a static field that PaymentActivity puts into the page URL. It stays set for
		// later calls made through the shorter overload.
		payExtra = extra;
		pay(activity, productInfo, callback);
	}
	public static void pay(Activity activity, Bundle productInfo, PurchaseCallback callback){
		// Stored statically so PaymentActivity can report a cancel through it when the user backs
		// out.
		purchaseCallback = callback;
		GumpPreference.getInstance(activity).getLoginType();
		Intent intent = new Intent(activity, PaymentActivity.class);
		intent.putExtra(ApiParams.PRODUCT_INFO, productInfo);
		activity.startActivity(intent);
	}
}
