/*
 * Shows distance information through the HTML layout view, working like the directions view.
 * Location assets come from the distance model, and context() adds the model under "distance" and
 * the device's last known position under "location" when any enabled provider has one.
 */
package com.evnodex.android.account.view;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.pelmerix.models.Distance;
import com.pelmerix.models.LatLong;
import com.pelmerix.models.Style;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.evnodex.android.account.ws.AssetService;

import java.util.ArrayList;
import java.util.List;

public class DistanceView extends HtmlLayoutView {
	static final String LOCATION = "location";
	static final String DISTANCE = "distance";
	private Distance distances;

	/**
	 * Leaves the model unset, so jsonAssets and context() need setDistances to have been called
	 * first.
	 */
	public DistanceView(Context context) {
		super(context);
	}

	public DistanceView(Context context, AssetService assetService, Style parent, Distance distance) {
		super(context, assetService, parent, distance.getStyle(), DISTANCE);
		setDistances(distance);
		load();
	}
	
	@Override
	protected List<String> jsonAssets() {
		List<String> assets = new ArrayList<String>();
		for (String location : getDistances().getLocations()) {
			assets.add(location);
		}
		return assets;
	}
	
	@Override
	protected JsonObject context() {
		JsonObject result = new JsonObject();
		
		Gson gson = new Gson();
		result.add(DISTANCE, gson.toJsonTree(getDistances()));

		// Unlike the directions view, this asks the location service without first checking for a
		// location hardware feature. With no enabled provider or no stored fix, the location key
		// is simply omitted.
		LocationManager locationManager = (LocationManager)getContext().getSystemService(Context.LOCATION_SERVICE);
		List<String> providers = locationManager.getProviders(true);
		Location bestLocation = null;
		for (String provider : providers) {
			bestLocation = locationManager.getLastKnownLocation(provider);
			if (bestLocation != null) {
				break;
			}
		}
		if (bestLocation != null) {
            LatLong myLatLong = new LatLong();
            myLatLong.setLatitude((float)bestLocation.getLatitude());
            myLatLong.setLongitude((float)bestLocation.getLongitude());
            result.add(LOCATION, gson.toJsonTree(myLatLong));
		}
		return result;

	}

	public Distance getDistances() {
		return distances;
	}

	public void setDistances(Distance distances) {
		this.distances = distances;
	}
	
}
