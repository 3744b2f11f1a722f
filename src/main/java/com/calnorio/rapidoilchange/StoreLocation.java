/*
 * One store from the store service's answer, plus the parser that builds such stores from the raw
 * bytes of a JSON array. Coordinates are whole numbers of degrees times 1,000,000 (39.9 becomes
 * 39900000), the unit GeoPoint takes; only the coordinates can be changed after parsing.
 */
package com.calnorio.rapidoilchange;

import com.calnorio.rapidoilchange.EStickerActivity.StatusCodes;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

public class StoreLocation
{
	private String storeName;
	private String storeInfo;
	private String address;
	private String city;
	private String state;
	private String zip;
	private int latitudeE6;
	private int longitudeE6;

	/*-------------------------------------------------------------------------------
	getStoreLocations
	---------------------------------------------------------------------------------
	Reads the store service's answer, a JSON array of stores; a store without
	coordinates gets 0 for them. A malformed answer gives an empty list.
	----------------------------------------------------------------------------------*/
	public static ArrayList<StoreLocation> getStoreLocations(byte[] result, StatusCodes statusCode)
	{
		ArrayList<StoreLocation> storeLocations;
		StoreLocation storeLocation;
		JSONArray stores;
		JSONObject store;

		storeLocations = new ArrayList<StoreLocation>();

		try
		{
			// Decodes with the platform's default charset; a body that is not a JSON array, such
			// as an HTML page, throws JSONException here.
			stores = new JSONArray(new String(result));

			for (int i = 0; i < stores.length(); i++)
			{
				// An element that is not an object throws here, and the catch then empties the
				// list, so one bad element discards every store.
				store = stores.getJSONObject(i);
				storeLocation = new StoreLocation();
				// optString gives an empty string, not null, for a missing key; optInt below gives
				// 0 when a coordinate is missing or not a number.
				storeLocation.storeName = store.optString("storeName");
				storeLocation.storeInfo = store.optString("storeInfo");
				storeLocation.address = store.optString("address");
				storeLocation.city = store.optString("city");
				storeLocation.state = store.optString("state");
				storeLocation.zip = store.optString("zip");
				storeLocation.latitudeE6 = store.optInt("latitudeE6");
				storeLocation.longitudeE6 = store.optInt("longitudeE6");
				storeLocations.add(storeLocation);
			}
		}
		catch (JSONException ex)
		{
			storeLocations.clear();
		}

		return storeLocations;
	}

	public String getStoreName()
	{
		return storeName;
	}

	public String getStoreInfo()
	{
		return storeInfo;
	}

	public String getAddress()
	{
		return address;
	}

	public String getCity()
	{
		return city;
	}

	public String getState()
	{
		return state;
	}

	public String getZip()
	{
		return zip;
	}

	public int getLatitudeE6()
	{
		return latitudeE6;
	}

	public void setLatitudeE6(int latitudeE6)
	{
		this.latitudeE6 = latitudeE6;
	}

	public int getLongitudeE6()
	{
		return longitudeE6;
	}

	public void setLongitudeE6(int longitudeE6)
	{
		this.longitudeE6 = longitudeE6;
	}
}
