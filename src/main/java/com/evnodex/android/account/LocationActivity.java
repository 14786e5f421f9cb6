/*
 * Shows a location. The inherited resume fetch loads a Location for the asset path. setObject logs
 * its title and replaces the screen with a LocationView built from it and the base style.
 */
package com.evnodex.android.account;

import android.util.Log;

import com.pelmerix.models.Location;
import com.evnodex.android.account.view.LocationView;

public class LocationActivity extends AssetActivity<Location> {

	private static final String TAG = "LocationActivity";

	public LocationActivity() {
		super(Location.class);
	}

	@Override
	public void setObject(Location location) {
		Log.i(TAG, "Loaded location: " + location.getTitle());
		LocationView locationView = new LocationView(this, this.getAssetService(), this.getBaseStyle(), location);
		this.setContentView(locationView);
	}

}
