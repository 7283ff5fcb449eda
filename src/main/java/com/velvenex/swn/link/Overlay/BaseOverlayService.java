/*
 * Keeps the service in the foreground with one notification. The first non-null notification goes
 * to startForeground, and a later one with a different positive id is posted through
 * NotificationManager. stopNotification clears the flag so that the next show starts the
 * foreground again. createNotification returns null here, so startNotification shows nothing
 * unless a subclass overrides it.
 */
package com.velvenex.swn.link.Overlay;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class BaseOverlayService extends Service {
	protected boolean foregroundStarted = false;
	protected boolean ongoing = false;
	protected int foregroundId = 0;

	protected Notification createNotification(int id) {
		return null;
	}

	public void startNotification(final int id, boolean ongoing) {
		Notification notification = createNotification(id);
		showNotification(id, notification, ongoing);
	}

	public void showNotification(final int id, Notification notification, boolean ongoing) {
		if ((foregroundStarted == false) && (notification != null)) {
			foregroundStarted = true;
			foregroundId = id;
			this.ongoing = ongoing;
			super.startForeground(id, notification);
		} else if ((foregroundId != id) && (id > 0) && (notification != null)) {
			foregroundId = id;
			NotificationManager notificationManager = (NotificationManager) getSystemService(Service.NOTIFICATION_SERVICE);
			notificationManager.notify(id, notification);
		}
	}

	/**
	 * The id is ignored, and ongoing goes to stopForeground as removeNotification: false keeps the
	 * notification and true removes it.
	 */
	public void stopNotification(int id, boolean ongoing) {
		foregroundStarted = false;
		super.stopForeground(ongoing);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// START_STICKY asks the system to recreate the service after it is killed.
		return START_STICKY;
	}
}
