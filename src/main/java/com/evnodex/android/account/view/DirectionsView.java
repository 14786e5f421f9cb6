/*
 * Shows directions through the HTML layout view, passing the directions' own style to the parent
 * view. jsonAssets names the directions' location assets. context() gives the page the directions
 * under "directions" and, when a fix is known, the device's position under "location".
 */
package com.evnodex.android.account.view;

import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;

import com.pelmerix.models.Directions;
import com.pelmerix.models.LatLong;
import com.pelmerix.models.Style;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.evnodex.android.account.ws.AssetService;

import java.util.ArrayList;
import java.util.List;

public class DirectionsView extends HtmlLayoutView {

	static final String LOCATION = "location";
	static final String DIRECTIONS = "directions";
	private Directions directions;
		
	private DirectionsView(Context context) {
		super(context, null, null, null, DIRECTIONS);
	}
	
	public DirectionsView(Context context, AssetService assetService, Style parent, Directions directions) {
		super(context, assetService, parent, directions.getStyle(), DIRECTIONS);
		setDirections(directions);
		load();
	}
	
	@Override
	protected List<String> jsonAssets() {
		List<String> assets = new ArrayList<String>();
		for (String location : getDirections().getLocations()) {
			assets.add(location);
		}
		return assets;
	}
	
	@Override
	protected JsonObject context() {
		JsonObject result = new JsonObject();
		
		Gson gson = new Gson();
		result.add(DIRECTIONS, gson.toJsonTree(getDirections()));
		Location bestLocation = null;
		// The position lookup runs only on devices that report a location feature; otherwise the
		// location key is left out.
		if (getContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_LOCATION)) {
			LocationManager locationManager = (LocationManager)getContext().getSystemService(Context.LOCATION_SERVICE);
			List<String> providers = locationManager.getProviders(true);
			// Takes the first enabled provider that has a last known fix, in the order
			// getProviders returns them; no fresh fix is requested.
			for (String provider : providers) {
				bestLocation = locationManager.getLastKnownLocation(provider);
				if (bestLocation != null) {
					break;
				}				
			}
		}
		if (bestLocation != null) {
            LatLong myLatLong = new LatLong();
            // Coordinates are narrowed from double to float for the LatLong model, which keeps
            // about seven significant digits.
            myLatLong.setLatitude((float)bestLocation.getLatitude());
            myLatLong.setLongitude((float)bestLocation.getLongitude());
            result.add(LOCATION, gson.toJsonTree(myLatLong));
		}
		return result;
	}
	
	public Directions getDirections() {
		return directions;
	}
	
	public void setDirections(Directions directions) {
		this.directions = directions;
	}	
}
