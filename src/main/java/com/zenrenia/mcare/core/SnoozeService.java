/*
 * Shows a reminder as a foreground service notification, or stops the service when no reminder
 * arrives. onStartCommand reads a nested Bundle from the intent extras under the helper's bundle
 * key, then reads a ReminderMessage from it under the message key. When one is found, the service
 * goes foreground with that message's notification id and a notification built from it. Otherwise
 * it removes any foreground notification and stops itself.
 */
package com.zenrenia.mcare.core;

import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;

import java.io.Serializable;

import common.NotificationHelper;

import logging.Logger;

import model.ReminderMessage;

public final class SnoozeService extends Service
{
	@Override
	public final IBinder onBind(final Intent intent)
	{
		// Binding is not offered, so clients can only start the service.
		return null;
	}

	@Override
	public final int onStartCommand(final Intent intent, final int flags, final int startId)
	{
		super.onStartCommand(intent, flags, startId);
		Bundle extras;
		Object message = null;

		if (intent !=
		    null
			&&
		    (extras = intent.getExtras())
			!=
			null)
		{
			extras = extras.getBundle(NotificationHelper.getBundleKey());
		}
		else
		{
			extras = null;
		}
		if (extras !=
			null)
		{
			final String key = NotificationHelper.getMessageKey();

			// API 33 gives a typed getSerializable; older versions use instanceof, so a value of
			// another type becomes null and leads to the stop branch.
			if (Build.VERSION.SDK_INT >= 33)
			{
				message = extras.getSerializable(key,
					ReminderMessage.class);
			}
			else
			{
				final Serializable serializable = extras.getSerializable(key);

				message = serializable instanceof ReminderMessage ? serializable : null;
			}
		}
		if (message instanceof ReminderMessage)
		{
			Logger.log("SnoozeService - start");

			startForeground(((ReminderMessage) message).getNotificationId(),
				NotificationHelper.createNotification((ReminderMessage) message));
		}
		else
		{
			Logger.log("SnoozeService - stop");

			stopForeground(Service.STOP_FOREGROUND_REMOVE);
			stopSelf();
		}
		// START_NOT_STICKY keeps the system from recreating the service after it is killed.
		return Service.START_NOT_STICKY;
	}
}
