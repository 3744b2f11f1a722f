/*
 * Opens the app's SQLite database and reads all rows of its one table, vehicles, creating that
 * table the first time the file is made. Call open before getAllRecords, which uses the database
 * that open stores, and call close when done; close shuts the helper and with it the database it
 * opened.
 */
package com.calnorio.rapidoilchange;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseConnector
{
	private static final String DATABASE_NAME = "Vehicles";
	private static final String TABLE_NAME = "vehicles";

	private SQLiteOpenHelper databaseOpenHelper;
	private SQLiteDatabase database;

	public DatabaseConnector(Context context)
	{
		databaseOpenHelper = new SQLiteOpenHelper(context, DATABASE_NAME, null, 1)
		{
			@Override
			public void onCreate(SQLiteDatabase db)
			{
				db.execSQL("CREATE TABLE " + TABLE_NAME + " (vehicleID TEXT, modelYear TEXT, make TEXT, model TEXT, "
						+ "avgDailyTravel REAL, lastOilChangeDate TEXT, lastOilChangeOdometer INTEGER, lastOilUsed TEXT, "
						+ "intervalPreferenceMonths INTEGER, intervalPreferenceDistance INTEGER, loyaltyProgram TEXT, "
						+ "loyaltyDescription TEXT, loyaltyExpiration TEXT, loyaltyPoints TEXT, loyaltyGoal TEXT, "
						+ "loyaltyReward TEXT, loyaltyLastRewardDate TEXT, trackPoints INTEGER);");
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
			{
			}
		};
	}

	public void open()
	{
		database = databaseOpenHelper.getWritableDatabase();
	}

	public Cursor getAllRecords()
	{
		// No columns, filter or order are given, so the query returns every column of every row;
		// it throws NullPointerException until open has run.
		return database.query(TABLE_NAME, null, null, null, null, null, null);
	}

	public void close()
	{
		databaseOpenHelper.close();
	}
}
