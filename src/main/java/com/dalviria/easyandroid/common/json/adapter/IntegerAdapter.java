/*
 * Reads int and Integer values, giving -1 for JSON null, objects, arrays, rejected numbers and
 * unparsable strings, and 1 or 0 for booleans.
 */
package com.dalviria.easyandroid.common.json.adapter;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

public class IntegerAdapter extends TypeAdapter<Number> {

	@Override
	public Number read(JsonReader reader) throws IOException {
		if (reader.peek() == JsonToken.NULL) {
			reader.skipValue();
			return -1;
		}
		if (reader.peek() == JsonToken.BOOLEAN || reader.peek() == JsonToken.NUMBER || reader.peek() == JsonToken.STRING) {
			// The kind is saved before the try because, after a failure, the catch must know
			// whether the value is still pending: nextString consumes a string before parseInt
			// fails, nextInt does not.
			JsonToken token = reader.peek();
			try {
				return reader.peek() == JsonToken.BOOLEAN ? (reader.nextBoolean() ? 1 : 0) : reader.peek() == JsonToken.STRING ? Integer.parseInt(reader.nextString()) : reader
						.nextInt();
			} catch (Exception e) {
				// For example 3000000000 or 2.5 makes nextInt throw NumberFormatException, the
				// value is skipped, and -1 is returned.
				if (token == JsonToken.NUMBER) {
					// nextInt leaves a rejected number unconsumed
					reader.skipValue();
				}
			}
		} else {
			reader.skipValue();
		}
		return -1;
	}

	@Override
	public void write(JsonWriter writer, Number value) throws IOException {
		writer.value(value);
	}

}
