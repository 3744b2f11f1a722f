/*
 * Robolectric test that the main screen's find-location and share buttons start FindLocation and
 * ShareApp, and that ShareApp shows its share text as the first child of its content view.
 */
package com.calnorio.rapidoilchange;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EStickerActivityTest
{
	@Test
	public void buttonsOpenFindLocationAndShareApp()
	{
		EStickerActivity activity;
		Intent shareIntent;
		ShareApp shareApp;

		activity = Robolectric.buildActivity(EStickerActivity.class).setup().get();

		activity.findViewById(R.id.findLocationButton).performClick();
		// getNextStartedActivity removes the intent it returns, so each check sees the intent of
		// the click just before it.
		assertEquals(FindLocation.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

		activity.findViewById(R.id.shareAppButton).performClick();
		shareIntent = shadowOf(activity).getNextStartedActivity();
		assertEquals(ShareApp.class.getName(), shareIntent.getComponent().getClassName());

		// Starting ShareApp with the captured intent runs it as the click would.
		shareApp = Robolectric.buildActivity(ShareApp.class, shareIntent).setup().get();
		assertEquals(shareApp.getString(R.string.share_app_text),
				((TextView)((ViewGroup)shareApp.findViewById(android.R.id.content)).getChildAt(0)).getText().toString());
	}
}
