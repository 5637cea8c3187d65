/*
 * Gson adapter between Date and JSON numbers, registered by ApiService.postData when parsing
 * replies.
 */
package com.talvavia.api;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;
import java.util.Date;

public class DateAdapter implements JsonSerializer<Date>, JsonDeserializer<Date> {
	   
	@Override
	public JsonElement serialize(Date src, Type typeOfSrc, JsonSerializationContext context) {
	// Writes epoch milliseconds, not seconds: a null date becomes JSON null, and a date 5 s after
	// epoch becomes 5000.
	return src == null ? new JsonNull() : new JsonPrimitive(src.getTime());
	}
	
	// Incoming dates are unix timestamps in seconds
	@Override
	public Date deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
	// Any non-numeric or null element yields null instead of throwing; the number 5 becomes a Date
	// 5000 ms after epoch.
	return (!json.isJsonNull() && json.isJsonPrimitive() && json.getAsJsonPrimitive().isNumber()) ? new Date(json.getAsLong() * 1000) : null;
	}
	
	}
