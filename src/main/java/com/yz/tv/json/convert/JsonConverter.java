/*
 * Wraps one reused Gson instance. Taking a Type rather than a class lets generic targets, such as
 * a List of some element type, convert with their element type kept.
 */
package com.yz.tv.json.convert;

import com.google.gson.Gson;

import java.lang.reflect.Type;

/**
 * JSON to objects and back, over Gson; a malformed text throws JsonParseException.
 */
public final class JsonConverter {
	private final Gson gson = new Gson();

	public final Object fromJson(String json, Type type) {
		return gson.fromJson(json, type);
	}

	public final String toJson(Object object, Type type) {
		return gson.toJson(object, type);
	}
}
