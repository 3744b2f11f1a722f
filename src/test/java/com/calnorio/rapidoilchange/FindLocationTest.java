/*
 * Robolectric tests of the store finder: the markers FindLocation draws from StoreService's
 * answer, how StoreLocation parses good and bad answers, and how location updates follow the
 * activity's lifecycle once fine-location permission is granted. showStores is shared with
 * StartApp.
 */
package com.calnorio.rapidoilchange;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.calnorio.rapidoilchange.EStickerActivity.StatusCodes;
import com.google.android.maps.MapView;
import com.google.android.maps.OverlayItem;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;

import storeservice.StoreService;

@RunWith(RobolectricTestRunner.class)
public class FindLocationTest
{
	@BeforeClass
	public static void startStoreService() throws Exception
	{
		// Runs once before the class's tests, so the service is up before any FindLocation asks it
		// for stores.
		StoreService.start();
	}

	/* Starts FindLocation and waits until the store service's stores are on its map. */
	static MapView showStores() throws InterruptedException
	{
		MapView mapView;

		mapView = (MapView)Robolectric.buildActivity(FindLocation.class).setup().get().findViewById(R.id.mapview);

		// Polls every 100 ms for at most 600 rounds, about a minute. idleMainLooper runs the
		// main-thread work queued meanwhile; without it, overlays added from posted work never
		// appear. A timeout still returns the map, and the size check then fails.
		for (int i = 0; i < 600 && mapView.getOverlays().isEmpty(); i++)
		{
			Thread.sleep(100);
			ShadowLooper.idleMainLooper();
		}

		return mapView;
	}

	@Test
	public void marksTheLocatedStoresAndShowsATappedOne() throws Exception
	{
		MapView mapView;
		OverlayItem item;
		AlertDialog dialog;

		mapView = showStores();

		assertEquals(2, mapView.getOverlays().size());
		// createItem is protected and reachable here because the test shares the package; the
		// overlay at index 1 is read as the store layer.
		item = ((StoreLocationItemizedOverlay)mapView.getOverlays().get(1)).createItem(0);
		assertEquals("Rapid Oil Change Northside", item.getTitle());
		assertEquals("Open 8-6, closed Sundays", item.getSnippet());

		// Taps at the item's own point, which ItemizedOverlay matches to index 0 and passes to
		// StoreLocationItemizedOverlay.onTap.
		mapView.getOverlays().get(1).onTap(item.getPoint(), mapView);
		dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Rapid Oil Change Northside", shadowOf(dialog).getTitle().toString());
		assertEquals("Open 8-6, closed Sundays\n4500 College Ave\nIndianapolis, IN 46205", shadowOf(dialog).getMessage().toString());
	}

	@Test
	public void readsTheAnswerIntoStoresAndABadAnswerIntoNone()
	{
		ArrayList<StoreLocation> stores;

		// The second store has no coordinates, so its latitude reads 0; the status argument only
		// fills the parameter.
		stores = StoreLocation.getStoreLocations(("[{\"storeName\":\"A\",\"city\":\"Carmel\",\"latitudeE6\":1,\"longitudeE6\":2},"
				+ "{\"storeName\":\"B\",\"zip\":\"46204\"}]").getBytes(), StatusCodes.UNKNOWN);
		assertEquals(2, stores.size());
		assertEquals("Carmel", stores.get(0).getCity());
		assertEquals(2, stores.get(0).getLongitudeE6());
		assertEquals("46204", stores.get(1).getZip());
		assertEquals(0, stores.get(1).getLatitudeE6());

		assertEquals(0, StoreLocation.getStoreLocations("<html>Not found</html>".getBytes(), StatusCodes.UNKNOWN).size());
	}

	@Test
	public void withLocationPermissionFollowsGpsUntilClosedOrCentresOnTheLastKnownFix()
	{
		Location fix;
		LocationManager locationManager;
		ActivityController<FindLocation> controller;

		locationManager = (LocationManager)RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		// The permission is granted before setup, so the activity finds it when it starts.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);

		controller = Robolectric.buildActivity(FindLocation.class).setup();
		// One listener while running and none after destroy shows that the activity removes what
		// it registered.
		assertEquals(1, shadowOf(locationManager).getLocationUpdateListeners().size());
		controller.pause().stop().destroy();
		assertEquals(0, shadowOf(locationManager).getLocationUpdateListeners().size());

		fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(39.9);
		fix.setLongitude(-86.2);
		shadowOf(locationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);

		// With a last GPS fix stored, the map centres on it: 39.9 degrees becomes 39900000.
		controller = Robolectric.buildActivity(FindLocation.class).setup();

		assertEquals(39900000, ((MapView)controller.get().findViewById(R.id.mapview)).getMapCenter().getLatitudeE6());
		controller.stop();
	}
}
