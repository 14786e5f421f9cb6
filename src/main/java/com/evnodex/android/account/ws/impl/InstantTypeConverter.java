/*
 * Gson adapter that writes Joda Instants as ISO-8601 date-time strings and reads them back, using
 * one shared formatter in both directions.
 */
package com.evnodex.android.account.ws.impl;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

import org.joda.time.Instant;
import org.joda.time.format.DateTimeFormatter;
import org.joda.time.format.ISODateTimeFormat;

public class InstantTypeConverter implements JsonSerializer<Instant>, JsonDeserializer<Instant> {

	public final static DateTimeFormatter formatter = ISODateTimeFormat.dateTime();
	
	@Override
	public JsonElement serialize(Instant src, Type typeOfSrc, JsonSerializationContext context) {
		// An Instant prints in UTC, so the text carries millisecond precision and a Z offset.
		return (new JsonPrimitive(formatter.print(src)));
	}

	@Override
	public Instant deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
		// Any offset in the text is applied and then dropped by toInstant, and malformed text
		// makes Joda throw IllegalArgumentException rather than JsonParseException.
		return formatter.parseDateTime(json.getAsString()).toInstant();
	}

}
