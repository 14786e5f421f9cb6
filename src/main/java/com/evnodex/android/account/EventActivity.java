/*
 * Shows an event. The inherited resume fetch loads an Event for the asset path. setObject logs its
 * title and builds an EventView, which also receives the asset id.
 */
package com.evnodex.android.account;

import android.util.Log;

import com.pelmerix.models.Event;
import com.evnodex.android.account.view.EventView;

public class EventActivity extends AssetActivity<Event> {

	private static final String TAG = "EventActivity";

	public EventActivity() {
		super(Event.class);
	}

	@Override
	public void setObject(Event event) {
		Log.i(TAG, "Loaded event: " + event.getTitle());
		EventView eventView = new EventView(this, this.getAssetService(), this.getBaseStyle(), event, this.getAsset());
		this.setContentView(eventView);
	}

}
