/*
 * Base for SDK network tasks. It shows a modal loading dialog from before the background work
 * until the result arrives, and it does not start when the device has no network. Tasks are
 * started through executeIfNetOk and run on one shared pool.
 */
package com.lormebex.sdk;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.lormebex.sdk.util.ResourceUtil;
import com.lormebex.sdk.util.DeviceUtil;

import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;

public abstract class NetworkAsyncTask<T, Progress, Result> extends AsyncTask<T, Progress, Result> {

	/**
	 * Shared by every subclass: at most 10 tasks run at once, and further ones wait in the pool's
	 * queue.
	 */
	public static ThreadPoolExecutor threadPool = (ThreadPoolExecutor) Executors.newFixedThreadPool(10);
	ProgressDialog dialog = null;
	Context context;
	private boolean showProgress = true;
	
	public NetworkAsyncTask(Context context) {
		this(context, true);
	}
	public NetworkAsyncTask(Context context,boolean show) {
		this.context = context;
		showProgress = show;
	}
	@Override
	protected void onPostExecute(Result result) {
		// Subclasses that override onPostExecute must call super, as showExchange does, or the
		// dialog stays on screen.
		if(dialog!=null && dialog.isShowing()) dialog.cancel();
		super.onPostExecute(result);
	}

	@Override
	protected void onPreExecute() {
		if(showProgress) dialog = ProgressDialog.show(context, "", ResourceUtil.getString(context, "loading"));
		super.onPreExecute();
	}

	private boolean checkNet() {
		boolean network = DeviceUtil.isNetworkAvailable(context);
		if (!network) {
			Toast.makeText(context, ResourceUtil.getString(context, "net_error"),
					Toast.LENGTH_SHORT).show();
		}
		return network;
	}
	
	@SuppressWarnings("unchecked")
	public void executeIfNetOk() {
		// The cast passes an empty array as the params, so subclasses get no arguments in
		// doInBackground.
		if (checkNet()) executeOnExecutor(threadPool, (T[]) new Void[0]);
	}

}
