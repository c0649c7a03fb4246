/*
 * Reads booleans for both boolean and Boolean fields and never returns null: JSON null, objects,
 * arrays and unparsable values all give false.
 */
package com.dalviria.easyandroid.common.json.adapter;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

public class BooleanAdapter extends TypeAdapter<Boolean> {

	@Override
	public Boolean read(JsonReader reader) throws IOException {
		if (reader.peek() == JsonToken.NULL) {
			reader.skipValue();
			return false;
		}

		if (reader.peek() == JsonToken.BOOLEAN || reader.peek() == JsonToken.NUMBER || reader.peek() == JsonToken.STRING) {
			try {
				// Numbers and strings go through parseBoolean on their text, which ignores case,
				// so "TRUE" gives true while 1 gives false.
				return reader.peek() == JsonToken.BOOLEAN ? reader.nextBoolean() : Boolean.parseBoolean(reader.nextString());
			} catch (Exception e) {
			}
		} else {
			reader.skipValue();
		}
		return false;
	}

	@Override
	public void write(JsonWriter writer, Boolean value) throws IOException {
		writer.value(value);
	}

}
