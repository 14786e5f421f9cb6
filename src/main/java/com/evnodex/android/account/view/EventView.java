/*
 * Shows an event through the HTML layout view. It requests as JSON assets every person listed in
 * the event's people groups, plus the event image if there is one. The page gets the event under
 * "event" and the caller's asset string under "asset".
 */
package com.evnodex.android.account.view;

import android.content.Context;

import com.pelmerix.models.Event;
import com.pelmerix.models.EventPeople;
import com.pelmerix.models.Style;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.evnodex.android.account.ws.AssetService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class EventView extends HtmlLayoutView {

	static final String EVENT = "event";
	static final String ASSET = "asset";
	private Event event;
	private String asset;
	
	@SuppressWarnings("unused")
	private EventView(Context context) {
		super(context, null, null, null, EVENT);
	}
	
	public EventView(Context context, AssetService assetService, Style parent, Event event, String asset) {
		super(context, assetService, parent, event.getStyle(), EVENT);
		setEvent(event);
		setAsset(asset);
		load();		
	}

	@Override
	protected List<String> jsonAssets() {
		List<String> people = new ArrayList<String>();
		// Flattens the groups in order, so groups [a, b] and [c] give [a, b, c]; duplicates across
		// groups are kept.
		for (EventPeople eventPeople : getEvent().getPeople()) {
			for (String person : eventPeople.getPeople()) {
				people.add(person);
			}
		}		
		return people;
	}

	@Override
	protected List<String> imageAssets() {
		// An event without an image asks for no image assets, so the returned list is empty rather
		// than holding null.
		if (getEvent().getImage() != null) {
			return Collections.singletonList(getEvent().getImage());
		}
		return Collections.emptyList();
	}

	@Override
	protected JsonObject context() {
		JsonObject root = new JsonObject();
		Gson gson = new Gson();
		root.add(EVENT, gson.toJsonTree(getEvent()));
		// The asset string goes in as a plain JSON string beside the serialized event.
		root.add(ASSET, new JsonPrimitive(getAsset()));
		return root;
	}
	
	public Event getEvent() {
		return event;
	}
	
	public void setEvent(Event event) {
		this.event = event;
	}
	
	public String getAsset() {
		return asset;
	}
	
	public void setAsset(String asset) {
		this.asset = asset;
	}
}
