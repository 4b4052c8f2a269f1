/*
 * Static name-to-object map that lives as long as the process; clear empties it.
 */
package com.lormebex.sdk.pay;

import java.util.HashMap;
import java.util.Map;

//支付过程中保存的资源，支付页面关闭时清空
public class PayResources {
	private static final Map<String, Object> resources = new HashMap<String, Object>();

	public static void clear() {
		resources.clear();
	}
}
