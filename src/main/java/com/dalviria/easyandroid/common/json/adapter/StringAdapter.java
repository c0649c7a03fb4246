/*
 * Reads String values leniently: numbers and booleans become their text, and JSON null, objects
 * and arrays become "" rather than null.
 */
package com.dalviria.easyandroid.common.json.adapter;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

public class StringAdapter extends TypeAdapter<String> {

	@Override
	public String read(JsonReader reader) throws IOException {
		if (reader.peek() == JsonToken.NULL || (!(reader.peek() == JsonToken.BOOLEAN) && !(reader.peek() == JsonToken.NUMBER) && !(reader.peek() == JsonToken.STRING))) {
			reader.skipValue();
			return "";
		}
		try {
			// nextString returns a number's literal text, so 1.50 stays "1.50" rather than being
			// reformatted.
			return reader.peek() == JsonToken.BOOLEAN ? Boolean.toString(reader.nextBoolean()) : reader.nextString();
		} catch (Exception e) {
		}
		return "";
	}

	@Override
	public void write(JsonWriter writer, String value) throws IOException {
		writer.value(value);
	}

}
