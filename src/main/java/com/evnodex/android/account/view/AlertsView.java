/*
 * Builds a table of the user's alerts: a section header, then one row per alert header fetched
 * from the account service, with dividers between rows. Setting the alerts starts a fetch of the
 * header list for the current install and user, and the handler stores the result. Both setters
 * call update(), which redraws only once the alerts and the headers are both present. The identity
 * service must be set before the alerts, because the fetch reads the identity.
 */
package com.evnodex.android.account.view;

import android.content.Context;
import android.util.Log;
import android.view.Gravity;
import android.widget.FrameLayout;

import com.pelmerix.models.AlertHeader;
import com.pelmerix.models.Alerts;
import com.pelmerix.models.Item;
import com.pelmerix.models.Style;
import com.pelmerix.models.StyleStack;
import com.evnodex.android.account.model.Identity;
import com.evnodex.android.account.model.StyleHelper;
import com.evnodex.android.account.ws.AssetService;
import com.evnodex.android.account.ws.BasicFailureHandler;
import com.evnodex.android.account.ws.GetHandler;
import com.evnodex.android.account.ws.IdentityService;

public class AlertsView extends TableView {

	private static final String ALERT = "alert";
	private static final String NO_ALERTS = "There are currently no alerts";
	private Alerts alerts;
	private AlertHeader[] alertHeaders;
	private IdentityService identityService;	
	
	public AlertsView(Context context, AssetService assetService, Alerts alerts, Style parent) {
		super(context, assetService, parent);
		setIdentityService(IdentityService.sharedIdentityService());
		setAlerts(alerts);
	}
	
	/**
	 * Hands the fetched header array to setAlertHeaders, which triggers the redraw; failures go to
	 * the inherited failure handling.
	 */
	class AlertHeadersHandler extends BasicFailureHandler implements GetHandler<AlertHeader[]> {

		@Override
		public void success(String resourcePath, AlertHeader[] result) {
			setAlertHeaders(result);
		}
	}
	
	/**
	 * Rebuilds every row from scratch, so repeated calls never duplicate rows. It does nothing
	 * until both the alerts model and the headers exist, which covers a call from setAlerts made
	 * before any headers have arrived.
	 */
	public void update() {
		if (getAlerts() == null) {
			return;
		}
		if (getAlertHeaders() == null) {
			return;
		}
		getLinearLayout().removeAllViews();
		
		// layout for the dividers
		FrameLayout.LayoutParams layout = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		layout.gravity = Gravity.CENTER_VERTICAL;

		// Set the style for the alerts
		StyleStack styleStack = getStyleStack().push(getAlerts().getStyle());		
		setBackgroundColor(StyleHelper.color(styleStack.style().getBackgroundColor()));
		
		// create the section header.  
		SectionTableRow tableRow = new SectionTableRow(getContext(), getAlerts().getTitle(), styleStack.style());
		tableRow.setLayoutParams(layout);		
		getLinearLayout().addView(tableRow);
		
		// if no alerts were found.
		if (getAlertHeaders().length == 0) {
			Log.i("TableView", "No alerts were found.");
			Item item = new Item();
			item.setTitle(NO_ALERTS);
			ItemRow itemRow = new ItemRow(getContext(), item, styleStack);
			getLinearLayout().addView(itemRow);
		}
		
		boolean first = true;		
		// A divider goes before every row except the first, so three alerts give three rows and
		// two dividers.
		for (AlertHeader alert : getAlertHeaders()) {

			// add a divider
			if (first) {
				first = false;		
			} else {				
				getLinearLayout().addView(newDivider(), layout);
			}
			
			// create the item for the alert. 
			Item item = new Item();
			item.setTitle(alert.getTitle());
			item.setType(ALERT);
			item.setContent(alert.getAlertId());
			// Only unread alerts get the unread icon. Each item carries the alert id as its
			// content and the type "alert".
			if (alert.getRead() == false) {
				item.setIcon(getAlerts().getUnreadIcon());
			}
			              			
			ItemRow itemRow = new ItemRow(getContext(), item, styleStack);
			getLinearLayout().addView(itemRow);
		}		
	}
	
	/**
	 * For install "I1" and user "U1" this builds "/alerts/installs/id/I1/users/id/U1/list"; the
	 * ids are inserted as given, without escaping.
	 */
	static String alertListResourcePath(String installId, String userId) {
		StringBuilder result = new StringBuilder();
		result.append("/");
		result.append("alerts");
		result.append("/");
		result.append("installs");
		result.append("/");
		result.append("id");
		result.append("/");
		result.append(installId);
		result.append("/");
		result.append("users");
		result.append("/");
		result.append("id");
		result.append("/");
		result.append(userId);
		result.append("/");
		result.append("list");
		return result.toString();
	}	

	public Alerts getAlerts() {
		return alerts;
	}

	public void setAlerts(Alerts alerts) {
		this.alerts = alerts;
		Identity identity = getIdentityService().getIdentity();
		getAssetService().getAccountService().get(alertListResourcePath(identity.getInstallId(), identity.getUserId()), AlertHeader[].class, new AlertHeadersHandler());
		update();
	}
	
	public AlertHeader[] getAlertHeaders() {
		return alertHeaders;
	}
	
	public void setAlertHeaders(AlertHeader[] alertHeaders) {
		this.alertHeaders = alertHeaders;
		update();
	}

	public IdentityService getIdentityService() {
		return identityService;
	}

	public void setIdentityService(IdentityService identityService) {
		this.identityService = identityService;
	}
}
