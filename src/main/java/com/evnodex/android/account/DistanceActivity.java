/*
 * Shows a distance. The inherited resume fetch loads a Distance object for the asset path.
 * setObject logs its title and replaces the screen with a DistanceView built from it and the base
 * style.
 */
package com.evnodex.android.account;

import android.util.Log;

import com.pelmerix.models.Distance;
import com.evnodex.android.account.view.DistanceView;

public class DistanceActivity extends AssetActivity<Distance> {

	private static final String TAG = "DistanceActivity";

	public DistanceActivity() {
		super(Distance.class);
	}

	@Override
	public void setObject(Distance distances) {
		Log.i(TAG, "Loaded distances: " + distances.getTitle());
		DistanceView distancesView = new DistanceView(this, this.getAssetService(), this.getBaseStyle(), distances);
		this.setContentView(distancesView);
	}

}
