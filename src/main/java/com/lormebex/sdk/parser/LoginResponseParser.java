/*
 * Maps a login response to a LoginResult2. Fields absent from data become empty strings because
 * optString returns "" for missing keys, so callers cannot tell an absent uid from an empty one.
 */
package com.lormebex.sdk.parser;

import com.lormebex.sdk.bean.LoginResult2;

import org.json.JSONObject;

public class LoginResponseParser {
	//code为100000且data中有登陆结果时返回结果，否则返回null
	public static LoginResult2 parse(JSONObject json) {
		if (json == null || json.optInt("code") != 100000) return null;
		JSONObject data = json.optJSONObject("data");
		if (data == null) return null;
		LoginResult2 result = new LoginResult2();
		result.uid = data.optString("uid");
		result.sessionKey = data.optString("sessionKey");
		result.username = data.optString("username");
		result.password = data.optString("password");
		return result;
	}
}
