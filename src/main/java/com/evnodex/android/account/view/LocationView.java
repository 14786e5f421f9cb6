/*
 * Renders one Location through HtmlLayoutView under the "location" name. The location's image is
 * the only image asset, and the location itself is serialised as JSON under "location" for the
 * template context.
 */
package com.evnodex.android.account.view;

import android.content.Context;

import com.pelmerix.models.Location;
import com.pelmerix.models.Style;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.evnodex.android.account.ws.AssetService;

import java.util.Collections;
import java.util.List;

public class LocationView extends HtmlLayoutView {
	static final String LOCATION = "location";
	
	private Location location;
	
	public LocationView(Context context, AssetService assetService, Style baseStyle, Location location) {
		super(context, assetService, baseStyle, location.getStyle(), LOCATION);
		// The location is stored before load() because the hooks below read it. The superclass
		// constructor runs before this field is set.
		setLocation(location);
		load();
	}
	
	
	/**
	 * Returns the location's image as the single asset, or an empty list when it has none.
	 */
	protected List<String> imageAssets() {
		if(getLocation().getImage() != null) {
			return Collections.singletonList(getLocation().getImage());			
		} else {
			return Collections.emptyList();
		}
	}

	protected JsonObject context() {
		JsonObject obj = new JsonObject();
		Gson gson = new Gson();
		obj.add(LOCATION, gson.toJsonTree(getLocation()));
		return obj;
	}
	
	public Location getLocation() {
		return location;
	}
	public void setLocation(Location location) {
		this.location = location;
	}	
}
