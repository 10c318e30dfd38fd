/*
 * Runs in the background, follows the GPS position and once a minute asks the server for a
 * producer near the last fix. It posts a notification when that producer is within its own maximum
 * distance and differs from the last one notified. onCreate registers a GDFLocationListener that
 * reports back through setOnLocationUpdateListener, plus a GPS status listener. The timer starts
 * on whichever comes first, provider enabled or GPS started. onLocationChanged stores
 * lastLocation, which the timer thread reads. When the provider is disabled,
 * NotificationDialogActivity is opened to prompt the user.
 */
package com.calrolin.gentedelfud;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import com.calrolin.gentedelfud.http.HTTPWrapper;
import com.calrolin.gentedelfud.http.HTTPWrapperAdapter;
import com.calrolin.gentedelfud.location.GDFLocationListener;
import com.calrolin.gentedelfud.model.ProducerInRange;
import com.google.android.maps.GeoPoint;
import com.ixritor.gentedelfud.R;

import java.util.Timer;
import java.util.TimerTask;

public class NotificationService extends Service implements GDFLocationListener.LocationInfoCallback, GpsStatus.Listener {
	private static final String TAG = "NotificationService";

	/**
	 * Preferences file holding "prod_id", the id of the last notified producer, with -1 meaning
	 * none yet.
	 */
	private static final String PREFS_NAME = "ProducerInRangePreference";

	private Context context;

	private LocationManager locationManager;
	private GDFLocationListener locl;
	/**
	 * Volatile because location callbacks write it and the Timer's own thread reads it.
	 */
	private volatile Location lastLocation;

	private UpdateNotifications timerTask;
	private Timer timer;
	/**
	 * A fixed id means each new notification replaces the previous one instead of stacking.
	 */
	private static final int MY_NOTIFICATION_ID = 1;


