/*
 * Background service that checks each stored vehicle and posts an oil change reminder for every
 * vehicle whose service due date has passed. It is started by the daily alarm that
 * IncomingReceiver schedules. The due date comes either from driving habits or from a fixed month
 * interval, chosen by the DATE_BY_DRIVING_HABIT preference (on by default), with default intervals
 * taken from resources. Each notification opens EStickerActivity with that vehicle's id.
 */
package com.calnorio.rapidoilchange;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;

import java.util.Calendar;

public class NotifyMe extends IntentService
{	
	public NotifyMe()
	{
		super("NotifyMe");
	}
	
	@Override
	protected void onHandleIntent(Intent intent)
	{
		SharedPreferences preferences;
		Boolean dateByDrivingHabit;   		
    	DatabaseConnector databaseConnector; 
    	Vehicle currentVehicle;
    	Cursor cursor;
    	Calendar dueDate;
    	Calendar today;
    	
    	Notification.Builder builder;
    	NotificationManager notificationManager;
    	
    	Intent notificationIntent;
    	PendingIntent contentIntent;
    	
    	preferences = this.getSharedPreferences("APP_PREFERENCES", Context.MODE_PRIVATE); 
	    dateByDrivingHabit = preferences.getBoolean("DATE_BY_DRIVING_HABIT", true);
	    
	    notificationManager = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
		
		databaseConnector = new DatabaseConnector(this); 
		// The connection stays open through the loop and is closed with the cursor at the end.
		databaseConnector.open();
		
    	cursor = databaseConnector.getAllRecords();

		if (cursor.getCount() > 0)
		{
		   	// The cursor must be positioned on its first row before Vehicle.fromCursor can read
		   	// it.
		   	cursor.moveToFirst();
		   	           	
	    	for (int pos = 0; pos < cursor.getCount(); pos++)
	    	{
				currentVehicle = Vehicle.fromCursor(cursor);
			    
			    if (dateByDrivingHabit)
			    	dueDate = currentVehicle.getServiceDueByDrivingHabitCalendar(this.getResources().getInteger(R.integer.default_interval_months),
			    		this.getResources().getInteger(R.integer.default_interval_distance));
			    else
			    	dueDate = currentVehicle.getServiceDueDateCalendar(this.getResources().getInteger(R.integer.default_interval_months));
			    
			    today = Calendar.getInstance();
					
				// Strictly after, so a vehicle is not flagged until the due moment itself has
				// passed.
				if (today.after(dueDate))
				{
					builder = new Notification.Builder(this)
					        .setSmallIcon(R.drawable.ic_changeoil)
					        .setContentTitle(getString(R.string.oil_change_reminder))
					        .setContentText(getString(R.string.oil_change_due) + " " + currentVehicle.getModel());
					
					notificationIntent = new Intent(this, EStickerActivity.class);
				        
				    // Tells EStickerActivity which vehicle the reminder is for.
				    notificationIntent.putExtra("appVIN", currentVehicle.getVehicleID());
				    // Intents differing only in extras count as equal, so the position-based
				    // action gives each vehicle its own PendingIntent instead of
				    // FLAG_UPDATE_CURRENT overwriting one shared intent.
				    notificationIntent.setAction(Integer.toString(pos));
				        
				    contentIntent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);    
					builder.setContentIntent(contentIntent);
					
					// Using the row position as the id means a later run replaces the same
					// vehicle's notice rather than stacking a new one.
					notificationManager.notify(pos, builder.getNotification());
				}
				
		   		cursor.moveToNext();
	    	}
		}
		
	    cursor.close();
	    databaseConnector.close();
	}
}
