/*
 * Lists alerts: the inherited resume fetch loads Alerts for the asset path, and setObject turns
 * the result into an AlertsView.
 */
package com.evnodex.android.account;

import com.pelmerix.models.Alerts;
import com.evnodex.android.account.view.AlertsView;

public class AlertsActivity extends AssetActivity<Alerts>{

	public AlertsActivity() {
		super(Alerts.class);
	}

	@Override
	public void setObject(Alerts object) {
		AlertsView alertsView = new AlertsView(this, this.getAssetService(), object, this.getBaseStyle());
		this.setContentView(alertsView);
	}


}
