/*
 * Default parser that every ApiRequest uses unless its client was given another one through
 * setParser.
 */
package com.lormebex.sdk.net.http;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonResponseParser {
	//不是JSON对象的内容返回null
	public Object parse(String body) {
		if (body == null) return null;
		try {
			return new JSONObject(body);
		} catch (JSONException e) {
			return null;
		}
	}
}
