/*
 * Shows a single deal. When the screen starts, it takes the current install and user ids from the
 * shared identity service and builds the deal's resource path from them and the asset id. It then
 * fetches a Deal directly through the account service. On success, GetDealHandler replaces the
 * content with a DealView; failures go to the inherited failure handler.
 */
package com.evnodex.android.account;

import android.util.Log;

import com.pelmerix.models.Deal;
import com.evnodex.android.account.model.Identity;
import com.evnodex.android.account.view.DealView;
import com.evnodex.android.account.ws.BasicFailureHandler;
import com.evnodex.android.account.ws.GetHandler;
import com.evnodex.android.account.ws.IdentityService;

public class DealActivity extends BaseAssetActivity {

	@SuppressWarnings("unused")
	private static final String TAG = "DealActivity";
	private IdentityService identityService;

	/**
	 * Example: install "i1", user "u1" and deal "d3" give
	 * /deals/installs/id/i1/users/id/u1/deals/id/d3. The ids are joined as they are, without
	 * escaping.
	 */
	private String dealUrl(String installId, String userId, String dealId) {
		return "/deals/installs/id/" + installId + "/users/id/" + userId
				+ "/deals/id/" + dealId;
	}

	@Override
	protected void onStart() {
		super.onStart();
		this.setIdentityService(IdentityService.sharedIdentityService());
		// This needs a non-null identity from the shared service. Because it runs on each start,
		// the deal is fetched again.
		Identity identity = this.getIdentityService().getIdentity();
		this.getAssetService().getAccountService()
			.get(dealUrl(identity.getInstallId(), identity.getUserId(), this.getAsset()),
				Deal.class,
				new GetDealHandler());
	}
	
	class GetDealHandler extends BasicFailureHandler implements GetHandler<Deal> {

		public void success(String resourcePath, Deal deal) {
			Log.i(TAG, "Got Deal: " + deal.getTitle());
			DealView dealView = new DealView(DealActivity.this,
					DealActivity.this.getAssetService(),
					DealActivity.this.getBaseStyle(), deal);
			DealActivity.this.setContentView(dealView);
		}
		

	}

	public IdentityService getIdentityService() {
		return identityService;
	}

	public void setIdentityService(IdentityService identityService) {
		this.identityService = identityService;
	}

}
