/*
 * Base class for the login fragments. It offers three fire-and-forget event reports: page_view,
 * submit and submit_success. Each runs on its own new thread and sends the same request path
 * through ApiClient with a JSON payload, the timestamp, the app id, the device id and the SDK
 * version. The reports differ only in the event name and the payload fields. Page views always
 * carry the module "passport" plus the pageId; the submit events carry the caller's module.
 * Nothing is returned to the caller, and only reportPageView logs the response.
 */
package com.lormebex.sdk.tracking;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.util.Log;

import com.lormebex.sdk.GumpSDK;
import com.lormebex.sdk.net.http.ApiClient;
import com.lormebex.sdk.net.http.JsonResponseParser;
import com.lormebex.sdk.net.http.ApiResponse;
import com.lormebex.sdk.util.DeviceUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class TrackingFragment extends Fragment {
    protected void reportPageView(final String pageId) {
        final Activity activity = getActivity();
        new Thread(){

            @Override
            public void run() {
                // The activity is read when the method is called, so the thread does not need the
                // fragment to still be attached.
                ApiClient client = ApiClient.getInstance(activity, "http://events.example");
                client.setParser(new JsonResponseParser());
                JSONObject payload = new JSONObject();
                try {
                    payload.put("pageId", pageId);
                    payload.put("module","passport");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // The timestamp is taken on the worker thread when the request is built, not when
                // the method was called.
                ApiResponse response = client.newRequest("ping?app=sdk&stream=sce")
                        .param("timestamp", System.currentTimeMillis())
                        .param("sdk_app_id", GumpSDK.appId)
                        .param("event", "page_view")
                        .param("payload", payload)
                        .param("device_id", DeviceUtil.getDeviceId(activity))
                        .param("sdk_ver", GumpSDK.SDK_VERSION).execute();
                // The response body is logged under the tag "basepay".
                Log.d("basepay", "ping?app=sdk&stream=sce," + response.getBody());
            }
        }.start();
    }
    protected void reportSubmit(final String module) {
        // As in reportPageView, the activity is read on the calling thread and saved for the
        // worker.
        final Activity activity = getActivity();
        new Thread(){

            @Override
            public void run() {
                ApiClient client = ApiClient.getInstance(activity, "http://events.example");
                client.setParser(new JsonResponseParser());
                JSONObject payload = new JSONObject();
                try {
                    payload.put("module", module);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Sends a submit event for the given module. The response is discarded.
                client.newRequest("ping?app=sdk&stream=sce")
                        .param("timestamp", System.currentTimeMillis())
                        .param("sdk_app_id", GumpSDK.appId)
                        .param("event", "submit")
                        .param("payload", payload)
                        .param("device_id", DeviceUtil.getDeviceId(activity))
                        .param("sdk_ver", GumpSDK.SDK_VERSION).execute();
            }
        }.start();
    }
    protected void reportSubmitSuccess(final String module) {
        // Same pattern as reportSubmit; only the event name differs.
        final Activity activity = getActivity();
        new Thread(){

            @Override
            public void run() {
                ApiClient client = ApiClient.getInstance(activity, "http://events.example");
                client.setParser(new JsonResponseParser());
                JSONObject payload = new JSONObject();
                try {
                    payload.put("module", module);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Sends a submit_success event with the same parameters as the other reports. The
                // response is not read.
                client.newRequest("ping?app=sdk&stream=sce")
                        .param("timestamp", System.currentTimeMillis())
                        .param("sdk_app_id", GumpSDK.appId)
                        .param("event", "submit_success")
                        .param("payload", payload)
                        .param("device_id", DeviceUtil.getDeviceId(activity))
                        .param("sdk_ver", GumpSDK.SDK_VERSION).execute();
            }
        }.start();
    }
}
