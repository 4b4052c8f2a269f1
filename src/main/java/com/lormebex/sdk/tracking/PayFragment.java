/*
 * Gives payment fragments shared helpers. One reads a pay API response, sets the activity result
 * and either opens a PayResultFragment for a returned URL, finishes the activity or shows a toast.
 * Two others send page_view and submit_pay events, each on a new thread, and report nothing back
 * to the caller. handlePayResponse casts its Context to Activity, so callers must pass an
 * Activity.
 */
package com.lormebex.sdk.tracking;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.lormebex.sdk.ApiConstants;
import com.lormebex.sdk.GumpSDK;
import com.lormebex.sdk.ui.pay.PayResultFragment;
import com.lormebex.sdk.net.http.ApiClient;
import com.lormebex.sdk.net.http.JsonResponseParser;
import com.lormebex.sdk.net.http.ApiResponse;
import com.lormebex.sdk.util.DeviceUtil;
import com.lormebex.sdk.util.ResourceUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class PayFragment extends Fragment {
    /**
     * Only the URL goes into the PayResultFragment arguments. The page replaces the "container"
     * view with a back-stack entry, so back returns to the previous pay page.
     */
    protected void showFragment(String orderId, String channel, String url) {
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.addToBackStack(null);
        PayResultFragment fragment = new PayResultFragment();
        Bundle bundle = new Bundle();
        bundle.putString(ApiConstants.ApiParams.URL, url);
        fragment.setArguments(bundle);
        transaction.replace(ResourceUtil.getId(getActivity(), "container"), fragment).commit();
    }

    protected void handlePayResponse(Context context, ApiResponse response, String payChannel, boolean keep) {
        if (response != null) {
            // The response data is cast to a JSONObject. Missing data, or a "code" other than
            // 100000, leads to the pay_error toast below.
            JSONObject data = (JSONObject) response.getData();
            if (data != null && data.optInt("code") == 100000) {
                String orderId = data.optString(ApiConstants.ApiParams.ORDER_ID);
                String url = data.optString(ApiConstants.ApiParams.URL);

                Intent intent = new Intent();
                intent.putExtra(ApiConstants.ApiParams.RESULT_CODE, 100000);
                intent.putExtra(ApiConstants.ApiParams.RESULT_DATA, data.optString(ApiConstants.ApiParams.RESULT_DATA));
                intent.putExtra(ApiConstants.ApiParams.RESULT_ORDER_ID, orderId);
                intent.putExtra(ApiConstants.ApiParams.PAY_CHANNEL, payChannel);

                ((Activity) context).setResult(Activity.RESULT_OK, intent);
                if (!TextUtils.isEmpty(url)) {
                    // When a URL comes back, the result code extra on the same intent is changed
                    // to -3 and the URL page is opened.
                    intent.putExtra(ApiConstants.ApiParams.RESULT_CODE, -3);
                    showFragment(orderId, payChannel, url);
                } else {
                    // With keep set and no url, the activity stays open and only the success toast
                    // is shown.
                    if (keep) {
                        Toast.makeText(context, ResourceUtil.getString(context, "pay_success"), Toast.LENGTH_SHORT).show();
                    } else {
                        ((Activity) context).finish();
                    }
                }
            } else {
                Toast.makeText(context, ResourceUtil.getString(context, "pay_error"), Toast.LENGTH_SHORT).show();
            }
        } else {
            // A null response also shows pay_error, and the activity result is left unchanged.
            Toast.makeText(context, ResourceUtil.getString(context, "pay_error"), Toast.LENGTH_SHORT).show();
        }
    }

    protected void reportPayPageView(final String pageId) {
        // getActivity() is read on the calling thread. The worker thread then uses this saved
        // reference rather than the fragment.
        final Activity activity = getActivity();
        new Thread() {

            @Override
            public void run() {
                ApiClient client = ApiClient.getInstance(activity, "http://events.example");
                client.setParser(new JsonResponseParser());
                JSONObject payload = new JSONObject();
                try {
                    payload.put("pageId", pageId);
                    payload.put("module", "pay");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Sends a page_view event with the module "pay" and the given pageId. The response
                // body is logged under the tag "basepay".
                ApiResponse response = client.newRequest("ping?app=sdk&stream=sce")
                        .param("timestamp", System.currentTimeMillis())
                        .param("sdk_app_id", GumpSDK.appId)
                        .param("event", "page_view")
                        .param("payload", payload)
                        .param("device_id", DeviceUtil.getDeviceId(activity)).execute();
                Log.d("basepay", "ping?app=sdk&stream=sce," + response.getBody());
            }
        }.start();
    }

    protected void submitPay(final String paygateId) {
        // The application context is used for the client and the device id. getActivity() is read
        // once, when submitPay is called.
        final Context context = getActivity().getApplicationContext();
        new Thread() {

            @Override
            public void run() {
                ApiClient client = ApiClient.getInstance(context, "http://events.example");
                client.setParser(new JsonResponseParser());
                JSONObject payload = new JSONObject();
                try {
                    // The payload holds only the paygateId.
                    payload.put("paygateId", paygateId);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Sends a submit_pay event. Unlike reportPayPageView, the response is neither read
                // nor logged.
                client.newRequest("ping?app=sdk&stream=sce")
                        .param("timestamp", System.currentTimeMillis())
                        .param("sdk_app_id", GumpSDK.appId)
                        .param("event", "submit_pay")
                        .param("payload", payload)
                        .param("device_id", DeviceUtil.getDeviceId(context)).execute();
            }
        }.start();
    }
}
