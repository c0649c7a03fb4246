/*
 * Reads float and Float values the way DoubleAdapter reads doubles, with -1.0F standing for JSON
 * null, objects, arrays and unparsable strings.
 */
package com.dalviria.easyandroid.common.json.adapter;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

public class FloatAdapter extends TypeAdapter<Number> {

	@Override
	public Number read(JsonReader reader) throws IOException {
		if (reader.peek() == JsonToken.NULL) {
			reader.skipValue();
			return -1.0F;
		}
		if (reader.peek() == JsonToken.BOOLEAN || reader.peek() == JsonToken.NUMBER || reader.peek() == JsonToken.STRING) {
			try {
				if (reader.peek() == JsonToken.BOOLEAN) {
					return reader.nextBoolean() ? 1 : 0;
				}
				// A number is read as a double and then narrowed, so 1e39 lies beyond the float
				// range and becomes Infinity.
				return reader.peek() == JsonToken.STRING ? Float.parseFloat(reader.nextString()) : (float) reader.nextDouble();
			} catch (Exception e) {
			}
		} else {
			reader.skipValue();
		}
		return -1.0F;
	}

	@Override
	public void write(JsonWriter writer, Number value) throws IOException {
		writer.value(value);
	}

}
