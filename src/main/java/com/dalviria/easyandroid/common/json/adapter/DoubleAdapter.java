/*
 * Reads double and Double values leniently, with -1.0 standing for JSON null, objects, arrays and
 * strings that fail to parse.
 */
package com.dalviria.easyandroid.common.json.adapter;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

public class DoubleAdapter extends TypeAdapter<Number> {

	@Override
	public Number read(JsonReader reader) throws IOException {
		if (reader.peek() == JsonToken.NULL) {
			reader.skipValue();
			return -1.0;
		}
		if (reader.peek() == JsonToken.BOOLEAN || reader.peek() == JsonToken.NUMBER || reader.peek() == JsonToken.STRING) {
			try {
				if (reader.peek() == JsonToken.BOOLEAN) {
					// Booleans map to 1 or 0, boxed as Integer rather than Double.
					return reader.nextBoolean() ? 1 : 0;
				}
				// A string token is consumed by nextString before parsing, so a bad string such as
				// "abc" still leaves the reader on the next value and falls through to -1.0.
				return reader.peek() == JsonToken.STRING ? Double.parseDouble(reader.nextString()) : reader.nextDouble();
			} catch (Exception e) {
			}
		} else {
			reader.skipValue();
		}
		return -1.0;
	}

	@Override
	public void write(JsonWriter writer, Number value) throws IOException {
		writer.value(value);
	}

}
