/*
 * Reads StringBuffer values the way StringAdapter reads strings, using an empty buffer where that
 * adapter uses "", and writes them back as JSON strings.
 */
package com.dalviria.easyandroid.common.json.adapter;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

public class StringBufferAdapter extends TypeAdapter<StringBuffer> {

	@Override
	public StringBuffer read(JsonReader reader) throws IOException {
		if (reader.peek() == JsonToken.NULL || (!(reader.peek() == JsonToken.BOOLEAN) && !(reader.peek() == JsonToken.NUMBER) && !(reader.peek() == JsonToken.STRING))) {
			reader.skipValue();
			return new StringBuffer();
		}
		try {
			// A number keeps its literal text and a boolean becomes "true" or "false".
			return new StringBuffer(reader.peek() == JsonToken.BOOLEAN ? Boolean.toString(reader.nextBoolean()) : reader.nextString());
		} catch (Exception e) {
		}
		return new StringBuffer();
	}

	@Override
	public void write(JsonWriter writer, StringBuffer value) throws IOException {
		// A null buffer is written as JSON null; otherwise its current contents go out as a
		// string.
		writer.value(value == null ? null : value.toString());
	}

}
