/*
 * Map layer of tappable markers tied to one store: items enter through addOverlay and the base
 * ItemizedOverlay reads them back through size and createItem. A tap shows a dialog titled with
 * the tapped item's title; its text is the item's snippet followed by the address of the store
 * given to the constructor, so every item in one layer shows that store's address.
 */
package com.calnorio.rapidoilchange;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.drawable.Drawable;

import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.OverlayItem;

import java.util.ArrayList;

public class StoreLocationItemizedOverlay extends ItemizedOverlay<OverlayItem>
{
	private ArrayList<OverlayItem> _overlays = new ArrayList<OverlayItem>();
	private Context _context;
	private StoreLocation _storeLocation;

	public StoreLocationItemizedOverlay(Drawable defaultMarker, Context context, StoreLocation storeLocation)
	{
		super(defaultMarker);
		_context = context;
		_storeLocation = storeLocation;
	}

	public void addOverlay(OverlayItem overlay)
	{
		_overlays.add(overlay);
		// The base class reads items only when populate runs, so populate must follow each add.
		populate();
	}

	@Override
	protected OverlayItem createItem(int i)
	{
		return _overlays.get(i);
	}

	@Override
	public int size()
	{
		return _overlays.size();
	}

	/*-------------------------------------------------------------------------------
	onTap
	---------------------------------------------------------------------------------
	A tap on the store's marker shows its name, its info and its address.
	----------------------------------------------------------------------------------*/
	@Override
	protected boolean onTap(int index)
	{
		OverlayItem item;
		AlertDialog.Builder dialog;

		item = _overlays.get(index);

		dialog = new AlertDialog.Builder(_context);
		dialog.setTitle(item.getTitle());
		dialog.setMessage(item.getSnippet() + "\n" + _storeLocation.getAddress() + "\n"
				+ _storeLocation.getCity() + ", " + _storeLocation.getState() + " " + _storeLocation.getZip());
		dialog.show();

		return true;
	}
}
