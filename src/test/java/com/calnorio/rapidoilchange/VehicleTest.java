/*
 * Plain JUnit checks of Vehicle's due dates for one fixed last oil change, varying only daily
 * travel and interval preferences. Results are formatted the MM/dd/yyyy way Vehicle parses.
 */
package com.calnorio.rapidoilchange;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class VehicleTest
{
	private static Vehicle vehicle(double avgDailyTravel, int intervalPreferenceMonths, int intervalPreferenceDistance)
	{
		return new Vehicle("VIN", "2020", "Honda", "Civic", avgDailyTravel, "01/15/2026", 0, "5W-30",
				intervalPreferenceMonths, intervalPreferenceDistance, null, null, null, null, null, null, null, 0);
	}

	private static String date(Calendar calendar)
	{
		return new SimpleDateFormat("MM/dd/yyyy", Locale.US).format(calendar.getTime());
	}

	@Test
	public void dueByMonthsTakesThePreferenceElseTheDefault()
	{
		// A preference of 6 months wins; with 0, the default of 3 applies.
		assertEquals("07/15/2026", date(vehicle(0, 6, 0).getServiceDueDateCalendar(3)));
		assertEquals("04/15/2026", date(vehicle(0, 0, 0).getServiceDueDateCalendar(3)));
	}

	@Test
	public void dueByDrivingHabitIsTheSoonerOfDistanceAndMonths()
	{
		// 3000 at 100 a day is 30 days, sooner than three months; a preference of 1000 makes it 10
		// days.
		assertEquals("02/14/2026", date(vehicle(100, 0, 0).getServiceDueByDrivingHabitCalendar(3, 3000)));
		assertEquals("01/25/2026", date(vehicle(100, 0, 1000).getServiceDueByDrivingHabitCalendar(3, 3000)));
		// At 10 a day it takes 300 days, so the months date wins; zero travel skips distance
		// entirely.
		assertEquals("04/15/2026", date(vehicle(10, 0, 0).getServiceDueByDrivingHabitCalendar(3, 3000)));
		assertEquals("04/15/2026", date(vehicle(0, 0, 0).getServiceDueByDrivingHabitCalendar(3, 3000)));
	}
}
