/*
 * Runs the app once end to end under Robolectric and prints what each step shows instead of
 * asserting. It finds the launcher activity through the package manager and clicks three of its
 * buttons. It then loads the store map through FindLocationTest.showStores and taps the first
 * marker of each overlay.
 */
package com.calnorio.rapidoilchange;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.widget.Button;

import com.google.android.maps.MapView;
import com.google.android.maps.OverlayItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import storeservice.StoreService;

/* The app's start under Robolectric, its host here; not a test (Surefire runs it when the README's start command names it).
   It starts the store service stand-in, opens the launcher activity that the manifest names, presses its buttons and prints what they open. */
@RunWith(RobolectricTestRunner.class)
public class StartApp
{
	@Test
	public void start() throws Exception
	{
		Context context;
		Intent launch;
		Activity main;
		Intent opened;
		MapView mapView;
		OverlayItem item;
		AlertDialog dialog;

		StoreService.start();
		context = RuntimeEnvironment.getApplication();
		launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		// Passing launch to buildActivity hands the activity the launcher intent; asSubclass fails
		// if the named class is not an Activity.
		main = Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
		System.out.println("Started " + main.getLocalClassName());

		for (int id : new int[] {R.id.findLocationButton, R.id.loyaltyButton, R.id.shareAppButton})
		{
			main.findViewById(id).performClick();
			ShadowLooper.idleMainLooper();
			// The loyalty button shows a dialog fragment and starts no activity, so this is null
			// for it.
			opened = shadowOf(main).getNextStartedActivity();
			System.out.println(((Button)main.findViewById(id)).getText() + " opens "
					+ (opened != null ? opened.getComponent().getShortClassName() : "the LoyaltyProgram dialog (it closes at once while no vehicle is stored)"));
		}

		// Builds a new FindLocation, since the intent started above was only recorded, not run.
		mapView = FindLocationTest.showStores();

		for (int i = 0; i < mapView.getOverlays().size(); i++)
		{
			item = ((StoreLocationItemizedOverlay)mapView.getOverlays().get(i)).createItem(0);
			mapView.getOverlays().get(i).onTap(item.getPoint(), mapView);
			dialog = ShadowAlertDialog.getLatestAlertDialog();
			// Newlines in the message become slashes, keeping one line per marker.
			System.out.println("Marker at " + item.getPoint().getLatitudeE6() + ", " + item.getPoint().getLongitudeE6()
					+ "; a tap shows: " + shadowOf(dialog).getTitle() + " / " + shadowOf(dialog).getMessage().toString().replace("\n", " / "));
		}
	}
}
