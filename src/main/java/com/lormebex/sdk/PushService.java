/*
 * Background service that polls for push messages on one scheduled thread. The first fetch runs 15
 * minutes after creation, and each run schedules the next using the interval of the last message
 * received. Each message that builds into a notification is posted, its id is appended in
 * GumpPreference, and an acknowledgement is sent on a separate thread. The service offers no
 * binding and asks to be restarted after being killed.
 */
package com.lormebex.sdk;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.lormebex.sdk.net.http.ApiClient;
import com.lormebex.sdk.net.http.JsonResponseParser;
import com.lormebex.sdk.net.http.ApiResponse;
import com.lormebex.sdk.push.PushFetcher;
import com.lormebex.sdk.util.NotificationBuilder;
import com.lormebex.sdk.util.DeviceUtil;
import com.lormebex.sdk.bean.PushMessage;

import java.util.List;
import java.util.TimerTask;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class PushService extends Service {
	
	private ScheduledExecutorService scheduler;
	/**
	 * 15*60*1000 = 900,000 ms. Message intervals replace this value and are scheduled in
	 * milliseconds too.
	 */
	private long pushIntervalMillis = 15 * 60 * 1000;
	private NotificationManager notificationManager;
	
	public PushService() {
		this.scheduler = Executors.newSingleThreadScheduledExecutor();
	}
		
	@Override
	public void onCreate() {
		super.onCreate();
		// A one-shot schedule; repetition comes from pushTask scheduling itself again at the end
		// of each run.
		scheduler.schedule(pushTask, pushIntervalMillis, TimeUnit.MILLISECONDS);
		notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
	}
		
	@Override
	public void onDestroy() {
		// shutdownNow cancels the pending run and so ends the chain.
		scheduler.shutdownNow();
		super.onDestroy();
	}
		
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	@Override
  	public int onStartCommand(Intent intent, int flags, int startId) {
		// START_STICKY asks the system to recreate the service after killing it, and onCreate then
		// starts a new chain.
		return Service.START_STICKY;
	}
	
	TimerTask pushTask = new TimerTask() {
		
		@Override
		public void run() {
			List<PushMessage> pushMessages = new PushFetcher(getApplicationContext()).fetch();
			if (pushMessages!=null) {
				NotificationBuilder notificationBuilder = new NotificationBuilder();
				for (PushMessage pushMessage : pushMessages) {
					// Each message overwrites the interval, so with messages of 5 and then 30
					// minutes the next poll comes after 30, the last one's value.
					pushIntervalMillis = pushMessage.interval;
					Notification notification = notificationBuilder.build(getApplicationContext(), pushMessage);
					if (notification==null) {
						continue;
					}
					try {
						// Posted under id+1: message 4 becomes notification 5, and a later message
						// with the same id replaces it on screen.
						notificationManager.notify(pushMessage.id+1, notification);
						GumpPreference.getInstance(getApplicationContext()).addPushId(pushMessage.id+"");
						// One acknowledgement per posted notification. An exception here or in the
						// two lines above is caught, so the remaining messages are still handled.
						sendPushAck();
					} catch (Exception e) {
						e.printStackTrace();
					}
					
				}
			}
			scheduler.schedule(pushTask, pushIntervalMillis, TimeUnit.MILLISECONDS);
		}
	};
	
	private void sendPushAck(){
		// Runs on its own thread and logs only the status code.
		new Thread(){
			public void run() {
				ApiClient apiClient = ApiClient.getInstance(getApplicationContext(),"http://pb.push.example");
				apiClient.setParser(new JsonResponseParser());
				ApiResponse response = apiClient.newRequest("ping?app=sdk&stream=sce")
						.param("sdk_app_id", GumpSDK.appId)
						.param("event", "push_ack")
						.param("device_id", DeviceUtil.getDeviceId(getApplicationContext()))
						.execute();
				Log.d("PushService", "ping?app=sdk&stream=sce,"+response.getStatusCode());
			};
		}.start();
	}
}
