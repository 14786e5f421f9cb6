/*
 * Turns a content type name and an id into an Intent for the matching screen. intent() picks the
 * activity and then attaches the id as the "asset" extra, plus the base style and config as JSON
 * strings. "call" is the one type that builds a dial action with no extras. intentForItem feeds an
 * Item's type and content into intent(). intentForUrl reads a URL's scheme to build a dial, email,
 * browser, asset or parsed intent: URI.
 */
package com.evnodex.android.account.view;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.pelmerix.models.Item;
import com.pelmerix.models.Style;
import com.google.gson.Gson;
import com.evnodex.android.account.AlertActivity;
import com.evnodex.android.account.AlertsActivity;
import com.evnodex.android.account.DealActivity;
import com.evnodex.android.account.DealsActivity;
import com.evnodex.android.account.DirectionsActivity;
import com.evnodex.android.account.DistanceActivity;
import com.evnodex.android.account.DynamicLayoutActivity;
import com.evnodex.android.account.EventActivity;
import com.evnodex.android.account.FormActivity;
import com.evnodex.android.account.ImageGalleryActivity;
import com.evnodex.android.account.LocationActivity;
import com.evnodex.android.account.LoginActivity;
import com.evnodex.android.account.MapAssetActivity;
import com.evnodex.android.account.MenuActivity;
import com.evnodex.android.account.PersonActivity;
import com.evnodex.android.account.SegmentedActivity;
import com.evnodex.android.account.SponsorActivity;
import com.evnodex.android.account.StaticHtmlActivity;
import com.evnodex.android.account.StaticImageActivity;
import com.evnodex.android.account.WebActivity;
import com.evnodex.android.account.model.Config;

import java.net.URI;
import java.net.URISyntaxException;

public class IntentFactory {
	/**
	 * These strings are compared with equals, so they match exactly and case-sensitively. They
	 * serve both as item types in intent() and as URL schemes in intentForUrl.
	 */
	public static final String SPONSOR = "sponsor";
	public static final String EVENT = "event";
	public static final String PERSON = "person";
	public static final String MENU = "menu";
	public static final String ALERTS = "alerts";
	public static final String ALERT = "alert";
	public static final String MAP = "map";
	public static final String WEBSITE = "website";
	public static final String CALL = "call"; // for calling telephone
	public static final String HTML = "html";
	public static final String FORM = "form";
	public static final String LAYOUT = "layout";
	public static final String IMAGE = "image";
	public static final String LOCATION = "location";
	public static final String DEAL = "deal";
	public static final String DEALS = "deals";
	public static final String LOGIN = "login";
	public static final String DISTANCE = "distance";
	public static final String DIRECTIONS = "directions";
	public static final String SEGMENTED = "segmented";
	public static final String IMAGE_GALLERY = "imageGallery";
	
	
	final static String TAG = "IntentFactory";	
	
	/**
	 * Serialises the object with Gson and stores it as a String extra under the given name.
	 */
	public static void putJsonExtra(Intent intent, String name, Object extra) {
		Gson gson = new Gson();
		String json = gson.toJson(extra);
		intent.putExtra(name, json);
	}
	
