package com.dalviria.easyandroid.common.json.adapter;

import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.TypeAdapter;
import com.google.gson.internal.bind.TypeAdapters;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

/**
 * Gives JsonElement fields the tree form of whatever JSON value they hold, so a read never leaves
 * them null.
 */
public class JsonElementAdapter extends TypeAdapter<JsonElement> {

	@Override
	public JsonElement read(JsonReader reader) throws IOException {
		// Any JSON value is kept as a tree. JSON null becomes JsonNull rather than a null field.
		JsonElement element = TypeAdapters.JSON_ELEMENT.read(reader);
		return element == null ? JsonNull.INSTANCE : element;
	}

	@Override
	public void write(JsonWriter writer, JsonElement value) throws IOException {
		// The built-in adapter writes a null value as JSON null.
		TypeAdapters.JSON_ELEMENT.write(writer, value);
	}

}
