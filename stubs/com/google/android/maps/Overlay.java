/* Stand-in for the Google Maps add-on, which no registry serves: it keeps centre, zoom and overlays, renders nothing. */
package com.google.android.maps;

public abstract class Overlay
{
	/* A tap on the map at point p; true when an overlay took it. */
	public boolean onTap(GeoPoint p, MapView mapView)
	{
		return false;
	}
}
