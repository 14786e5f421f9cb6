/*
 * Shows one alert through the HTML layout view. The constructor stores the alert and then calls
 * load(), and context() exposes the alert, serialized by Gson, under the "alert" key.
 */
package com.evnodex.android.account.view;

import android.content.Context;

import com.pelmerix.models.Alert;
import com.pelmerix.models.Style;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.evnodex.android.account.ws.AssetService;

public class AlertView extends HtmlLayoutView {

	static final String ALERT = "alert";
	private Alert alert;
	
	public AlertView(Context context, AssetService assetService, Style parent, Alert alert) {
		// No style of its own is passed, only the parent style.
		super(context, assetService, parent, null, ALERT);
		setAlert(alert);
		load();		
	}

	@Override
	protected JsonObject context() {
		JsonObject root = new JsonObject();
		Gson gson = new Gson();
		root.add(ALERT, gson.toJsonTree(getAlert()));
		return root;
	}
	
	public Alert getAlert() {
		return alert;
	}
	
	public void setAlert(Alert alert) {
		this.alert = alert;
	}
}
