/*
 * GIVES EACH ACCOUNT SERVICE SUBCLASS A GSON THAT HANDLES JODA INSTANT VALUES WITH A REGISTERED
 * ADAPTER. A NEW GSON IS BUILT ON EVERY CALL.
 */
package com.evnodex.android.account.ws.impl;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import org.joda.time.Instant;

public abstract class AbstractAccountService {

	protected Gson gson() {
		GsonBuilder builder = new GsonBuilder();
		builder.registerTypeAdapter(Instant.class, new InstantTypeConverter());
		return builder.create();
	}

}
