/*
 * Reacts to an incoming broadcast by scheduling or cancelling a daily alarm that starts the
 * NotifyMe service. The choice follows the NOTIFICATIONS preference, which is on by default.
 */
package com.calnorio.rapidoilchange;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.Calendar;

public class IncomingReceiver extends BroadcastReceiver
{
	@Override
	public void onReceive(Context context, Intent intent)
	{
		AlarmManager alarmMgr;
		SharedPreferences preferences;
		Boolean notifications;
		PendingIntent alarmIntent;
		
		preferences = context.getSharedPreferences("APP_PREFERENCES", Context.MODE_PRIVATE);
		
		notifications = preferences.getBoolean("NOTIFICATIONS", true);
		
        alarmMgr = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);

        // Request code 0 with no flags yields an equal PendingIntent on every call, so setting the
        // alarm again replaces the earlier one and cancel removes it.
        alarmIntent = PendingIntent.getService(context, 0, new Intent(context, NotifyMe.class), 0);        
		
        Calendar calendar = Calendar.getInstance();
        
        calendar.setTimeInMillis(System.currentTimeMillis());
        
		if (notifications) 
		{
	        // With setInexactRepeating(), you have to use one of the AlarmManager interval
	        // constants--in this case, AlarmManager.INTERVAL_DAY.
			alarmMgr.setInexactRepeating(AlarmManager.RTC, calendar.getTimeInMillis(), AlarmManager.INTERVAL_DAY, alarmIntent);
		}
		else
			alarmMgr.cancel(alarmIntent);
	}	
}