	/**
	 * Returns null for a null type or a type that matches no branch. For example, type "deal" with
	 * id "42" gives a DealActivity intent whose "asset" extra is "42", plus the baseStyle and
	 * config JSON extras.
	 */
	public static Intent intent(Context context, String type, String id, Style baseStyle, Config config) {
		if(type == null) {
			return  null;
		}
		
		Intent intent = null;
		
		// The constants are all distinct, so at most one of these branches matches and the chain
		// works as a switch.
		if(type.equals(MENU)){
			intent = new Intent(context, MenuActivity.class);
		}
		
		if(type.equals(EVENT)){
			intent = new Intent(context, EventActivity.class);
		}
		
		if(type.equals(PERSON)){
			intent = new Intent(context, PersonActivity.class);
		}
		
		if(type.equals(SPONSOR)){
			intent = new Intent(context, SponsorActivity.class);
		}
		
		if(type.equals(HTML)){
			intent = new Intent(context, StaticHtmlActivity.class);
		}
		
		if(type.equals(FORM)){
			intent = new Intent(context, FormActivity.class);
		}
		
		if(type.equals(IMAGE)){
			intent = new Intent(context, StaticImageActivity.class);
		}
		
		if(type.equals(ALERTS)){
			intent = new Intent(context, AlertsActivity.class);
		}
		
		if(type.equals(ALERT)){
			intent = new Intent(context, AlertActivity.class);
		}
		
		if(type.equals(LAYOUT)){
			intent = new Intent(context, DynamicLayoutActivity.class);
		}
		
		if(type.equals(LOCATION)){
			intent = new Intent(context, LocationActivity.class);
		}
		
		if(type.equals(DEAL)){
			intent = new Intent(context, DealActivity.class);
		}
		
		if(type.equals(DEALS)){
			intent = new Intent(context, DealsActivity.class);
		}
		
		if(type.equals(LOGIN)) {
			intent = new Intent(context, LoginActivity.class);
		}
		
		if(type.equals(DIRECTIONS)) {
			intent = new Intent(context, DirectionsActivity.class);
		}
		
		if(type.equals(SEGMENTED)) {
			intent = new Intent(context, SegmentedActivity.class);
		}
		
		if(type.equals(IMAGE_GALLERY)) {
			intent = new Intent(context, ImageGalleryActivity.class);
		}

		if(type.equals(MAP)) {
			intent = new Intent(context, MapAssetActivity.class);
		}
		
		// SHOW:  Distance asset
		if(type.equals(DISTANCE)) {
			intent = new Intent(context, DistanceActivity.class);
		}
		
		
		// CONTENT: Website
		if(type.equals(WEBSITE)) {
			intent = new Intent(context, WebActivity.class);
			// For a website the id is stored twice, as "url" here and again as "asset" below.
			intent.putExtra("url", id);
		}
		
		
		// Extras are added only when an activity matched, so unknown types stay null.
		if(intent != null) {
			intent.putExtra("asset", id);
			putJsonExtra(intent, "baseStyle", baseStyle);
			putJsonExtra(intent, "config", config);
		}
		
		// Call is a generic dial action and gets no asset extras
		if(type.equals(CALL)) {
			// No earlier branch matches "call", so this intent is built fresh. For example, id
			// "123" gives ACTION_DIAL with data tel:123.
			intent = new Intent(Intent.ACTION_DIAL);
			intent.setData(Uri.parse("tel:" + id));

		}
		
		
		
		return intent;
	}

	/**
	 * Uses the item's type as the type and its content as the id.
	 */
	public static Intent intentForItem(Context context, Item item, Style baseStyle, Config config) {
		if(item == null) {
			return null;
		}
		
		return intent(context, item.getType(), item.getContent(), baseStyle, config);
	}	

	/**
	 * Returns null for a relative URL, a non-intent URL with an unknown scheme, or an unparseable
	 * intent URI.
	 */
	public static Intent intentForUrl(Context context, String url, Style basestyle, Config config) {
		Log.i(TAG, "intentForUrl: " + url);
		
		// Check for a malformed url and fall back to parsing it as an intent uri.
		URI uri = null;
		try {
			uri = new URI(url);		
		} catch ( URISyntaxException ex){
			Log.i(TAG, "Url Syntax exception: " + url);
			
			// Note: If something goes wrong with the malformed format then return null
			return parseIntentUri(url);

			
		}

		
		Intent intent = null;
		
		// A relative url has no scheme and is left to the page
		if(uri.getScheme() == null) {
			return null;
		}
		
		// DIAL
		if(uri.getScheme().equals("tel")) {
			// The whole URL is handed to the dialer unchanged.
			intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
		// MAILTO
		} else if(uri.getScheme().equals("mailto")) {
			
			Intent i = new Intent(Intent.ACTION_SENDTO);
			i.setData(Uri.parse(url));
			// Wraps the SENDTO intent in a chooser so the user picks the mail app.
			intent = Intent.createChooser(i, "Send Email...");
		} else
		
		if(uri.getScheme().equals("http") || uri.getScheme().equals("https")) {
			intent = new Intent(android.content.Intent.ACTION_VIEW);
			intent.setData(Uri.parse(url));
		} else {
		
		// Without a path, treat the url as an intent uri
		if(uri.getPath() == null || uri.getPath().length() == 0) {
			return parseIntentUri(url);
		}
		
		
		
			// Scheme names the asset type, the path the asset
			intent = intent(context, uri.getScheme(), uri.getPath().substring(1), basestyle, config);
		}
		
		return intent;
	}

	/**
	 * Parses an intent: URI, adds the browsable category, and clears any explicit component and
	 * selector. This makes resolution go through intent filters. It also strips read and write URI
	 * grant flags. Returns null when the URI cannot be parsed.
	 */
	private static Intent parseIntentUri(String url) {
		try {
			Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
			intent.addCategory(Intent.CATEGORY_BROWSABLE);
			intent.setComponent(null);
			intent.setSelector(null);
			intent.setFlags(intent.getFlags() & ~(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION));
			return intent;
		} catch (URISyntaxException e) {
			return null;
		}
	}
}
