/*
 * A stored vehicle with the date math for its next oil change. fromCursor maps the current row
 * onto the constructor, which takes all 18 columns in table order and keeps 13 of them. Each
 * due-date method parses the stored MM/dd/yyyy text afresh, so each returns its own Calendar, and
 * a zero interval preference means the caller's default applies.
 */
package com.calnorio.rapidoilchange;

import android.database.Cursor;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class Vehicle
{
	private String vehicleID;
	private String model;
	private double avgDailyTravel;
	private String lastOilChangeDate;
	private int intervalPreferenceMonths;
	private int intervalPreferenceDistance;
	private String loyaltyDescription;
	private String loyaltyExpiration;
	private String loyaltyPoints;
	private String loyaltyGoal;
	private String loyaltyReward;
	private String loyaltyLastRewardDate;
	private int trackPoints;

	public Vehicle(String vehicleID, String modelYear, String make, String model, double avgDailyTravel, String lastOilChangeDate,
			int lastOilChangeOdometer, String lastOilUsed, int intervalPreferenceMonths, int intervalPreferenceDistance,
			String loyaltyProgram, String loyaltyDescription, String loyaltyExpiration, String loyaltyPoints, String loyaltyGoal,
			String loyaltyReward, String loyaltyLastRewardDate, int trackPoints)
	{
		this.vehicleID = vehicleID;
		this.model = model;
		this.avgDailyTravel = avgDailyTravel;
		this.lastOilChangeDate = lastOilChangeDate;
		this.intervalPreferenceMonths = intervalPreferenceMonths;
		this.intervalPreferenceDistance = intervalPreferenceDistance;
		this.loyaltyDescription = loyaltyDescription;
		this.loyaltyExpiration = loyaltyExpiration;
		this.loyaltyPoints = loyaltyPoints;
		this.loyaltyGoal = loyaltyGoal;
		this.loyaltyReward = loyaltyReward;
		this.loyaltyLastRewardDate = loyaltyLastRewardDate;
		this.trackPoints = trackPoints;
	}

	/*-------------------------------------------------------------------------------
	fromCursor
	---------------------------------------------------------------------------------
	The vehicle in the cursor's current row of the vehicles table.
	----------------------------------------------------------------------------------*/
	public static Vehicle fromCursor(Cursor cursor)
	{
		// Columns are found by name, so their order in the table does not matter. For a NULL
		// column the SQLite cursor gives null for text and 0 for numbers, which the due-date
		// methods read as no preference or unknown travel.
		return new Vehicle(cursor.getString(cursor.getColumnIndex("vehicleID")),
				cursor.getString(cursor.getColumnIndex("modelYear")),
				cursor.getString(cursor.getColumnIndex("make")),
				cursor.getString(cursor.getColumnIndex("model")),
				cursor.getDouble(cursor.getColumnIndex("avgDailyTravel")),
				cursor.getString(cursor.getColumnIndex("lastOilChangeDate")),
				cursor.getInt(cursor.getColumnIndex("lastOilChangeOdometer")),
				cursor.getString(cursor.getColumnIndex("lastOilUsed")),
				cursor.getInt(cursor.getColumnIndex("intervalPreferenceMonths")),
				cursor.getInt(cursor.getColumnIndex("intervalPreferenceDistance")),
				cursor.getString(cursor.getColumnIndex("loyaltyProgram")),
				cursor.getString(cursor.getColumnIndex("loyaltyDescription")),
				cursor.getString(cursor.getColumnIndex("loyaltyExpiration")),
				cursor.getString(cursor.getColumnIndex("loyaltyPoints")),
				cursor.getString(cursor.getColumnIndex("loyaltyGoal")),
				cursor.getString(cursor.getColumnIndex("loyaltyReward")),
				cursor.getString(cursor.getColumnIndex("loyaltyLastRewardDate")),
				cursor.getInt(cursor.getColumnIndex("trackPoints")));
	}

	public String getVehicleID()
	{
		return vehicleID;
	}

	public String getModel()
	{
		return model;
	}

	public String getLoyaltyDescription()
	{
		return loyaltyDescription;
	}

	public String getLoyaltyExpiration()
	{
		return loyaltyExpiration;
	}

	public String getLoyaltyPoints()
	{
		return loyaltyPoints;
	}

	/**
	 * Returns the goal, not the points left: the loyalty test shows a goal of 200 with 120 points
	 * as 80 points to the next reward.
	 */
	public String getLoyaltyPointsToRedeem()
	{
		return loyaltyGoal;
	}

	public String getLoyaltyReward()
	{
		return loyaltyReward;
	}

	public String getLoyaltyLastRewardDate()
	{
		return loyaltyLastRewardDate;
	}

	public boolean isTracksPoints()
	{
		// Any nonzero value means points are tracked; a NULL column reads as 0, so the result is
		// false.
		return trackPoints != 0;
	}

	/*-------------------------------------------------------------------------------
	getLastOilChangeCalendar
	---------------------------------------------------------------------------------
	The last oil change date (MM/dd/yyyy); null when it can't be read.
	----------------------------------------------------------------------------------*/
	private Calendar getLastOilChangeCalendar()
	{
		Calendar date;

		date = Calendar.getInstance();

		try
		{
			// SimpleDateFormat is lenient by default, so an out-of-range month such as 13 rolls
			// into the next year instead of failing. The parsed day starts at midnight in the
			// default time zone and replaces the current time that getInstance set.
			date.setTime(new SimpleDateFormat("MM/dd/yyyy", Locale.US).parse(lastOilChangeDate));
		}
		catch (ParseException ex)
		{
			return null;
		}

		return date;
	}

	/*-------------------------------------------------------------------------------
	getServiceDueDateCalendar
	---------------------------------------------------------------------------------
	The last oil change date plus the preferred interval in months, or defaultMonths
	when no preference is set.
	----------------------------------------------------------------------------------*/
	public Calendar getServiceDueDateCalendar(int defaultMonths)
	{
		Calendar dueDate;

		dueDate = getLastOilChangeCalendar();

		if (dueDate != null)
		{
			// A preference of 6 moves the date six months on, and 0 falls back to defaultMonths.
			// Calendar keeps the day of month where it can and clamps it otherwise, so the 31st
			// plus one month lands on the last day of a 30-day month.
			dueDate.add(Calendar.MONTH, intervalPreferenceMonths != 0 ? intervalPreferenceMonths : defaultMonths);
		}

		return dueDate;
	}

	/*-------------------------------------------------------------------------------
	getServiceDueByDrivingHabitCalendar
	---------------------------------------------------------------------------------
	The day the preferred interval distance (or defaultDistance) is driven after the
	last oil change at avgDailyTravel a day, or the date by months if that comes
	first or the daily travel isn't known.
	----------------------------------------------------------------------------------*/
	public Calendar getServiceDueByDrivingHabitCalendar(int defaultMonths, int defaultDistance)
	{
		Calendar monthsDate;
		Calendar distanceDate;
		int distance;

		monthsDate = getServiceDueDateCalendar(defaultMonths);

		// Zero travel, which is also what a NULL column reads as, leaves no distance date to
		// compute, so the months date decides alone.
		if (monthsDate == null || avgDailyTravel == 0)
		{
			return monthsDate;
		}

		distance = intervalPreferenceDistance != 0 ? intervalPreferenceDistance : defaultDistance;

		// A fresh parse is needed because monthsDate has already been moved on by months.
		distanceDate = getLastOilChangeCalendar();
		// Days needed to drive the distance, rounded up: 3000 at 100 a day is 30 days, and 3000 at
		// 70 a day is 42.86, so 43.
		distanceDate.add(Calendar.DAY_OF_YEAR, (int)Math.ceil(distance / avgDailyTravel));

		// The earlier date wins, and on the same day monthsDate is returned. At 10 a day, 3000
		// takes 300 days, later than three months, so the months date wins.
		return distanceDate.before(monthsDate) ? distanceDate : monthsDate;
	}
}
