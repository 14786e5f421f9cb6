/*
 * Shows a server-defined layout through the HTML layout view. It passes the layout's own type
 * where other views pass a fixed name, and exposes the whole layout as JSON under "layout".
 */
package com.evnodex.android.account.view;

import android.content.Context;

import com.pelmerix.models.DynamicAsset;
import com.pelmerix.models.DynamicLayout;
import com.pelmerix.models.Style;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.evnodex.android.account.ws.AssetService;

import java.util.ArrayList;
import java.util.List;

public class DynamicLayoutView extends HtmlLayoutView {
	
	private static final String LAYOUT = "layout";
	private DynamicLayout dynamicLayout;

	@SuppressWarnings("unused")
	private DynamicLayoutView(Context context) {
		super(context);
	}

	public DynamicLayoutView(Context context, AssetService assetService, Style parent, DynamicLayout dynamicLayout) {
		super(context, assetService, parent, dynamicLayout.getStyle(), dynamicLayout.getType());
		// The layout is stored before load() runs; imageAssets and context() both read this field.
		setDynamicLayout(dynamicLayout);
		load();
	}
	
	@Override
	protected List<String> imageAssets() {		
		List<String> result = new ArrayList<String>();
		// A layout without assets yields an empty list. Otherwise only assets whose type is
		// exactly "image" are returned, so each asset needs a non-null type.
		if (getDynamicLayout().getAssets() != null) {
			for (DynamicAsset asset : getDynamicLayout().getAssets()) {
				if (asset.getType().equals("image")) {
					result.add(asset.getAsset());
				}
			}
		}
		return result;
	}
	
	@Override
	protected JsonObject context() {
		JsonObject root = new JsonObject();
		Gson gson = new Gson();
		root.add(LAYOUT, gson.toJsonTree(getDynamicLayout()));
		return root;
	}
	
	public DynamicLayout getDynamicLayout() {
		return dynamicLayout;
	}
	
	public void setDynamicLayout(DynamicLayout dynamicLayout) {
		this.dynamicLayout = dynamicLayout;
	}	
}
