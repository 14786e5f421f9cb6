/*
 * Shows a single alert. When the screen starts, it takes the current install and user ids from the
 * shared identity service and builds the alert's resource path from them and the asset id. It then
 * fetches an Alert directly through the account service. On success, GetAlertHandler replaces the
 * content with an AlertView; failures go to the inherited failure handler.
 */
package com.evnodex.android.account;

import android.util.Log;

import com.pelmerix.models.Alert;
import com.evnodex.android.account.model.Identity;
import com.evnodex.android.account.view.AlertView;
import com.evnodex.android.account.ws.BasicFailureHandler;
import com.evnodex.android.account.ws.GetHandler;
import com.evnodex.android.account.ws.IdentityService;

public class AlertActivity extends BaseAssetActivity {

	@SuppressWarnings("unused")
	private static final String TAG = "AlertActivity";
	private IdentityService identityService;

	/**
	 * Example: install "i1", user "u1" and alert "a7" give
	 * /alerts/installs/id/i1/users/id/u1/alerts/id/a7. The ids are joined as they are, without
	 * escaping.
	 */
	private String alertUrl(String installId, String userId, String alertId) {
		return "/alerts/installs/id/" + installId + "/users/id/" + userId
				+ "/alerts/id/" + alertId;
	}

	@Override
	protected void onStart() {
		super.onStart();
		this.setIdentityService(IdentityService.sharedIdentityService());
		// This needs a non-null identity from the shared service. Because it runs on each start,
		// returning to the screen fetches the alert again.
		Identity identity = this.getIdentityService().getIdentity();
		this.getAssetService().getAccountService()
			.get(alertUrl(identity.getInstallId(), identity.getUserId(), this.getAsset()),
				Alert.class,
				new GetAlertHandler());
	}
	
	class GetAlertHandler extends BasicFailureHandler implements GetHandler<Alert> {

		public void success(String resourcePath, Alert alert) {
			Log.i(TAG, "Got Alert: " + alert.getTitle());
			AlertView alertView = new AlertView(AlertActivity.this,
					AlertActivity.this.getAssetService(),
					AlertActivity.this.getBaseStyle(), alert);
			AlertActivity.this.setContentView(alertView);
		}
		

	}

	public IdentityService getIdentityService() {
		return identityService;
	}

	public void setIdentityService(IdentityService identityService) {
		this.identityService = identityService;
	}

}
