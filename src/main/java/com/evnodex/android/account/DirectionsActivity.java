/*
 * Shows directions. The inherited resume fetch loads a Directions object for the asset path.
 * setObject logs its title and replaces the screen with a DirectionsView built from it and the
 * base style.
 */
package com.evnodex.android.account;

import android.util.Log;

import com.pelmerix.models.Directions;
import com.evnodex.android.account.view.DirectionsView;

public class DirectionsActivity extends AssetActivity<Directions> {

	private static final String TAG = "DirectionsActivity";

	public DirectionsActivity() {
		super(Directions.class);
	}

	@Override
	public void setObject(Directions directions) {
		Log.i(TAG, "Loaded directions: " + directions.getTitle());
		DirectionsView directionsView = new DirectionsView(this, this.getAssetService(), this.getBaseStyle(), directions);
		this.setContentView(directionsView);
	}

}
