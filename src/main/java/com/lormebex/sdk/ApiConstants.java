/*
 * Holds the SDK's server base address and the key names that form requests, intents and product
 * bundles share, so the sender and the reader of a value always use the same string.
 */
package com.lormebex.sdk;

public class ApiConstants {
	private static final String BASE_URL = "http://api.sdk.example";

	/**
	 * Any ApiClient built without its own base URL posts to this address, and the pay tests build
	 * their expected page URLs from it.
	 */
	public static String getBaseUrl() {
		return BASE_URL;
	}

	public static final class ApiParams {
		public static final String APP_ID = "appId";
		public static final String APP_KEY = "appKey";
		public static final String CODE = "code";
		public static final String EXTRA = "extra";
		public static final String CHANNEL = "channel";
		public static final String PRODUCT_INFO = "productInfo";
		public static final String PRODUCT_ID = "productId";
		public static final String PRODUCT_FEE = "productFee";
		public static final String PRODUCT_NAME = "productName";
		public static final String PRODUCT_DESC = "productDesc";
		public static final String PRODUCT_PRICE = "productPrice";
		public static final String SESSION_KEY = "sessionKey";
		public static final String URL = "url";
		public static final String ORDER_ID = "orderId";
		public static final String RESULT_CODE = "resultCode";
		public static final String RESULT_DATA = "resultData";
		public static final String RESULT_ORDER_ID = "resultOrderId";
		public static final String PAY_CHANNEL = "payChannel";
		/**
		 * The lower-case-named keys below are the form field names SignUpFragment posts to the
		 * registration path.
		 */
		public static final String deviceId = "deviceId";
		public static final String username = "username";
		public static final String password = "password";
		public static final String oldPassword = "oldPassword";
		public static final String newPwdOrEmail = "newPwdOrEmail";
	}
}
