/*
 * Reads values declared as Number, keeping numbers and strings as unparsed text in a
 * LazilyParsedNumber and using -1 for JSON null, objects and arrays.
 */
package com.dalviria.easyandroid.common.json.adapter;

import com.google.gson.TypeAdapter;
import com.google.gson.internal.LazilyParsedNumber;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

public class LazyNumberAdapter extends TypeAdapter<Number> {

	@Override
	public Number read(JsonReader reader) throws IOException {
		if (reader.peek() == JsonToken.NULL) {
			reader.skipValue();
			return -1;
		}
		if (!(reader.peek() == JsonToken.BOOLEAN) && !(reader.peek() == JsonToken.NUMBER) && !(reader.peek() == JsonToken.STRING)) {
			reader.skipValue();
			return -1;
		}
		try {
			// The text is kept as it stands and only parsed when a method such as intValue is
			// called; booleans become 1 or 0.
			return reader.peek() == JsonToken.BOOLEAN ? (reader.nextBoolean() ? 1 : 0) : new LazilyParsedNumber(reader.nextString());
		} catch (Exception e) {
		}
		return -1;
	}

	@Override
	public void write(JsonWriter writer, Number value) throws IOException {
		writer.value(value);
	}

}
