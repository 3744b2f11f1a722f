/*
 * Shows a map centred on the device's position and puts a marker on it for each store returned by
 * a web service. onCreate reads the stored app id and sets the zoom and a default centre from
 * resources. It then calls zoomToLocation, which either uses the most accurate cached fix from
 * getLocation or registers _locationListener for GPS updates. That listener moves the map once and
 * unregisters itself through stopLocationUpdates. If location permission is missing, it is
 * requested, and onRequestPermissionsResult retries zoomToLocation when it is granted. Meanwhile
 * PutStoresOnMap fetches and geocodes the stores off the UI thread, and onPostExecute adds one
 * overlay per placed store. onStop cancels that task and onDestroy removes location updates.
 */
package com.calnorio.rapidoilchange;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import com.calnorio.rapidoilchange.EStickerActivity.StatusCodes;
import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapActivity;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.google.android.maps.OverlayItem;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class FindLocation extends MapActivity
{
	/**
	 * Endpoint that PutStoresOnMap posts its form to; the reply body is handed to
	 * StoreLocation.getStoreLocations.
	 */
	private static final String HTTP_GET_STORE_LOCATIONS = "http://www.store-service.example/ESticker/GetStoreLocations";
	
	private LocationListener _locationListener;
	private LocationManager _locationManager;	
	/**
	 * Point the map animates to. It starts at the resource default and is replaced by a fix
	 * converted to microdegrees (degrees times one million).
	 */
	private GeoPoint _geoPoint;
	private MapController _mapController;	
	private MapView _mapView;
	/**
	 * Cached fix chosen by getLocation; it is null when no enabled provider has one.
	 */
	private Location _myLocation;
	private SharedPreferences _preferences;
	/**
	 * Sent with the store request as appUUID; it holds "UNDEFINED" when the preference was never
	 * written.
	 */
	private String _appUUID;
	/**
	 * Passed to requestPermissions and matched in onRequestPermissionsResult, so both places must
	 * use the same value.
	 */
	private static final int PERMISSION_REQUEST_FINE_LOCATION = 2;
	/**
	 * Kept in a field so that onStop can cancel a fetch that is still running.
	 */
	private PutStoresOnMap _putStoresOnMap;	
	
    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.findlocation);
        
	    // Same preferences file that IncomingReceiver and NotifyMe read.
	    _preferences = this.getSharedPreferences("APP_PREFERENCES", Context.MODE_PRIVATE);
	    _appUUID = _preferences.getString("APP_UUID", "UNDEFINED");
        
        _mapView = (MapView) findViewById(R.id.mapview);
    	_mapView.displayZoomControls(true);
    	_mapView.setBuiltInZoomControls(true);    	
        _mapController = _mapView.getController();
        _mapController.setZoom(12);
        // Default centre, read from resources already in microdegrees, so the map has a target
        // even before any fix exists.
        _geoPoint = new GeoPoint(this.getResources().getInteger(R.integer.default_latitudeE6), 
        		this.getResources().getInteger(R.integer.default_longitudeE6));        
                
    	/*-------------------------------------------------------------------------------
	    _locationListener
	    ---------------------------------------------------------------------------------
	    The location listener is used to update data when the location has it. If this
	    is on FindLocation then it uses the _locationListener to zoom into your location.
	    ----------------------------------------------------------------------------------*/  
    	_locationListener = new LocationListener()
        {
	    	@Override
	    	public void onLocationChanged(Location location) 
	    	{
	    		if (location != null)
	    		{
		    		try
		    		{
						double latitude = location.getLatitude();
						double longitude = location.getLongitude();
				    	
						// Casting truncates toward zero, e.g. latitude -33.8688197 becomes
						// -33868819.7 and then -33868819.
						_geoPoint = new GeoPoint(((int)(latitude * 1E6)), ((int)(longitude * 1E6)));	    	
						_mapController.animateTo(_geoPoint);
						_mapView.invalidate();
			
						// Only the first fix is wanted, so updates are removed as soon as the map
						// has moved; otherwise GPS would keep reporting until onDestroy.
						stopLocationUpdates();
		    		}
		    		catch(Exception ex)
					{
		    			ex.getMessage();
					}
	    		}
	    	}
	    	
	    	// These callbacks are required by LocationListener, but nothing here reacts to
	    	// provider or status changes.
	    	@Override
	        public void onProviderDisabled(String provider)
	    	{
	    	}
	
	    	@Override
	        public void onProviderEnabled(String provider)
	    	{
	    	}
	
	    	@Override
	        public void onStatusChanged(String provider, int status, Bundle extras)
	    	{
	    	}
	    };
    	
    	// Runs before the store task starts, so the map is already centred, on a fix or on the
    	// default point, while the stores load.
    	zoomToLocation();        	
    	_mapView.invalidate();    
    			
	    /*-------------------------------------------------------------------------------
		_putStoresOnMap	
	    ---------------------------------------------------------------------------------
		Async task call to the service to get a list of local mechanic
		stores. It's in the background as it's probably going to take a while to access
		the webserver and then gather the locations of stores without GPS info from Google.
		----------------------------------------------------------------------------------*/    	
        _putStoresOnMap = new PutStoresOnMap();
        // Starts doInBackground on a worker thread; it reads no parameters, so a null array is
        // passed.
        _putStoresOnMap.execute((Object[]) null);        				
    }
    
	/*-------------------------------------------------------------------------------
    zoomToLocation
    ---------------------------------------------------------------------------------
    Method to take the current location and zoom the map to it.
    Either uses the location it gets right then, or it requests GPS updates
    to narrow the position. The map is zoomed right then regardless.  
    ----------------------------------------------------------------------------------*/	    
    private void zoomToLocation()
	{    
		int permissionCheck;
		
    	try
		{
			// Checked on every call. Without the permission, getLastKnownLocation and
			// requestLocationUpdates throw SecurityException.
			permissionCheck = ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.ACCESS_FINE_LOCATION);
			
			if (permissionCheck == PackageManager.PERMISSION_GRANTED)
			{
		    	// Kept in a field so stopLocationUpdates can remove the listener later; it stays
		    	// null if permission was never granted.
		    	_locationManager = (LocationManager) getApplicationContext().getSystemService(Context.LOCATION_SERVICE);       
			    
				_myLocation = getLocation();
				
				if (_myLocation != null)
				{
					double latitude = _myLocation.getLatitude();
					double longitude = _myLocation.getLongitude();
			    	
					_geoPoint = new GeoPoint(((int)(latitude * 1E6)), ((int)(longitude * 1E6)));	    	
				}
				else
				{
				    // With no cached fix, GPS updates are requested with zero minimum time and
				    // distance, so the first fix is delivered as soon as it exists; the listener
				    // then moves the map and unregisters.
				    _locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0L, 0.0f, _locationListener);
				}
				
				// Runs in both branches: with a cached fix the map goes there; otherwise it goes
				// to the current _geoPoint (the resource default on the first call) until the
				// listener moves it.
				_mapController.animateTo(_geoPoint);
				_mapView.invalidate();
			}
			else
			{
				// The request is asynchronous; the answer arrives in onRequestPermissionsResult,
				// which calls this method again on a grant.
				ActivityCompat.requestPermissions(this, new String[] {Manifest.permission.ACCESS_FINE_LOCATION}, PERMISSION_REQUEST_FINE_LOCATION);			    
			}
		}
    	catch(Exception ex)
		{
			ex.getMessage();
		}		
	}

	/*-------------------------------------------------------------------------------
    stopLocationUpdates
    ---------------------------------------------------------------------------------
    Method to tell the system to stop sending GPS updates to the listener once a
    location has been received or the screen is closed. 
    ----------------------------------------------------------------------------------*/
    private void stopLocationUpdates()
	{
		int permissionCheck;
		
	    // Still null if zoomToLocation never ran with permission, in which case no listener was
	    // registered and there is nothing to remove.
	    if (_locationManager != null)
	    {
	    	try
			{
				permissionCheck = ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.ACCESS_FINE_LOCATION);
				
				if (permissionCheck == PackageManager.PERMISSION_GRANTED)
				{
					_locationManager.removeUpdates(_locationListener);
				}
			}
	    	catch(Exception ex)
			{
				ex.getMessage();
			}     
	    }  
	}

    /*-------------------------------------------------------------------------------
    getLocation
    ---------------------------------------------------------------------------------
    Get the most accurate last known location from the enabled providers.
    ----------------------------------------------------------------------------------*/  		
	private Location getLocation()
	{	    
	    // Passing true limits the list to providers that are currently enabled.
	    List<String> providers = _locationManager.getProviders(true); 	            			
			
	    Location loc = null;
	    Location bestLoc = null;
			    	    
		for (String provider : providers)
		{
			try
			{
				loc = _locationManager.getLastKnownLocation(provider);
	            
				if (loc != null)
				{
					// Accuracy is a radius in metres, so a smaller value wins, e.g. a network fix
					// of 40 m loses to a GPS fix of 8 m.
					if (bestLoc == null || loc.getAccuracy() < bestLoc.getAccuracy())
					{
						bestLoc = loc;
					}
				}
			}
			catch(SecurityException ex)
			{
				// A provider that refuses access is skipped and the loop goes on with the rest.
				ex.getMessage();
			}
		}
		
		// Null when no provider had a cached fix, which makes zoomToLocation ask for GPS updates.
		return bestLoc;	        
	}
	
	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions [], int [] grantResults)
	{
		switch (requestCode) 
		{
			case PERMISSION_REQUEST_FINE_LOCATION:
				// An empty result array means the request was interrupted; only an explicit grant
				// retries the zoom.
				if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) 
				{
					// Permission Granted
					zoomToLocation(); 
				}
				break;
	
			default:
				break;
		}
	}
		
	@Override
	protected boolean isRouteDisplayed()
	{
		// MapActivity requires this answer; this map never draws a route.
		return false;
	}
    
    @Override
    public void onStop()
    {
        if (_putStoresOnMap != null) 
        {
        	// After cancellation doInBackground returns null at its next isCancelled check, and
        	// onPostExecute is skipped in favour of onCancelled.
        	_putStoresOnMap.cancel(true);
        }

        super.onStop();
    }    
    
    @Override
    public void onDestroy()
    {
        // Removes the listener if it is still registered, e.g. when the screen closes before the
        // first GPS fix arrives.
        stopLocationUpdates();
        super.onDestroy();
    }
    
    /*-------------------------------------------------------------------------------
    PutStoresOnMap
    ---------------------------------------------------------------------------------
    Async task call to the service to get a list of local mechanic stores. It's in the
    background as it's probably going to take a while to access the webserver and then
    gather the locations of stores without GPS info from Google. 
    ----------------------------------------------------------------------------------*/  
    private class PutStoresOnMap extends AsyncTask<Object, Object, ArrayList<StoreLocation>> 
    {       
    	/**
    	 * Posts the form, reads the reply, parses it into stores and geocodes those without
    	 * coordinates. It returns an empty list when no reply was read and null once cancelled.
    	 */
    	@Override
    	protected ArrayList<StoreLocation> doInBackground(Object... params)
    	{
			StatusCodes  statusCode;
			URL url;
			HttpURLConnection conn;
			HashMap<String, String> postDataParams;
			OutputStream os;
			BufferedWriter writer;
			int responseCode;
			BufferedReader br;	
			String response;
			String line; 
			byte [] result;
			
			// Passed to StoreLocation.getStoreLocations together with the reply bytes.
			statusCode = StatusCodes.UNKNOWN;			
			result = null;
			ArrayList<StoreLocation> storeLocations = new ArrayList<StoreLocation> ();        			
			
			try     			
			{
				url = new URL(HTTP_GET_STORE_LOCATIONS);
			
				conn = (HttpURLConnection)url.openConnection();
				// Connecting and reading may each take up to 15 seconds before an IOException ends
				// the attempt.
				conn.setReadTimeout( 15000 );
				conn.setConnectTimeout( 15000 );
				conn.setRequestMethod("POST");
		        conn.setDoInput(true);
		        conn.setDoOutput(true);        
		        
		        postDataParams = new HashMap<String, String> ();
		        
		        // Form fields: the client name from string resources and the app id read in
		        // onCreate.
		        postDataParams.put("appClientName", FindLocation.this.getString(R.string.autopollnet_folder));
		        postDataParams.put("appUUID", _appUUID);
		        		        
		        os = conn.getOutputStream();
		        
		        writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
		        // getPostDataString turns the map into the request body, written as UTF-8.
		        writer.write(EStickerActivity.getPostDataString(postDataParams));
		        
				// The body must be fully written and closed before getResponseCode, which sends
				// the request and waits for the status.
				writer.flush();
				writer.close();
		        os.close();
		        
		        responseCode = conn.getResponseCode();
		        
		        if (responseCode == HttpURLConnection.HTTP_OK) 
		        {                
		            br = new BufferedReader(new InputStreamReader(conn.getInputStream()));        
		            response = "";
		            
		            // Lines are joined without separators, so line breaks in the reply are lost
		            // before parsing.
		            while ((line = br.readLine()) != null) 
		            {
		                response += line;
		            }
		            
		            br.close();
		            // getBytes() uses the platform default charset.
		            result = response.getBytes();		                
		        }
		        else 
		        {                
		        	// On a non-200 status result stays null, so the method returns an empty list
		        	// below.
		        	statusCode = StatusCodes.UNKNOWN_ERROR;				        
		        }
		        
		        conn.disconnect();
			} 
			catch (IOException e) 
			{
				statusCode = StatusCodes.IO_EXCEPTION;
				e.getMessage();
			}	
			catch (Exception e)
			{
				statusCode = StatusCodes.UNKNOWN_ERROR;
				e.getMessage();
			}		            

			// Nothing was read because of an error status or an exception; the empty list makes
			// onPostExecute add no markers.
			if (result == null)
			{
				return storeLocations;
			}
			
			// Checked between each slow stage so that a cancelled task stops early instead of
			// parsing and geocoding.
			if (isCancelled()) 
			{
				return null;
			}
			
			storeLocations = StoreLocation.getStoreLocations(result, statusCode);
			
			if (isCancelled()) 
			{
				return null;
			}
			
			StoreLocation storeLocation;
			Geocoder geoCoder;    			        					
			List<Address> foundAddresses;			

			for (int i = 0; i < storeLocations.size(); i++)
			{
				storeLocation = storeLocations.get(i);
				
				// A zero latitude or longitude means "unknown" here. Such stores are looked up by
				// a string of the form "address,city,state zip".
				if (storeLocation.getLatitudeE6() == 0 || storeLocation.getLongitudeE6() == 0)
				{
					geoCoder = new Geocoder(FindLocation.this, Locale.getDefault());
					
					try 
					{
						// At most five matches are requested, and only the first one is used.
						foundAddresses = geoCoder.getFromLocationName(storeLocation.getAddress() + "," + 
								storeLocation.getCity() + "," + storeLocation.getState() + " " + storeLocation.getZip(), 5);
					
						if (foundAddresses.size() > 0)
						{
							storeLocation.setLatitudeE6((int)(foundAddresses.get(0).getLatitude() * 1E6));
							storeLocation.setLongitudeE6((int)(foundAddresses.get(0).getLongitude() * 1E6));
						}
					} 
					catch (IOException e) 
					{
						// A failed lookup leaves both coordinates at zero, so onPostExecute skips
						// that store.
						statusCode = StatusCodes.IO_EXCEPTION;
						e.getMessage();
					}
				}
			}                
			
			if (isCancelled()) 
			{
				return null;
			}
			
    		return storeLocations;
    	}
    	
    	/**
    	 * Runs on the UI thread, and only if the task was not cancelled.
    	 */
    	@Override
		protected void onPostExecute(ArrayList<StoreLocation> storeLocations) 
		{			
			StoreLocation storeLocation;
			List<Overlay> mapOverlays;
			StoreLocationItemizedOverlay itemizedOverlay;
			Drawable drawable;
			GeoPoint point;
			OverlayItem overlayItem;
			
			for (int i = 0; i < storeLocations.size(); i++)
			{
				storeLocation = storeLocations.get(i);

				// Stores that are still unplaced are left off the map.
				if (storeLocation.getLatitudeE6() != 0 && storeLocation.getLongitudeE6() != 0)
				{
					mapOverlays = _mapView.getOverlays();        				
					drawable = FindLocation.this.getResources().getDrawable(R.drawable.location_icon); 
					// Each store gets its own overlay holding a single item, and its StoreLocation
					// is passed to that overlay.
					itemizedOverlay = new StoreLocationItemizedOverlay(drawable, FindLocation.this, storeLocation);
					point = new GeoPoint(storeLocation.getLatitudeE6(), storeLocation.getLongitudeE6());	                	
					overlayItem = new OverlayItem(point, storeLocation.getStoreName(), storeLocation.getStoreInfo());   
					itemizedOverlay.addOverlay(overlayItem);    
					mapOverlays.add(itemizedOverlay);
				}
			}
			
			// Redraws once after all overlays are added.
			_mapView.invalidate();
		}
		
		@Override
		protected void onCancelled() 
		{
			super.onCancelled();
		}    	
    }     	
}
