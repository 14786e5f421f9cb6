/*
 * Shows one deal through the HTML layout view. The page gets the deal as JSON under "deal" and,
 * when the deal has an image id, a resized image URL under "image".
 */
package com.evnodex.android.account.view;

import android.content.Context;

import com.pelmerix.models.Deal;
import com.pelmerix.models.Style;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.evnodex.android.account.ws.AssetService;

public class DealView extends HtmlLayoutView {

	static final String IMAGE = "image";
	static final String DEAL = "deal";
	private Deal deal;
	
	public DealView(Context context, AssetService assetService, Style parent, Deal deal) {
		super(context, assetService, parent, null, DEAL);
		setDeal(deal);
		load();		
	}

	@Override
	protected JsonObject context() {
		JsonObject root = new JsonObject();
		Gson gson = new Gson();
		root.add(DEAL, gson.toJsonTree(getDeal()));
		
		if (getDeal().getImageId() != null) {
			// The URL is the account service's base URL plus the image path for a 320 by 480
			// rendition; for image id "42" it ends in
			// "/images/id/42/resized/width/320/height/480".
			String imageUrl =  getAssetService().getConfig().getAccountUrl() + "/images/id/" + getDeal().getImageId() + "/resized/width/320/height/480";
			root.add(IMAGE, new JsonPrimitive(imageUrl));
		}
		
		return root;
	}
	
	public Deal getDeal() {
		return deal;
	}
	
	public void setDeal(Deal deal) {
		this.deal = deal;
	}
}
