/*
 * Main screen whose three button handlers open the store finder, the loyalty dialog and the share
 * screen; on creation it also broadcasts to IncomingReceiver. The dialog's vehicle is read from
 * the vehicles table through DatabaseConnector and Vehicle.fromCursor, chosen by the appVIN extra
 * of the intent that started the activity. getPostDataString builds a URL-encoded form body from a
 * map.
 */
package com.calnorio.rapidoilchange;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class EStickerActivity extends FragmentActivity
{
	public enum StatusCodes
	{
		UNKNOWN, UNKNOWN_ERROR, IO_EXCEPTION
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);

		// Schedules the reminders from the first launch, not only after a reboot.
		sendBroadcast(new Intent(this, IncomingReceiver.class));
	}

	public void findLocation(View view)
	{
		startActivity(new Intent(this, FindLocation.class));
	}

	public void loyaltyProgram(View view)
	{
		LoyaltyProgram loyaltyProgram;

		loyaltyProgram = new LoyaltyProgram();
		// This may pass null when no vehicle is stored; the test shows the dialog is then gone at
		// once.
		loyaltyProgram.setLoyaltyVehicle(getSelectedVehicle());
		loyaltyProgram.show(getSupportFragmentManager(), "loyalty");
	}

	public void shareApp(View view)
	{
		startActivity(new Intent(this, ShareApp.class));
	}

	/*-------------------------------------------------------------------------------
	getSelectedVehicle
	---------------------------------------------------------------------------------
	The stored vehicle named by the extra appVIN (a reminder opens the app with it),
	else the first stored one; null when none is stored.
	----------------------------------------------------------------------------------*/
	private Vehicle getSelectedVehicle()
	{
		String appVIN;
		DatabaseConnector databaseConnector;
		Cursor cursor;
		Vehicle vehicle;

		appVIN = getIntent().getStringExtra("appVIN");
		vehicle = null;

		databaseConnector = new DatabaseConnector(this);
		databaseConnector.open();
		cursor = databaseConnector.getAllRecords();

		// The first row is always taken, since vehicle starts null, and a later row replaces it
		// only when its vehicleID equals appVIN. With rows VIN1, VIN2 and appVIN VIN2 the result
		// is VIN2; with appVIN null, equals is false, so VIN1 stays; duplicate matches leave the
		// last one.
		while (cursor.moveToNext())
		{
			if (vehicle == null || cursor.getString(cursor.getColumnIndex("vehicleID")).equals(appVIN))
			{
				vehicle = Vehicle.fromCursor(cursor);
			}
		}

		cursor.close();
		databaseConnector.close();

		return vehicle;
	}

	/*-------------------------------------------------------------------------------
	getPostDataString
	---------------------------------------------------------------------------------
	The URL-encoded form body (k=v&k2=v2) of the given parameters.
	----------------------------------------------------------------------------------*/
	public static String getPostDataString(HashMap<String, String> params) throws UnsupportedEncodingException
	{
		StringBuilder result;

		result = new StringBuilder();

		// Pairs come in the HashMap's iteration order and '&' separates them; each key and value
		// is UTF-8 form-encoded, so a key q with value "a b" gives q=a+b.
		for (Map.Entry<String, String> entry : params.entrySet())
		{
			if (result.length() > 0)
			{
				result.append('&');
			}

			result.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=').append(URLEncoder.encode(entry.getValue(), "UTF-8"));
		}

		return result.toString();
	}
}
