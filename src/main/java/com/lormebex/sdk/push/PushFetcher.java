/*
 * Posts the app id, device id and stored push ids to the push server's list path, and turns a
 * successful reply's data array into PushMessage objects.
 */
package com.lormebex.sdk.push;

import android.content.Context;

import com.lormebex.sdk.GumpPreference;
import com.lormebex.sdk.bean.PushMessage;
import com.lormebex.sdk.net.http.ApiClient;
import com.lormebex.sdk.net.http.ApiResponse;
import com.lormebex.sdk.util.DeviceUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PushFetcher {
	private final Context context;

	public PushFetcher(Context context) {
		this.context = context;
	}

	//取本应用尚未展示过的推送消息，没有消息或请求失败时返回null
	public List<PushMessage> fetch() {
		GumpPreference pref = GumpPreference.getInstance(context);
		// This request uses its own base URL instead of the SDK API address.
		ApiResponse response = ApiClient.getInstance(context, "http://pb.push.example").newRequest("/v1/push/list.do")
				.param("appId", pref.getAppId())
				.param("deviceId", DeviceUtil.getDeviceId(context))
				.param("pushIds", pref.getPushIds())
				.execute();
		JSONObject result = (JSONObject) response.getData();
		// A null body, any code other than 100000 or a missing data array all yield null, as does
		// an empty array on the next line.
		JSONArray messages = result == null || result.optInt("code") != 100000 ? null : result.optJSONArray("data");
		if (messages == null || messages.length() == 0) return null;
		List<PushMessage> list = new ArrayList<PushMessage>();
		for (int i = 0; i < messages.length(); i++) {
			JSONObject obj = messages.optJSONObject(i);
			PushMessage message = new PushMessage();
			// Fields missing from an entry become 0 or an empty string through the opt getters.
			message.id = obj.optInt("id");
			message.interval = obj.optLong("interval");
			message.title = obj.optString("title");
			message.content = obj.optString("content");
			list.add(message);
		}
		return list;
	}
}
