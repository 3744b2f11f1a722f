/*
 * Robolectric tests of the loyalty dialog opened by the main screen's loyalty button: the vehicle
 * named by the appVIN extra fills the dialog's lines, and with no vehicle stored the dialog is
 * gone at once. Rows are written through NotifyMeTest.storeVehicle.
 */
package com.calnorio.rapidoilchange;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class LoyaltyProgramTest
{
	private static Dialog showLoyaltyProgram(String appVIN)
	{
		EStickerActivity activity;
		LoyaltyProgram loyaltyProgram;

		activity = Robolectric.buildActivity(EStickerActivity.class, new Intent().putExtra("appVIN", appVIN)).setup().get();
		activity.findViewById(R.id.loyaltyButton).performClick();
		// Showing a DialogFragment commits a fragment transaction that runs later on the main
		// thread; idling the looper runs it, so findFragmentByTag can then find the fragment.
		ShadowLooper.idleMainLooper();

		loyaltyProgram = (LoyaltyProgram)activity.getSupportFragmentManager().findFragmentByTag("loyalty");
		return loyaltyProgram == null ? null : loyaltyProgram.getDialog();
	}

	private static String text(Dialog dialog, int id)
	{
		TextView view;

		view = (TextView)dialog.findViewById(id);
		// A line that is not visible gives null, so a null result means the line is hidden.
		return view.getVisibility() == View.VISIBLE ? view.getText().toString() : null;
	}

	@Test
	public void showsTheProgrammeOfTheVehicleNamedByTheReminder()
	{
		Dialog dialog;

		// VIN1 goes in first, so it would be shown if the appVIN match failed.
		NotifyMeTest.storeVehicle("vehicleID", "VIN1", "loyaltyDescription", "Other programme");
		NotifyMeTest.storeVehicle("vehicleID", "VIN2", "loyaltyDescription", "Oil Club", "loyaltyExpiration", "12/31/2027",
				"loyaltyPoints", "120", "loyaltyGoal", "200", "loyaltyReward", "A free oil change", "loyaltyLastRewardDate", "",
				"trackPoints", "1");

		dialog = showLoyaltyProgram("VIN2");

		assertTrue(dialog.isShowing());
		assertEquals("Oil Club", text(dialog, R.id.loyaltyProgramNameTextView));
		assertEquals("Expires: 12/31/2027", text(dialog, R.id.loyaltyExpirationTextView));
		assertEquals("Points: 120", text(dialog, R.id.loyaltyPointsTextView));
		// A goal of 200 minus 120 points leaves 80.
		assertEquals("Next reward in: 80 points", text(dialog, R.id.loyaltyNextRewardTextView));
		// The empty last-reward date hides that line.
		assertEquals(null, text(dialog, R.id.loyaltyLastRewardTextView));
		assertEquals("Reward: A free oil change", text(dialog, R.id.loyaltyRewardTextView));

		dialog.findViewById(R.id.loyaltyCloseButton).performClick();
		ShadowLooper.idleMainLooper();
		assertFalse(dialog.isShowing());
	}

	@Test
	public void closesAtOnceWithNoVehicleStored()
	{
		// appVIN is null and the table is empty.
		assertNull(showLoyaltyProgram(null));
	}
}
