/*
 * Builds a table of the deals available to the user: a section header, then one row per deal
 * header fetched from the account service, with dividers between rows. setDeals starts the fetch
 * for the current install and user. The handler's success callback passes the result to
 * setDealHeaders, and both setters call the private update(), which draws only when the deals and
 * the headers are both present.
 */
package com.evnodex.android.account.view;

import android.content.Context;
import android.util.Log;
import android.view.Gravity;
import android.widget.FrameLayout;

import com.pelmerix.models.DealHeader;
import com.pelmerix.models.Deals;
import com.pelmerix.models.Item;
import com.pelmerix.models.Style;
import com.pelmerix.models.StyleStack;
import com.evnodex.android.account.model.Identity;
import com.evnodex.android.account.model.StyleHelper;
import com.evnodex.android.account.ws.AssetService;
import com.evnodex.android.account.ws.BasicFailureHandler;
import com.evnodex.android.account.ws.GetHandler;
import com.evnodex.android.account.ws.IdentityService;

public class DealsView extends TableView {

	private static final String NO_DEALS = "There are no deals currently available.";
	private static final String DEAL = "deal";
	private Deals deals;
	private DealHeader[] dealHeaders;
	private IdentityService identityService;	
	
	/**
	 * Passes the fetched header array to setDealHeaders, which stores it and redraws; failures use
	 * the inherited failure handling.
	 */
	class DealHeadersHandler extends BasicFailureHandler implements GetHandler<DealHeader[]> {

		@Override
		public void success(String resourcePath, DealHeader[] result) {
			setDealHeaders(result);
		}
	}
	
	/**
	 * The identity service is set first because setDeals immediately reads the identity to build
	 * the fetch path.
	 */
	public DealsView(Context context, AssetService assetService, Deals deals, Style parent) {
		super(context, assetService, parent);
		setIdentityService(IdentityService.sharedIdentityService());
		setDeals(deals);
	}

	/**
	 * For install "I1" and user "U1" this yields "/deals/installs/id/I1/users/id/U1/list".
	 */
	static String dealListResourcePath(String installId, String userId) {
		StringBuilder result = new StringBuilder();
		result.append("/");
		result.append("deals");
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

	/**
	 * Clears and rebuilds every row, so a second set of headers replaces the first rather than
	 * adding to it. It returns early while either the deals model or the header array is still
	 * null.
	 */
	private void update() {
		if (getDeals() == null) {
			return;
		}
		if (getDealHeaders() == null) {
			return;
		}
		getLinearLayout().removeAllViews();
		
		// layout for the dividers
		FrameLayout.LayoutParams layout = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		layout.gravity = Gravity.CENTER_VERTICAL;

		// Set the style for the deal.
		StyleStack styleStack = getStyleStack().push(getDeals().getStyle());		
		setBackgroundColor(StyleHelper.color(styleStack.style().getBackgroundColor()));
		
		// create the section header.  
		SectionTableRow tableRow = new SectionTableRow(getContext(), getDeals().getTitle(), styleStack.style());
		tableRow.setLayoutParams(layout);		
		getLinearLayout().addView(tableRow);
		
		// if no deals were found. 
		if (getDealHeaders().length == 0) {
			Log.i("TableView", "No deal were found.");
			Item item = new Item();
			item.setTitle(NO_DEALS);
			ItemRow itemRow = new ItemRow(getContext(), item, styleStack);
			getLinearLayout().addView(itemRow);
		}
		
		boolean first = true;		
		// A divider precedes every row except the first, so n deals give n rows and n-1 dividers.
		for (DealHeader deal : getDealHeaders()) {

			// add a divider
			if (first) {
				first = false;		
			} else {				
				getLinearLayout().addView(newDivider(), layout);
			}
			
			// create the item for the deal. 
			Item item = new Item();
			item.setTitle(deal.getTitle());
			item.setType(DEAL);
			item.setContent(deal.getId());
			// Unlike alerts, deals expose an isUnread flag, and only unread deals get the unread
			// icon. Each row carries the deal id and the type "deal".
			if (deal.isUnread() == true) {
				item.setIcon(getDeals().getUnreadIcon());
			}
			              			
			ItemRow itemRow = new ItemRow(getContext(), item, styleStack);
			getLinearLayout().addView(itemRow);
		}		
	}
	
	public IdentityService getIdentityService() {
		return identityService;
	}

	public void setIdentityService(IdentityService identityService) {
		this.identityService = identityService;
	}

	public Deals getDeals() {
		return deals;
	}

	public void setDeals(Deals deals) {
		this.deals = deals;
		Identity identity = getIdentityService().getIdentity();
		getAssetService().getAccountService().get(dealListResourcePath(identity.getInstallId(), identity.getUserId()), DealHeader[].class, new DealHeadersHandler());
		update();
	}

	public DealHeader[] getDealHeaders() {
		return dealHeaders;
	}

	public void setDealHeaders(DealHeader[] dealHeaders) {
		this.dealHeaders = dealHeaders;
		update();
	}
}
