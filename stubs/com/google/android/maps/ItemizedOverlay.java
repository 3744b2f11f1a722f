/* Stand-in for the Google Maps add-on, which no registry serves: it keeps centre, zoom and overlays, renders nothing. */
package com.google.android.maps;

import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.List;

public abstract class ItemizedOverlay<Item extends OverlayItem> extends Overlay
{
	private final List<Item> items = new ArrayList<Item>();

	public ItemizedOverlay(Drawable defaultMarker)
	{
	}

	protected abstract Item createItem(int i);

	public abstract int size();

	protected final void populate()
	{
		items.clear();

		for (int i = 0; i < size(); i++)
		{
			items.add(createItem(i));
		}
	}

	protected boolean onTap(int index)
	{
		return false;
	}

	@Override
	public boolean onTap(GeoPoint p, MapView mapView)
	{
		GeoPoint point;

		for (int i = 0; i < items.size(); i++)
		{
			point = items.get(i).getPoint();

			// Matches only exact item coordinates, whereas the Maps add-on hit-tests each marker's
			// drawn area.
			if (point.getLatitudeE6() == p.getLatitudeE6() && point.getLongitudeE6() == p.getLongitudeE6())
			{
				return onTap(i);
			}
		}

		return false;
	}
}
