/*
 * Reads short and Short values, with -1 for JSON null, objects, arrays and unparsable strings, and
 * 1 or 0 for booleans.
 */
package com.dalviria.easyandroid.common.json.adapter;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

public class ShortAdapter extends TypeAdapter<Number> {

	@Override
	public Number read(JsonReader reader) throws IOException {
		if (reader.peek() == JsonToken.NULL) {
			reader.skipValue();
			return -1;
		}
		if (reader.peek() == JsonToken.BOOLEAN || reader.peek() == JsonToken.NUMBER || reader.peek() == JsonToken.STRING) {
			try {
				if (reader.peek() == JsonToken.BOOLEAN) {
					return reader.nextBoolean() ? 1 : 0;
				}
				if (reader.peek() == JsonToken.STRING) {
					return Short.parseShort(reader.nextString());
				}
				try {
					// The int is cast without a range check, so 40000 wraps to -25536; only values
					// outside the int range or with a nonzero fraction make nextInt throw.
					return (short) reader.nextInt();
				} catch (NumberFormatException e) {
					// nextInt leaves a rejected number in place, so it is skipped here before
					// falling through to -1.
					reader.skipValue();
				}
			} catch (Exception e) {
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
