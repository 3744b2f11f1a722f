/* Stand-in for the Google Maps add-on, which no registry serves: it keeps centre, zoom and overlays, renders nothing. */
package com.google.android.maps;

public class MapController
{
	GeoPoint center;
	int zoom;

	public void animateTo(GeoPoint point)
	{
		center = point;
	}

	public int setZoom(int zoomLevel)
	{
		zoom = zoomLevel;
		return zoom;
	}
}
