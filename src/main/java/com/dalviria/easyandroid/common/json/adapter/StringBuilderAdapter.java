/*
 * Reads StringBuilder values the way StringAdapter reads strings, using an empty builder where
 * that adapter uses "", and writes them back as JSON strings.
 */
package com.dalviria.easyandroid.common.json.adapter;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

public class StringBuilderAdapter extends TypeAdapter<StringBuilder> {

	@Override
	public StringBuilder read(JsonReader reader) throws IOException {
		if (reader.peek() == JsonToken.NULL || (!(reader.peek() == JsonToken.BOOLEAN) && !(reader.peek() == JsonToken.NUMBER) && !(reader.peek() == JsonToken.STRING))) {
			reader.skipValue();
			return new StringBuilder();
		}
		try {
			// A number keeps its literal text and a boolean becomes "true" or "false".
			return new StringBuilder(reader.peek() == JsonToken.BOOLEAN ? Boolean.toString(reader.nextBoolean()) : reader.nextString());
		} catch (Exception e) {
		}
		return new StringBuilder();
	}

	@Override
	public void write(JsonWriter writer, StringBuilder value) throws IOException {
		// A null builder is written as JSON null; otherwise its current contents go out as a
		// string.
		writer.value(value == null ? null : value.toString());
	}

}
