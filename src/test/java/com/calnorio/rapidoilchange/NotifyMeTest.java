/*
 * Robolectric tests of the daily reminder. Starting the main screen schedules a daily alarm that
 * starts NotifyMe, which notifies only about the vehicle that is due, with an intent that reopens
 * EStickerActivity naming that vehicle. With the NOTIFICATIONS preference off, no alarm remains.
 * storeVehicle also serves LoyaltyProgramTest.
 */
package com.calnorio.rapidoilchange;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowLooper;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class NotifyMeTest
{
	/* Stores a vehicle row of the given column, value pairs in the app's database. */
	static void storeVehicle(String... columnsAndValues)
	{
		Context context;
		DatabaseConnector databaseConnector;
		SQLiteDatabase database;
		ContentValues values;

		context = RuntimeEnvironment.getApplication();
		databaseConnector = new DatabaseConnector(context);
		// Opening through DatabaseConnector runs its onCreate, so the vehicles table exists before
		// the direct insert below.
		databaseConnector.open();
		databaseConnector.close();

		values = new ContentValues();

		// Arguments must come in pairs. Each value is put as text, and SQLite's column affinity
		// stores numeric text such as 1 as a number in INTEGER and REAL columns; columns not named
		// stay NULL.
		for (int i = 0; i < columnsAndValues.length; i += 2)
		{
			values.put(columnsAndValues[i], columnsAndValues[i + 1]);
		}

		// This must use the same name as DatabaseConnector's DATABASE_NAME.
		database = context.openOrCreateDatabase("Vehicles", Context.MODE_PRIVATE, null);
		database.insert("vehicles", null, values);
		database.close();
	}

	private static ScheduledAlarm startApp()
	{
		Robolectric.buildActivity(EStickerActivity.class).setup();
		// Idling delivers the broadcast sent in onCreate, and its receiver schedules the alarm.
		ShadowLooper.idleMainLooper();

		return shadowOf((AlarmManager)RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE)).peekNextScheduledAlarm();
	}

	@Test
	public void dailyAlarmRemindsOfTheDueVehicleOnly()
	{
		ScheduledAlarm alarm;
		Intent serviceIntent;
		NotificationManager notificationManager;
		Notification notification;
		Intent opens;

		storeVehicle("vehicleID", "DUE", "model", "Civic", "lastOilChangeDate", "01/15/2020");
		// FRESH was changed today, written in the same MM/dd/yyyy form Vehicle parses. Neither row
		// has a daily travel, so only the months interval decides.
		storeVehicle("vehicleID", "FRESH", "model", "Focus", "lastOilChangeDate", new SimpleDateFormat("MM/dd/yyyy", Locale.US).format(Calendar.getInstance().getTime()));

		alarm = startApp();
		assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());
		serviceIntent = shadowOf(alarm.operation).getSavedIntent();
		assertEquals(NotifyMe.class.getName(), serviceIntent.getComponent().getClassName());

		// create runs the service's onCreate; onHandleIntent is then called directly rather than
		// through a started service.
		Robolectric.buildService(NotifyMe.class, serviceIntent).create().get().onHandleIntent(serviceIntent);

		notificationManager = (NotificationManager)RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals(1, shadowOf(notificationManager).getAllNotifications().size());
		notification = shadowOf(notificationManager).getAllNotifications().get(0);
		assertEquals("An oil change is due for your Civic", shadowOf(notification).getContentText().toString());
		opens = shadowOf(notification.contentIntent).getSavedIntent();
		assertEquals(EStickerActivity.class.getName(), opens.getComponent().getClassName());
		assertEquals("DUE", opens.getStringExtra("appVIN"));
	}

	@Test
	public void notificationsOffCancelsTheAlarm()
	{
		// commit writes synchronously, so the flag is set before the app starts.
		RuntimeEnvironment.getApplication().getSharedPreferences("APP_PREFERENCES", Context.MODE_PRIVATE).edit()
				.putBoolean("NOTIFICATIONS", false).commit();

		assertNull(startApp());
	}
}