	@Override
	public void onCreate() {
		context = this;
		Log.d(TAG, "onCreate");
		locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
		//Register the listener with the Location Manager to receive location updates
		locl = new GDFLocationListener(this);
		locl.setOnLocationUpdateListener(this);
		// Zero minimum time and distance request every GPS update the provider produces.
		locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, locl);
		locationManager.addGpsStatusListener(this);
	}

	@Override
	public void onDestroy() {
		// ferma l'update delle info
		if(locl != null && locationManager != null) {
			locationManager.removeUpdates(locl);
			locationManager.removeGpsStatusListener(this);
		}
		Log.d(TAG, "onDestroy");
		// Both the task and the timer are cancelled, so no server query runs after the service is
		// destroyed.
		if(timerTask != null)
			timerTask.cancel();
		if(timer != null)
			timer.cancel();
	}

	public void sendNotification(ProducerInRange pir) {
		Log.d(TAG, "Producer: " + pir.getName());
		Log.d(TAG, "  " + pir.getDistance());
		//Show the notification if a producer in range differs from the last notified one
		SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		
		boolean send = false;
		// A producer farther than its own maximum is ignored and nothing is stored; for example,
		// distance 1200 with max 1000 is skipped, while 1000 with max 1000 continues.
		if (pir.getDistance() > pir.getMaxdistance()) {
			Log.d(TAG, "Too far");
		} else {
			// Only a change of producer notifies: results A, A, B, A give three notifications (A,
			// B, A), because each send overwrites the stored id.
			long prodId = settings.getLong("prod_id", -1);
			if(prodId == -1) {
				Log.d(TAG, "No producer saved");
				//Save on preference
				SharedPreferences.Editor editor = settings.edit();
				editor.putLong("prod_id", pir.getId_producer());

				// Commit the edits!
				editor.commit();
				//Send notification
				send = true;
			} else if (prodId == pir.getId_producer()) {
				Log.d(TAG, "Producer already notified");
			} else {
				Log.d(TAG, "New Producer");
				//Save on preference
				SharedPreferences.Editor editor = settings.edit();
				editor.putLong("prod_id", pir.getId_producer());

				// Commit the edits!
				editor.commit();
				//Send notification
				send = true;
			}
			if (send) {
				// What happens when the notification item is clicked
				Intent intent = new Intent();
				intent.setClass(context, ShowMapPositionActivity.class);
				Bundle b = new Bundle();
				b.putString("type", "PRODUCER_IN_RANGE");
				b.putSerializable("producer", pir);
				intent.putExtras(b);
				// Request code 0 with FLAG_CANCEL_CURRENT replaces any earlier pending intent, so
				// a tap opens the map with the latest producer in its extras.
				PendingIntent pendingintent = PendingIntent.getActivity(getBaseContext(), 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);

				NotificationManager notificationmanager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);

				// Notification setup
				Notification.Builder builder = new Notification.Builder(this)
						.setSmallIcon(R.drawable.img_default)
						.setTicker("Notifica da parte di Gente del Fud")
						.setWhen(System.currentTimeMillis());

				// Notification details
				Context applicationContext = getApplicationContext();
				String notificationTitle = "Gente del Fud";
				String notificationText = "Un produttore si trova nelle tue vicinanze";

				// set the sound as the notification sound
				builder.setDefaults(Notification.DEFAULT_SOUND);

				// Remove the notification once it is clicked
				builder.setAutoCancel(true);

				Notification myNotification = builder.setContentTitle(notificationTitle)
						.setContentText(notificationText)
						.setContentIntent(pendingintent).build();

				// Pass the notification to the NotificationManager:
				notificationmanager.notify(MY_NOTIFICATION_ID,myNotification);
			}
		}

	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	public void onLocationChanged(Location location) {
		if (location != null) {
			Log.d(TAG, "Get location");
			GeoPoint point = new GeoPoint((int)(location.getLatitude()*1e6), (int)(location.getLongitude()*1e6));
			// Null locations are ignored, so the previous fix stays in use.
			lastLocation = location;
		}
	}

	@Override
	public void onProviderDisabled(String provider) {
		// Starting an activity from a service context requires FLAG_ACTIVITY_NEW_TASK.
		Intent intent = new Intent(this, NotificationDialogActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		Bundle b = new Bundle();
		b.putString("provider", provider);
		intent.putExtras(b);
		startActivity(intent);
	}

	protected void stopService() {
		stopSelf();
	}

	@Override
	public void onProviderEnabled(String provider) {
		// The null checks keep a second timer from being scheduled when both this and
		// GPS_EVENT_STARTED fire. The first run comes after 60000 ms, then every 60000 ms.
		if(timer == null) {
			timer = new Timer();
			if(timerTask == null) {
				timerTask = new UpdateNotifications();
				//Every minute get information fromm producers
				timer.scheduleAtFixedRate(timerTask, 60000, 60000);
			}
		}
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
		Log.d(TAG, "Status  " + provider + "  = " + status);
	}

	@Override
	public void onGpsStatusChanged(int event) {
		Log.d(TAG, "Status_GPS  = " + event);
		switch (event) {
		case GpsStatus.GPS_EVENT_FIRST_FIX:
			break;
		case GpsStatus.GPS_EVENT_SATELLITE_STATUS:
			break;
		case GpsStatus.GPS_EVENT_STARTED:
			// Same start-once guard as onProviderEnabled, so either event can start the polling.
			if(timer == null) {
				timer = new Timer();
				if(timerTask == null) {
					timerTask = new UpdateNotifications();
					//Every minute get information fromm producers
					timer.scheduleAtFixedRate(timerTask, 60000, 60000);
				}
			}
			break;
		case GpsStatus.GPS_EVENT_STOPPED:			
			break;
		}
	}

	// Asks the server for a producer in range of the last known location
	class UpdateNotifications extends TimerTask {
		/**
		 * Runs on the Timer thread and does nothing until a first fix is stored. The reply reaches
		 * the delegate, which notifies only for a non-null producer; failures are dropped
		 * silently.
		 */
		public void run() {
			Log.d(TAG, "Update notifications");
			if(lastLocation != null) {				
				//Debug
				Log.d(TAG, "Lat " + lastLocation.getLatitude());
				Log.d(TAG, "Lng " + lastLocation.getLongitude());
				HTTPWrapperAdapter delegate = new HTTPWrapperAdapter() {
					@Override
					public void getProducersInRangeResponse(ProducerInRange producer) {
						if(producer != null) {
							sendNotification(producer);
						} else {
							Log.d(TAG, "No producers");
						}
					}
					@Override
					public void requestDidFail(String error) {
					}
				};
				(new HTTPWrapper(delegate)).getProducersInRange(lastLocation.getLatitude(), lastLocation.getLongitude());
			}
		}
	}

}
