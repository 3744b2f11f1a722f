/* Stand-in for the Google Maps add-on, which no registry serves: it keeps centre, zoom and overlays, renders nothing. */
package com.google.android.maps;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class MapView extends View
{
	private final MapController controller = new MapController();
	private final List<Overlay> overlays = new ArrayList<Overlay>();

	public MapView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public void displayZoomControls(boolean takeFocus)
	{
	}

	public void setBuiltInZoomControls(boolean on)
	{
	}

	public MapController getController()
	{
		return controller;
	}

	public GeoPoint getMapCenter()
	{
		return controller.center;
	}

	public int getZoomLevel()
	{
		return controller.zoom;
	}

	public List<Overlay> getOverlays()
	{
		return overlays;
	}
}
