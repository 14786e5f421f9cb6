/*
 * Shows a form through the HTML layout view. context() gives the page the form definition parsed
 * from its JSON text, the form id, and the install and user ids of the shared identity, each under
 * its own key.
 */
package com.evnodex.android.account.view;

import android.content.Context;

import com.pelmerix.models.Style;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.evnodex.android.account.model.Identity;
import com.evnodex.android.account.ws.AssetService;
import com.evnodex.android.account.ws.IdentityService;

public class FormView extends HtmlLayoutView {

	private static final String FORM = "form";
	private static final String FORM_ID = "formId";
	private static final String USER_ID = "userId";
	private static final String INSTALL_ID = "installId";
	private String formId;
	private String form;
	
	private IdentityService identityService;

	public FormView(Context context, AssetService assetService, Style parent, String formId, String form) {
		super(context, assetService, parent, null, FORM);
		setIdentityService(IdentityService.sharedIdentityService());
		setFormId(formId);
		setForm(form);
		load();
	}

	@Override
	protected JsonObject context() {
		// The identity is read on every call, so the ids reflect whichever identity the shared
		// service holds at that moment.
		Identity identity = getIdentityService().getIdentity();
		JsonObject root = new JsonObject();
		JsonParser parser = new JsonParser();
		// The stored form must be JSON text; it is parsed into a tree rather than passed on as a
		// string.
		root.add(FORM, parser.parse(getForm()));
		root.add(FORM_ID, new JsonPrimitive(getFormId()));
		root.add(INSTALL_ID, new JsonPrimitive(identity.getInstallId()));
		root.add(USER_ID, new JsonPrimitive(identity.getUserId()));
		return root;
	}

	public IdentityService getIdentityService() {
		return identityService;
	}

	public void setIdentityService(IdentityService identityService) {
		this.identityService = identityService;
	}

	public String getFormId() {
		return formId;
	}

	public void setFormId(String formId) {
		this.formId = formId;
	}

	public String getForm() {
		return form;
	}

	public void setForm(String form) {
		this.form = form;
	}
}
