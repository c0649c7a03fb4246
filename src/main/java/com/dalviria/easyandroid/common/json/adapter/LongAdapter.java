/*
 * Reads long and Long values, with -1L standing for JSON null, objects, arrays and values that do
 * not convert exactly.
 */
package com.dalviria.easyandroid.common.json.adapter;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.math.BigDecimal;

public class LongAdapter extends TypeAdapter<Number> {

	@Override
	public Number read(JsonReader reader) throws IOException {
		if (reader.peek() == JsonToken.NULL) {
			reader.skipValue();
			return -1L;
		}
		if (reader.peek() == JsonToken.BOOLEAN || reader.peek() == JsonToken.NUMBER || reader.peek() == JsonToken.STRING) {
			try {
				if (reader.peek() == JsonToken.BOOLEAN) {
					return reader.nextBoolean() ? 1 : 0;
				}
				// Numbers go through BigDecimal, so 1e3 gives 1000 and 12.0 gives 12, while 12.5
				// or a value past the long range throws ArithmeticException after the token is
				// consumed and ends as -1L. Strings accept only plain integers through parseLong.
				return reader.peek() == JsonToken.STRING ? Long.parseLong(reader.nextString()) : new BigDecimal(reader.nextString()).longValueExact();
			} catch (Exception e) {
			}
		} else {
			reader.skipValue();
		}
		return -1L;
	}

	@Override
	public void write(JsonWriter writer, Number value) throws IOException {
		writer.value(value);
	}

}
