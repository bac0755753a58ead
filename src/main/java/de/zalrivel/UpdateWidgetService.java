/*
 * Runs as a sticky wearable listener service on the phone that reloads the news feed on a schedule
 * and, on each news update, pushes the stored news to the watch and asks every placed app widget
 * to redraw. A single-thread scheduler runs the reload task, which re-reads the chosen interval on
 * each run and reschedules itself when that interval has changed. One static Google API client is
 * built in onCreate and shared by the worker threads; each thread locks it, connects with a
 * timeout, does its work and disconnects. Messages from the watch either trigger a fresh data push
 * or open the news activity, with or without a URL.
 */
package de.zalrivel;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.DataApi;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.NodeApi;
import com.google.android.gms.wearable.PutDataMapRequest;
import com.google.android.gms.wearable.PutDataRequest;
import com.google.android.gms.wearable.Wearable;
import com.google.android.gms.wearable.WearableListenerService;

import de.zalrivel.ui.NavDrawerActivity;
import de.zalrivel.util.SelectTimeDialogFragment;
import de.zalrivel.wrapperlib.News;
import de.zalrivel.wrapperlib.NewsStorage;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class UpdateWidgetService extends WearableListenerService implements NewsStorage.NewsUpdateObserver, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

	/**
	 * Id of the first connected wearable node, set by retrieveDeviceNode once the client connects;
	 * while it is null, sendMessageToWear sends nothing.
	 */
	private static String nodeId;
	public static final String TAG = "WidgetUpdate";
	/**
	 * Static so the static send helpers can reach it; it stays null until onCreate has run.
	 */
	private static GoogleApiClient googleClient;
	/**
	 * Timeout in milliseconds for every blockingConnect call on the shared client.
	 */
	public static int CONNECTION_TIME_OUT_MS = 10000;
	ScheduledExecutorService exec = Executors.newSingleThreadScheduledExecutor();
	/**
	 * Reload interval in milliseconds as read from the settings; each run of updateTask compares
	 * it with the stored setting to detect a change.
	 */
	private static int UPDATE_PERIOD;

	@Override
	public void onCreate() {
		super.onCreate();
		// Registering makes onNewsUpdate fire after each load; onDestroy removes the registration
		// again.
		NewsStorage.getInstance().addNewsUpdateObserver(this);
		UPDATE_PERIOD = SelectTimeDialogFragment.getUpdateInterval(this);
		// An initial delay of 0 loads the feed at once, then again every UPDATE_PERIOD
		// milliseconds.
		exec.scheduleAtFixedRate(updateTask, 0, UPDATE_PERIOD, TimeUnit.MILLISECONDS);
		Log.d(TAG, "UpdateService was run");
		// The client is only built here; the worker threads connect it on demand, and a successful
		// connection reaches onConnected.
		googleClient = new GoogleApiClient.Builder(this).addApi(Wearable.API).addConnectionCallbacks(this)
				.addOnConnectionFailedListener(this).build();
	}

	@Override
	public void onDestroy() {
		if (googleClient != null && googleClient.isConnected()) {
			googleClient.disconnect();
		}
		// Stopping the scheduler keeps the reload task from running after the service is gone.
		exec.shutdown();
		NewsStorage.getInstance().removeNewsUpdateObserver(this);
		super.onDestroy();
	}

	/**
	 * Loads the feed, then compares the saved interval with the stored one; on a change it
	 * replaces the scheduler with a new one at zero delay, so going from 3600000 to 1800000 ms
	 * loads the feed once more right away and then every 30 minutes.
	 */
	Runnable updateTask = new Runnable() {
		public void run() {
			NewsStorage.getInstance().loadNews("http://mobil.news.example/wrapper-app-feed");
			Log.d(TAG, "Update was start, UPDATE_PERIOD: " + UPDATE_PERIOD);
			int newUpdatePeriod = SelectTimeDialogFragment.getUpdateInterval(UpdateWidgetService.this);
			if (newUpdatePeriod != UPDATE_PERIOD) {
				UPDATE_PERIOD = newUpdatePeriod;
				// shutdown lets this run finish but cancels the old executor's future runs, so
				// only the new executor keeps repeating the task.
				exec.shutdown();
				exec = Executors.newSingleThreadScheduledExecutor();
				exec.scheduleAtFixedRate(updateTask, 0, UPDATE_PERIOD, TimeUnit.MILLISECONDS);
			}
		}
	};

	@Override
	public void onNewsUpdate() {
		// Used only for the log line; Calendar.HOUR is the 12-hour field.
		GregorianCalendar gc = (GregorianCalendar) GregorianCalendar.getInstance();
		Log.d(TAG, "update time: " + gc.get(Calendar.HOUR) + ":" + gc.get(Calendar.MINUTE));
		// The watch is updated before the widgets are redrawn.
		forceSendDataToWatch();
		updateWidgets();
	}

	/**
	 * Looks up the ids of all placed AppWidget instances and sends one update broadcast per id;
	 * with no instances nothing is sent.
	 */
	private void updateWidgets() {

		ComponentName myWidget = new ComponentName(getApplicationContext(), AppWidget.class.getName());

		AppWidgetManager manager = AppWidgetManager.getInstance(UpdateWidgetService.this);
		if (manager != null) {

			int[] widgetIds = manager.getAppWidgetIds(myWidget);
			if (widgetIds != null) {
				for (int id : widgetIds) {
					updateWidget(id);
				}
			}
		}

	}

	private void updateWidget(int appWidgetId) {
		Intent updIntent = new Intent(UpdateWidgetService.this, AppWidget.class);
		updIntent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
		// The explicit broadcast carries a one-element id array, so each instance is updated by
		// its own intent.
		updIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[] { appWidgetId });
		UpdateWidgetService.this.sendBroadcast(updIntent);
	}

	@Override
	public void onConnected(Bundle connectionHint) {
		Log.d("UpdateWidgetService", "Phone connect to wear");
		// The node lookup blocks, so it runs on a worker thread.
		retrieveDeviceNode();
	}

	@Override
	public void onConnectionSuspended(int cause) {
	}

	@Override
	public void onConnectionFailed(ConnectionResult connectionResult) {
	}

	/**
	 * Reads the current news DataMap from NewsStorage, stamps it with the current time under
	 * SEND_TIME_PATH and hands it to a new SendToDataLayerThread, so the data item's content
	 * differs on every call.
	 */
	public static void forceSendDataToWatch() {
		List<News> news = NewsStorage.getInstance().getNews();
		if (news != null && news.size() == 0) {
		}

		DataMap map = NewsStorage.getDataMap();
		map.putLong(News.SEND_TIME_PATH, new Date().getTime());

		SendToDataLayerThread sendThread = new SendToDataLayerThread(NewsStorage.WEAR_DATA_PATH, map);
		sendThread.start();
	}

	/**
	 * Sends only when a node id is known; the new thread holds the shared client's lock across
	 * connect, send and disconnect, so it cannot interleave with the other senders.
	 */
	public static void sendMessageToWear(final String message) {
		final GoogleApiClient client = UpdateWidgetService.getGoogleClient();
		final String nodeId = UpdateWidgetService.getNodeId();
		if (nodeId != null) {
			new Thread(new Runnable() {
				public void run() {
					synchronized (client) {
						client.blockingConnect(CONNECTION_TIME_OUT_MS, TimeUnit.MILLISECONDS);

						Wearable.MessageApi.sendMessage(client, nodeId, message, null);

						client.disconnect();
					}
				}

			}).start();
		}
	}

	@Override
	public void onMessageReceived(MessageEvent messageEvent) {

		Log.v("myTag", "Message received on phone, " + messageEvent.getPath());
		// Both update paths simply push the current data again.
		if (messageEvent.getPath().equals(NewsStorage.PHONE_DATA_UPDATE)) {
			forceSendDataToWatch();
		} else if (messageEvent.getPath().equals(NewsStorage.PHONE_FORCE_UPDATE)) {
			forceSendDataToWatch();
		} else if (messageEvent.getPath().equals(NewsStorage.PHONE_DATA_OPEN)) {
			byte[] data = messageEvent.getData();
			// A missing or empty payload opens the activity without a URL.
			if (data != null && data.length != 0) {
				showNews(new String(messageEvent.getData()));
			} else
				showNews(null);
		} else {
			// Paths not handled above go to the base listener.
			super.onMessageReceived(messageEvent);
		}
		// This logging runs for every path, including those passed to the base listener.
		String message = messageEvent.getData() == null ? null : new String(messageEvent.getData());
		Log.v("myTag", "Message path received on phone is: " + messageEvent.getPath());
		Log.v("myTag", "Message received on phone is: " + message);
	}

	/**
	 * The URL travels to NavDrawerActivity as the extra "myURL".
	 */
	public void showNews(String url) {
		Intent intent = new Intent(this, NavDrawerActivity.class);
		if (url != null) {
			intent.putExtra("myURL", url);
		}
		// A service is not an activity context, so starting an activity from here needs
		// FLAG_ACTIVITY_NEW_TASK.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
	}

	public static GoogleApiClient getGoogleClient() {
		return googleClient;
	}

	public static String getNodeId() {
		return nodeId;
	}

	// retrieve the connected gear
	private void retrieveDeviceNode() {

		final GoogleApiClient client = getGoogleClient();
		new Thread(new Runnable() {
			public void run() {
				synchronized (client) {
					client.blockingConnect(CONNECTION_TIME_OUT_MS, TimeUnit.MILLISECONDS);
					NodeApi.GetConnectedNodesResult result = Wearable.NodeApi.getConnectedNodes(client).await();
					List<Node> nodes = result.getNodes();
					// Takes the first connected node; with none, nodeId keeps its previous value.
					if (nodes.size() > 0) {
						nodeId = nodes.get(0).getId();
					}
					client.disconnect();
				}
			}
		}).start();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		super.onStartCommand(intent, flags, startId);
		// START_STICKY asks the system to recreate the service after it has been killed.
		return START_STICKY;
	}

	/**
	 * Writes one DataMap as a data item at the given path, then sends a notice message to nodeId,
	 * holding the shared client's lock for the whole connect, put, send and disconnect sequence.
	 */
	static class SendToDataLayerThread extends Thread {
		String path;
		DataMap dataMap;

		SendToDataLayerThread(String p, DataMap data) {
			path = p;
			dataMap = data;
			Log.d(TAG, "Wear sender create");
		}

		public void run() {
			synchronized (googleClient) {
				googleClient.blockingConnect(CONNECTION_TIME_OUT_MS,TimeUnit.MILLISECONDS);
				Log.d(TAG, "Wear start send data to ");
				PutDataMapRequest putDMR = PutDataMapRequest.create(path);
				// The request's own map starts empty, so the entries are copied into it.
				putDMR.getDataMap().putAll(dataMap);
				PutDataRequest request = putDMR.asPutDataRequest();
				DataApi.DataItemResult result = Wearable.DataApi.putDataItem(googleClient, request).await();
				if (result.getStatus().isSuccess()) {
					Log.d("Update watch", "DataMap: " + dataMap + " sent: ");
				} else {
					Log.d("Update watch", "ERROR: failed to send DataMap");
				}
				Wearable.MessageApi.sendMessage(googleClient, nodeId, "DataMap will be sended", null);
				googleClient.disconnect();
			}
		}
	}
}
