/*
 * Lists deals: the inherited resume fetch loads Deals for the asset path, and setObject turns the
 * result into a DealsView.
 */
package com.evnodex.android.account;

import com.pelmerix.models.Deals;
import com.evnodex.android.account.view.DealsView;

public class DealsActivity extends AssetActivity<Deals>{

	public DealsActivity() {
		super(Deals.class);
	}

	@Override
	public void setObject(Deals object) {
		DealsView dealsView = new DealsView(this, this.getAssetService(), object, this.getBaseStyle());
		this.setContentView(dealsView);
	}


}
