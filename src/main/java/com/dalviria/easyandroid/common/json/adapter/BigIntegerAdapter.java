/*
 * Reads BigInteger values for GsonHelper.createGson, skipping JSON null, objects and arrays and
 * returning null for them.
 */
package com.dalviria.easyandroid.common.json.adapter;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.math.BigInteger;

public class BigIntegerAdapter extends TypeAdapter<BigInteger> {

	@Override
	public BigInteger read(JsonReader reader) throws IOException {
		if (reader.peek() == JsonToken.NULL || (!(reader.peek() == JsonToken.BOOLEAN) && !(reader.peek() == JsonToken.NUMBER) && !(reader.peek() == JsonToken.STRING))) {
			reader.skipValue();
			return null;
		}
		BigInteger result = null;
		try {
			// The token is consumed before parsing, so a failed parse leaves the reader aligned
			// and yields null; a fractional number such as 12.5, or a boolean's text, fails this
			// way.
			result = new BigInteger(reader.peek() == JsonToken.BOOLEAN ? Boolean.toString(reader.nextBoolean()) : reader.nextString());
		} catch (Exception e) {
		}
		return result;
	}

	@Override
	public void write(JsonWriter writer, BigInteger value) throws IOException {
		writer.value(value);
	}

}
